/*
 * Robolectric tests that drive account handling from the launcher: registration through
 * TutorialActivity, the order of field checks, sign-up errors from the auth service, log-in,
 * password reset, the Google button and log-out from SettingsActivity. Each test starts from
 * AppDriver.reset() and then seeds the app-wide FirebaseAuth user and Prefs flags (creating and
 * signing out accounts, calling sawTutorial) to pick the screen the launcher leads to. The helpers
 * build on one another: register launches and calls fill, and grantLocation answers the permission
 * request that follows a successful sign-in. Outcomes are read from toasts, view visibility,
 * started intents and the shadow log.
 */
package com.parse.gochat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.gochat.activities.LoginActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.activities.SettingsActivity;
import com.parse.gochat.activities.TutorialActivity;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration, dispatch, log-in, password reset, the Google button and log-out, from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs before every test; overlay drawing is reported as allowed, the case in which
     * registerOpensMainScreenWithChatHead expects ChatBubbleService to be started.
     */
    @Before
    public void setUp() {
        AppDriver.reset();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * The registration and log-in screens share these three field ids and the next button, so one
     * helper serves both; each click shows at most the toast of the first failing check.
     */
    private static void fill(Activity screen, String name, String email, String password) {
        ((EditText) screen.findViewById(R.id.username_register)).setText(name);
        ((EditText) screen.findViewById(R.id.username_register_email)).setText(email);
        ((EditText) screen.findViewById(R.id.username_register_password)).setText(password);
        AppDriver.click(screen.findViewById(R.id.next));
    }

    /**
     * Grants the fine-location permission the screen asked for, as the system dialog would.
     */
    private static void grantLocation(Activity screen) {
        // The request is read back from the activity shadow rather than assumed, and fine location
        // must be the first permission asked for.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Granting on the application shadow makes later permission checks see the grant, not just
        // this one callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Only one grant result is passed, so only the first requested permission is answered as
        // granted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Prefs.getFirstTime() defaults to true, so without sawTutorial the launcher must end on
     * TutorialActivity; tests that call sawTutorial land on LoginActivity or MainActivity instead.
     */
    private static Activity register(String name, String email, String password) {
        Activity screen = AppDriver.follow(AppDriver.launch());
        assertTrue(screen instanceof TutorialActivity);
        fill(screen, name, email, password);
        return screen;
    }

    @Test
    public void registerOpensMainScreenWithChatHead() {
        Activity screen = register("alice", "alice@example.com", "secret1");
        // Sign-up has already stored the name and signed the user in before any location
        // permission is granted.
        assertEquals("alice", Prefs.getInstance().getUsername());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        grantLocation(screen);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ChatBubbleService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK plus CLEAR_TASK, so the main screen replaces the
        // registration task and no other flag may be added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Finishing registration also marks the tutorial as seen.
        assertFalse(Prefs.getInstance().getFirstTime());
        assertTrue(AppDriver.show(main) instanceof MainActivity);
    }

    @Test
    public void registrationShowsTheFirstFailingFieldOnly() {
        Activity screen = AppDriver.follow(AppDriver.launch());
        // Each call fixes one more field: "al" fails the name check, then "a" the email check,
        // then "b" the password check; no user is created and next stays visible throughout.
        fill(screen, "al", "a", "b");
        assertEquals(screen.getString(R.string.welcome_error_username), ShadowToast.getTextOfLatestToast());
        fill(screen, "alice", "a", "b");
        assertEquals(screen.getString(R.string.welcome_error_userEmail), ShadowToast.getTextOfLatestToast());
        fill(screen, "alice", "alice@example.com", "b");
        assertEquals(screen.getString(R.string.welcome_error_userPassword), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());
    }

    @Test
    public void refusedSignUpShowsWhyAndBringsTheButtonBack() {
        // Seeding the account and signing out leaves the address taken while no user is current.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity screen = register("bob", "taken@example.com", "secret1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());

        // A five-character password passes the screen's own checks but is refused by the auth
        // service, whose message contains "at least 6 characters".
        fill(screen, "bob", "bob@example.com", "12345");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("at least 6 characters"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /**
     * A registered user who signed out starts on the log-in screen; a wrong password is refused,
     * the right one opens the main screen; "sign up" opens registration.
     */
    @Test
    public void logInAfterSignOut() {
        // A registered, signed-out user who has seen the tutorial is the state that leads to
        // LoginActivity.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("carol@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Prefs.getInstance().sawTutorial();

        Activity screen = AppDriver.follow(AppDriver.launch());
        assertTrue(screen instanceof LoginActivity);
        fill(screen, "carol", "carol@example.com", "wrong-password");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next).getVisibility());

        fill(screen, "carol", "carol@example.com", "secret1");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        grantLocation(screen);
        assertTrue(AppDriver.next(screen) instanceof MainActivity);

        AppDriver.click(screen.findViewById(R.id.sign_up));
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInValidatesEmailThenPasswordThenName() {
        Prefs.getInstance().sawTutorial();
        Activity screen = AppDriver.follow(AppDriver.launch());
        // On the log-in screen a bad email shows the welcome_error_username text, a bad password
        // welcome_error_userPassword, and a two-letter name is only reported as
        // welcome_error_userName once email and password pass.
        fill(screen, "", "ab", "");
        assertEquals(screen.getString(R.string.welcome_error_username), ShadowToast.getTextOfLatestToast());
        fill(screen, "", "dan@example.com", "ab");
        assertEquals(screen.getString(R.string.welcome_error_userPassword), ShadowToast.getTextOfLatestToast());
        fill(screen, "da", "dan@example.com", "secret1");
        assertEquals(screen.getString(R.string.welcome_error_userName), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserStartsOnMainScreen() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("erin@example.com", "secret1");
        Prefs.getInstance().sawTutorial();
        // With a current user and the tutorial seen, the launcher goes straight to MainActivity.
        assertTrue(AppDriver.follow(AppDriver.launch()) instanceof MainActivity);
    }

    @Test
    public void passwordResetAsksTheAuthServiceOnSendOnly() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fay@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Prefs.getInstance().sawTutorial();
        Activity screen = AppDriver.follow(AppDriver.launch());
        EditText email = (EditText) screen.findViewById(R.id.username_register_email);

        // A one-letter address is rejected by a toast before any dialog is shown.
        email.setText("f");
        AppDriver.click(screen.findViewById(R.id.password_reset));
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

        email.setText("fay@example.com");
        AppDriver.click(screen.findViewById(R.id.password_reset));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirm dialog must send nothing; only the positive button asks the auth
        // service, and an unknown address logs the failure message.
        AppDriver.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(logged("Password reset email sent to fay@example.com"));

        AppDriver.click(screen.findViewById(R.id.password_reset));
        AppDriver.click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(logged("Password reset email sent to fay@example.com"));

        email.setText("nobody@example.com");
        AppDriver.click(screen.findViewById(R.id.password_reset));
        AppDriver.click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(logged("Sending password reset email failed"));
    }

    @Test
    public void googleButtonEndsInTheFailedResult() {
        Prefs.getInstance().sawTutorial();
        Activity screen = AppDriver.follow(AppDriver.launch());
        // The Google sign-in intent is answered with RESULT_CANCELED, which must log the failure,
        // leave no user and keep the next button enabled.
        AppDriver.click(screen.findViewById(R.id.next_google));
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertTrue(logged("GOOGLE SIGN IN FAILURE"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(screen.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void logOutSignsOutAndReturnsToLogIn() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gus@example.com", "secret1");
        Prefs.getInstance().sawTutorial();
        // Settings is opened directly with a signed-in user; logging out must sign out, finish the
        // screen and start LoginActivity.
        Activity settings = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        AppDriver.click(settings.findViewById(R.id.log_out));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
        assertTrue(AppDriver.next(settings) instanceof LoginActivity);
    }

    /**
     * Matches any log entry containing the text, so an earlier entry also counts; the
     * negative-button check therefore has to run before the positive click that logs the same
     * message.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
