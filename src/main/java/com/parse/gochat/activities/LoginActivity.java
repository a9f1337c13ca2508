/*
 * Runs the e-mail and password login screen. It validates the typed nickname, e-mail and password,
 * saves the nickname, checks the draw-over-apps permission and hands the credentials to
 * LoginProvider; it can also start a Google sign-in or send a password-reset e-mail. onCreate
 * publishes the activity, Prefs and PermissionChecker in static fields, creates GeoChatProvider
 * and builds the Google client before any click can arrive. onActivityResult handles both the
 * Google request code and the overlay-permission code and records whether chat heads are enabled.
 * Once fine location is granted, onRequestPermissionsResult marks the tutorial seen, may start
 * ChatBubbleService and opens MainActivity in a fresh task.
 */
package com.parse.gochat.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.gochat.R;
import com.parse.gochat.providers.GeoChatProvider;
import com.parse.gochat.providers.LoginProvider;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.PermissionUtils;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

public class LoginActivity extends BaseActivity
    implements GoogleApiClient.OnConnectionFailedListener {

  /**
   * Static, so other code can reach it through the class; every onCreate reassigns it.
   */
  public static Prefs prefs;
  public static Activity activity;
  /**
   * Becomes true only when the overlay permission is known to be granted;
   * onRequestPermissionsResult reads it to decide whether to start the bubble service.
   */
  private boolean chatHeadEnabled = false;
  private boolean loginPending = false;
  /**
   * Stays null until onCreate runs, so the permission methods below must not be called before
   * that.
   */
  public static PermissionChecker permissionChecker;

  /**
   * Auto-managed by this activity, so its connection follows the activity's lifecycle.
   */
  private GoogleApiClient googleApiClient;

  @BindView(R.id.password_reset)
  TextView passwordReset;

  @BindView(R.id.username_register)
  TextInputEditText usernameEdit;

  @BindView(R.id.username_register_email)
  TextInputEditText userEmailEdit;

  @BindView(R.id.username_register_password)
  TextInputEditText userPasswordEdit;

  @BindView(R.id.email)
  View email;

  @BindView(R.id.password)
  View password;

  @BindView(R.id.welcome_message_login)
  TextView welcome_message_login;

  @BindView(R.id.logo)
  View logo;

  @BindView(R.id.next)
  View nextButton;

  @BindView(R.id.next_google)
  View googleNextButton;

  @BindView(R.id.loading)
  public
  View loading;

  @BindView(R.id.sign_up)
  View sign_up;

  /**
   * Checks run in the order e-mail, password, nickname, and each needs at least three characters.
   * Only the first failure is shown: an empty e-mail together with a two-letter nickname reports
   * just the e-mail check's message.
   */
  @OnClick(R.id.next)
  protected void onNextClick(View v){

      String userName = usernameEdit.getText().toString() + "";
      String userEmail = userEmailEdit.getText().toString();
      String userPassword = userPasswordEdit.getText().toString();

      String error = null;
      // Validate input

      if (userEmail.length() < 3) {
          error = getString(R.string.welcome_error_username);
      } else if (userPassword.length() < 3) {
          error = getString(R.string.welcome_error_userPassword);
      }
      else if(userName.length() < 3){
          error = getString(R.string.welcome_error_userName);
      }

      if (error != null) { // if we have an error
          Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
          return;
      }
      //set nickname
      prefs.setUsername(userName);

      // Attempt to sign in the user
      nextButton.setVisibility(View.GONE);
      // Hiding the button before the request keeps the user from submitting a second time while
      // sign-in runs.
      loading.setVisibility(View.VISIBLE);

      // If the permission is missing, this only opens the settings screen, whose result arrives
      // later in onActivityResult; sign-in below does not wait for it.
      ensureChatHeadPermission();

      LoginProvider.getInstance().signIn(userEmail, userPassword, this, loading, nextButton);
  }

  @OnClick(R.id.next_google)
  protected void onGoogleNextClick(View v){
      startGoogleSignIn();
  }


  @OnClick(R.id.sign_up)
  protected void onSignupClick(View v){
      // Opens the registration screen on top of this one, so this activity stays in the back
      // stack.
      startActivity(new Intent(LoginActivity.this, TutorialActivity.class));
  }

  @OnClick(R.id.password_reset)
  protected void promptPasswordReset(View v){
      showPasswordResetDialog();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must run first, because the bound views read below, such as usernameEdit, have to be in
    // place once it returns.
    super.onCreate(savedInstanceState);

    activity = this;
    Log.v("LOGINACTIVITY", "HERE");

    prefs = Prefs.getInstance();
    permissionChecker = new PermissionChecker(this);
    // Creates the public chat provider now, so it starts as soon as the user is signed in.
    GeoChatProvider.getInstance();

    // String concatenation turns a null stored name into the text "null" instead of passing null.
    usernameEdit.setText(prefs.getUsername() + "");

      // Asks for an ID token for the given web client and for the user's e-mail, on top of the
      // default sign-in data.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
              .requestEmail()
              .build();

        // enableAutoManage connects the client with this activity and reports connection errors it
        // cannot resolve to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
              // Activity, listener on errors
              .enableAutoManage(this, this)
              .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
              .build();

  }

  @Override
  protected int getContentView() {
    return R.layout.activity_login;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

      // 9001 is the request code startGoogleSignIn passes, so only that flow's result is parsed
      // here.
      if(requestCode == 9001) {
          GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
          handleSignInResult(result);
      }
    // The grant state is read again from PermissionChecker instead of resultCode, so the stored
    // flag matches the real permission once the settings screen closes.
    if (requestCode == PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE) {
      if (!permissionChecker
          .isRequiredPermissionGranted(PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE,
              this)) {
        Toast.makeText(this, "Required permission is not granted.", Toast.LENGTH_LONG).show();
        // Stores false in prefs but leaves chatHeadEnabled unchanged.
        prefs.setChatHeadEnabled(false);
      } else {
        prefs.setChatHeadEnabled(true);
        chatHeadEnabled = true;
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
      // Only logs the failure; it makes no retry and shows the user nothing.
      Log.v("RIFTER", "LOGINACTIVITY CONNECTION FAILED");
  }



  private void startGoogleSignIn() {
      Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
      // The result comes back through onActivityResult under the same code 9001.
      startActivityForResult(signInIntent, 9001);
  }



  /**
   * Logs whether the Google sign-in succeeded and, on failure, the status code and message.
   */
  private void handleSignInResult(GoogleSignInResult result) {
      Log.d("RIFTER", "1 handleSignInResult:" + result.isSuccess());
      if (result.isSuccess()) {
          Log.v("RIFTER", "2 SUCCESSFUL GOOGLE SIGN IN");
          result.getSignInAccount();
      } else {
          Log.v("RIFTER", "3 GOOGLE SIGN IN FAILURE " + result.getStatus().getStatusCode() + " " + result.getStatus().getStatusMessage());

      }
  }

  /**
   * When the permission is missing, both flags stay unchanged until onActivityResult sees the
   * grant.
   */
  public void ensureChatHeadPermission() {
    if (!permissionChecker
        .isRequiredPermissionGranted(PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE,
            this)) {
      startActivityForResult(
          permissionChecker.createRequiredPermissionIntent(),
          PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE);
    } else {
      prefs.setChatHeadEnabled(true);
      chatHeadEnabled = true;
    }
  }



  @Override
  public void onRequestPermissionsResult(int requestCode,
      String permissions[], int[] grantResults) {
    // Only the fine-location grant is checked and requestCode is ignored, so any permission result
    // that includes this grant moves the flow forward.
    boolean granted = PermissionUtils.isPermissionGranted(permissions, grantResults,
        "android.permission.ACCESS_FINE_LOCATION");
    if (granted) {
      prefs.sawTutorial();
      // chatHeadEnabled is read at this moment, so if the overlay settings screen has not returned
      // yet, the bubble service is not started.
      if (chatHeadEnabled && !Utils.isMyServiceRunning(ChatBubbleService.class, this)) {
        Intent serviceIntent = new Intent(this, ChatBubbleService.class);
        startService(serviceIntent);
        Toast.makeText(this, getString(R.string.welcome_bubble_explanation), Toast.LENGTH_LONG).show();
      }
      Intent i = new Intent(this, MainActivity.class);
      // NEW_TASK together with CLEAR_TASK removes this and every other activity in the task, so
      // Back does not lead back to login.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);

    } else {
      Toast.makeText(this, "Required permission is not granted.", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Applies the login form's three-character minimum to the trimmed e-mail. setCancelable(false)
   * means the dialog closes only through Send or Cancel.
   */
  public void showPasswordResetDialog() {
    final String email = userEmailEdit.getText().toString().trim();
    if (email.length() < 3) {
      Toast.makeText(this, "Please enter a valid email", Toast.LENGTH_LONG).show();
    } else {
      String message = "An email will be sent to " + email + " with a link to reset your password.";
      new AlertDialog.Builder(this).setTitle("Password reset").setMessage(message).setCancelable(false)
          .setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // email is final so the anonymous listener can capture it.
              LoginProvider.getInstance().sendPasswordReset(email);
            }
          }).setNegativeButton("Cancel", null).show();
    }
  }
}
