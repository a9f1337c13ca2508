/*
 * Robolectric tests that drive the settings screen through the shared AppDriver and ChatsTest
 * helpers, checking both what the views show and what Prefs holds. The static helpers here open
 * the screen (from a main screen's menu or directly by intent), leave it, and sum up the switches
 * or stored flags as strings so that one assertEquals compares all four at once. Several values
 * are written to Prefs only when the screen is left, so the tests call leave before checking them.
 * The chat tests read chat pages of other devices to show that a stored change reaches the chat.
 */
package com.parse.gochat;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.activities.SettingsActivity;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.chat.chatviews.TeamChatView;
import com.parse.gochat.events.StopChatHeadEvent;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static com.parse.gochat.ChatsTest.KM;
import static com.parse.gochat.ChatsTest.LAT;
import static com.parse.gochat.ChatsTest.LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened from the main screen's menu or by a signed-in user's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs before each test, so each test starts from AppDriver's reset state instead of
        // whatever devices and preferences the previous test left behind.
        AppDriver.reset();
    }

    /**
     * The settings screen opened from the main screen's menu item.
     */
    static SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // AppDriver.next gives the activity that the menu click started from main; the cast fails
        // with ClassCastException if the click started anything other than SettingsActivity.
        return (SettingsActivity) AppDriver.next(main);
    }

    static SettingsActivity openSettings(String email) {
        // This variant has no main screen: it registers a fresh device for the email and then
        // shows the settings activity straight from an intent.
        AppDriver.newDevice(email);
        return AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /**
     * Leaves the screen with Back, as the system then pauses and stops it.
     */
    static void leave(Activity screen) {
        screen.onBackPressed();
        // Back alone does not finish the lifecycle here, so pause and stop are called by hand in
        // that order; the screen's save-on-leave code is expected to run in these callbacks.
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnStop(screen);
        // Runs any work posted during pause and stop, so that callers can assert on stored values
        // right after leave returns.
        AppDriver.idle();
    }

    static boolean on(Activity screen, int id) {
        // The id must name a SwitchCompat in the screen's layout, or the cast throws.
        return ((SwitchCompat) screen.findViewById(id)).isChecked();
    }

    static String switches(Activity screen) {
        // The leading "" makes + join strings instead of adding booleans; the order is main,
        // stops, gyms, rare, so main and gyms on with the rest off reads "truefalsetruefalse".
        return "" + on(screen, R.id.notifications_main_switch) + on(screen, R.id.notifications_stops_switch)
                + on(screen, R.id.notifications_gyms_switch) + on(screen, R.id.notifications_rare_switch);
    }

    static String stored() {
        Prefs p = Prefs.getInstance();
        // Uses the same order as switches, so equal strings mean the screen and the store agree
        // flag for flag.
        return "" + p.isNotificationsMainEnabled() + p.isNotificationsStopsEnabled()
                + p.isNotificationsGymsEnabled() + p.isNotificationsRareEnabled();
    }

    static AlertDialog dialog() {
        // This is the latest dialog shown anywhere in the app, not only on this screen, so callers
        // use it right after the action that opens the dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogTexts() {
        return AppDriver.texts(dialog().getWindow().getDecorView(), new StringBuilder()).toString();
    }

    @Test
    public void notificationSwitchesCascade() {
        MainActivity main = ChatsTest.openMain("ann@example.com", 1, LAT, LON);
        SettingsActivity settings = openSettings(main);
        String texts = AppDriver.texts(settings.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(texts, texts.contains("Settings\nInfo\nUsername\nann\n"));
        assertTrue(texts, texts.contains("Red"));
        assertTrue(texts, texts.contains("5km\n"));
        assertTrue(texts, texts.contains("Version 1.0\n"));
        // The build number "(1)" is absent at first, because it shows only after five taps on the
        // version (see versionTapsShowTheBuildAndInfoShowsThePage).
        assertFalse(texts, texts.contains("(1)"));
        assertEquals("truetruetruetrue", switches(settings));
        assertFalse(on(settings, R.id.chathead_switch));

        AppDriver.click(settings.findViewById(R.id.notifications_main_box));
        // Turning the main switch off clears every category switch and the stored flags with it.
        assertEquals("falsefalsefalsefalse", switches(settings));
        assertEquals("falsefalsefalsefalse", stored());
        AppDriver.click(settings.findViewById(R.id.notifications_gyms_box));
        // Turning one category on while main is off turns main back on, with only that category
        // set.
        assertEquals("truefalsetruefalse", switches(settings));
        assertEquals("truefalsetruefalse", stored());
        AppDriver.click(settings.findViewById(R.id.notifications_gyms_box));
        // Turning off the only category that is on also turns main off.
        assertEquals("falsefalsefalsefalse", stored());
        AppDriver.click(settings.findViewById(R.id.notifications_main_box));
        // Turning main on again turns on all four switches, not the single category that was on
        // before.
        assertEquals("truetruetruetrue", switches(settings));
        assertEquals("truetruetruetrue", stored());
        AppDriver.click(settings.findViewById(R.id.notifications_stops_box));
        AppDriver.click(settings.findViewById(R.id.notifications_rare_box));
        assertEquals("truefalsetruefalse", stored());
        AppDriver.click(settings.findViewById(R.id.notifications_gyms_box));
        // Turning off the last category that is on (stops and rare were already off) turns main
        // off too.
        assertEquals("falsefalsefalsefalse", switches(settings));
        assertEquals("falsefalsefalsefalse", stored());

        leave(settings);
        SettingsActivity again = openSettings(main);
        // The reopened screen loads its switches from the stored flags.
        assertEquals("falsefalsefalsefalse", switches(again));
        // Clicking the switch itself rather than its row cascades the same way.
        AppDriver.click(again.findViewById(R.id.notifications_main_switch));
        assertEquals("truetruetruetrue", switches(again));
        assertEquals("truetruetruetrue", stored());
    }

    @Test
    public void teamChangeIsConfirmedThenLockedForTheDay() {
        MainActivity ann = ChatsTest.openMain("ann@example.com", 1, LAT, LON);
        ChatsTest.send(ChatsTest.page(ann, TeamChatView.class), "red only");
        MainActivity ben = ChatsTest.openMain("ben@example.com", 2, LAT, LON);
        TeamChatView benTeam = ChatsTest.page(ben, TeamChatView.class);
        // Ann (team id 1) and Ben (team id 2) are on different teams, so Ann's team message is not
        // shown to Ben.
        assertFalse(ChatsTest.shown(benTeam).contains("red only"));

        SettingsActivity settings = openSettings(ben);
        Spinner team = (Spinner) settings.findViewById(R.id.teamSpinner);
        // In these assertions the spinner position equals the stored team id: position 2 for team
        // 2, and later position 1 for team 1.
        assertEquals(2, team.getSelectedItemPosition());
        assertTrue(team.isEnabled());
        team.setSelection(1);
        // Lets the spinner's selection callback run; that callback opens the confirmation dialog.
        AppDriver.idle();
        assertTrue(dialogTexts(), dialogTexts().contains("Do you really want to change your team?"));
        AppDriver.click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // Cancelling puts the spinner back on the old team and closes the dialog without storing
        // anything.
        assertEquals(2, team.getSelectedItemPosition());
        assertFalse(dialog().isShowing());
        leave(settings);
        assertEquals(2, Prefs.getInstance().getTeamId());
        assertTrue(Prefs.getInstance().isTeamChangeCurrentlyAllowed());

        settings = openSettings(ben);
        ((Spinner) settings.findViewById(R.id.teamSpinner)).setSelection(1);
        AppDriver.idle();
        // The selection alone stores nothing: a dialog left open and unanswered keeps team 2 and
        // still allows a change.
        leave(settings); // the confirmation is still open, unanswered
        assertEquals(2, Prefs.getInstance().getTeamId());
        assertTrue(Prefs.getInstance().isTeamChangeCurrentlyAllowed());

        settings = openSettings(ben);
        team = (Spinner) settings.findViewById(R.id.teamSpinner);
        assertTrue(team.isEnabled());
        team.setSelection(1);
        AppDriver.idle();
        AppDriver.click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, team.getSelectedItemPosition());
        // A confirmed change keeps the new selection on screen, but the team id is not stored
        // until the screen is left.
        assertEquals(2, Prefs.getInstance().getTeamId());
        leave(settings);
        assertEquals(1, Prefs.getInstance().getTeamId());
        assertFalse(Prefs.getInstance().isTeamChangeCurrentlyAllowed());
        // Once team 1 is stored, Ben's team chat page that is already open shows Ann's earlier
        // team message.
        assertTrue(ChatsTest.shown(benTeam).contains("red only"));

        SettingsActivity again = openSettings(ben);
        Spinner locked = (Spinner) again.findViewById(R.id.teamSpinner);
        assertEquals(1, locked.getSelectedItemPosition());
        // After a stored change the spinner opens disabled, since isTeamChangeCurrentlyAllowed is
        // now false.
        assertFalse(locked.isEnabled());
    }

    @Test
    public void radiusIsStoredOnLeavingAndTheChatFollows() {
        MainActivity ann = ChatsTest.openMain("ann@example.com", 1, LAT, LON);
        ChatsTest.send(ChatsTest.page(ann, PublicChatView.class), "eight away");
        MainActivity ben = ChatsTest.openMain("ben@example.com", 1, LAT + 7 * KM, LON);
        PublicChatView chat = ChatsTest.page(ben, PublicChatView.class);
        // Ben sits 7 * KM north of Ann, and at the starting radius Ann's message is out of reach.
        assertFalse(ChatsTest.shown(chat).contains("eight away"));

        SettingsActivity settings = openSettings(ben);
        SeekBar bar = (SeekBar) settings.findViewById(R.id.radius_seekbar);
        assertEquals(4, bar.getProgress());
        bar.setProgress(9);
        // The label reads progress + 1 km: progress 9 gives "10km", and the starting progress 4
        // matches the stored radius of 5.
        assertEquals("10km", ((TextView) settings.findViewById(R.id.radius_text)).getText().toString());
        assertEquals(5, Prefs.getInstance().getRadius());
        // Moving the bar stores nothing yet, so the chat still filters with 5 km.
        assertFalse(ChatsTest.shown(chat).contains("eight away"));
        leave(settings);
        assertEquals(10, Prefs.getInstance().getRadius());
        // On leaving, 10 km is stored and Ben's open chat now shows Ann's message.
        assertTrue(ChatsTest.shown(chat).contains("eight away"));

        settings = openSettings(ben);
        ((SeekBar) settings.findViewById(R.id.radius_seekbar)).setProgress(8);
        leave(settings);
        ChatsTest.send(chat, "nine km now");
        // At progress 8 (9 km) the message is still shown after a new send, so the asserts place
        // the two devices beyond 5 km but within 9 km of each other.
        assertTrue(ChatsTest.shown(chat).contains("eight away"));
    }

    @Test
    public void userNameDialogStoresTheTrimmedName() {
        SettingsActivity settings = openSettings("ann@example.com");
        AppDriver.click(settings.findViewById(R.id.username_box));
        EditText input = (EditText) dialog().findViewById(R.id.edit_username);
        // The dialog opens with the current name, taken from the email's local part for this
        // device.
        assertEquals("ann", input.getText().toString());
        input.setText("  Annie ");
        AppDriver.click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button trims the leading and trailing spaces, so "  Annie " becomes "Annie"
        // on screen and in Prefs.
        assertEquals("Annie", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        assertEquals("Annie", Prefs.getInstance().getUsername());

        AppDriver.click(settings.findViewById(R.id.username_box));
        ((EditText) dialog().findViewById(R.id.edit_username)).setText("Bob");
        AppDriver.click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        // The negative button throws the typed text away and leaves the stored name as it was.
        assertEquals("Annie", Prefs.getInstance().getUsername());
    }

    /**
     * Counts the stop events posted to the chat head.
     */
    public static class Stops {
        int count;

        @Subscribe
        public void onStop(StopChatHeadEvent event) {
            count++;
        }
    }

    @Test
    public void chatHeadSwitchAsksForTheOverlayPermission() {
        SettingsActivity settings = openSettings("ann@example.com");
        // Clears services started earlier, so getNextStartedService below can only return one
        // started by the answer to the permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(false);
        View row = settings.findViewById(R.id.enable_chathead_box);
        AppDriver.click(row);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Without the overlay permission, the click starts the system's overlay-permission screen
        // for a result with request code 2121, and the preference is set on before any answer.
        assertEquals(2121, asked.requestCode);
        assertTrue(Prefs.getInstance().isChatHeadEnabled());
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idle();
        assertFalse(on(settings, R.id.chathead_switch));
        // A cancelled answer turns both the switch and the stored flag back off.
        assertFalse(Prefs.getInstance().isChatHeadEnabled());

        AppDriver.click(row);
        // The permission is granted before the result arrives, so the RESULT_OK handler finds that
        // it may draw overlays and starts ChatBubbleService.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(ChatBubbleService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(Prefs.getInstance().isChatHeadEnabled());

        Stops stops = new Stops();
        EventBus.getDefault().register(stops);
        AppDriver.click(row);
        // With the chat head on, the click posts exactly one StopChatHeadEvent and clears the
        // flag.
        assertEquals(1, stops.count);
        assertFalse(Prefs.getInstance().isChatHeadEnabled());
    }

    @Test
    public void versionTapsShowTheBuildAndInfoShowsThePage() {
        SettingsActivity settings = openSettings("ann@example.com");
        View build = settings.findViewById(R.id.build);
        for (int i = 0; i < 4; i++) AppDriver.click(settings.findViewById(R.id.version));
        // Four taps on the version are not enough; the build label stays GONE.
        assertEquals(View.GONE, build.getVisibility());
        AppDriver.click(settings.findViewById(R.id.version));
        assertEquals(View.VISIBLE, build.getVisibility());
        // The fifth tap shows the build label, with the text "(1)".
        assertEquals("(1)", ((TextView) build).getText().toString());

        shadowOf(settings).clickMenuItem(R.id.action_info);
        // The info menu item opens a dialog whose WebView is found by a search of the dialog's
        // view tree.
        android.webkit.WebView page = (android.webkit.WebView) findWebView(dialog().getWindow().getDecorView());
        assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(dialog().isShowing());
    }

    static View findWebView(View view) {
        // Depth-first and in child order, so it returns the first WebView met, or null when the
        // tree has none.
        if (view instanceof android.webkit.WebView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
