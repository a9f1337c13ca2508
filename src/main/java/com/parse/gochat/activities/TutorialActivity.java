/*
 * Runs the registration screen. It checks nickname, e-mail and password, saves the nickname and
 * chosen team to prefs, checks the draw-over-apps permission and asks LoginProvider to create the
 * account. onCreate styles and fills the nickname field, creates the PermissionChecker and
 * GeoChatProvider, and loads the team list into the spinner. When the fine-location result
 * arrives, it marks the tutorial seen, may start ChatBubbleService and opens MainActivity in a
 * fresh task.
 */
package com.parse.gochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.parse.gochat.R;
import com.parse.gochat.providers.GeoChatProvider;
import com.parse.gochat.providers.LoginProvider;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.PermissionUtils;
import com.parse.gochat.utils.Utils;

public class TutorialActivity extends BaseActivity {

  /**
   * Becomes true only once the overlay permission is known to be granted;
   * onRequestPermissionsResult reads it to decide whether to start the bubble service.
   */
  private boolean chatHeadEnabled = false;

  private boolean tutorialStarted = false;

  /**
   * Static, and reassigned by every onCreate; it stays null before the first one runs.
   */
  public static PermissionChecker permissionChecker;



  @BindView(R.id.username_register) TextInputEditText usernameEdit;
  @BindView(R.id.username_register_email) TextInputEditText userEmailEdit;
  @BindView(R.id.username_register_password) TextInputEditText userPasswordEdit;

  @BindView(R.id.nickname) View nickname;
  @BindView(R.id.email) View email;
  @BindView(R.id.password) View password;
  @BindView(R.id.welcome_message) TextView welcome_message;
  @BindView(R.id.logo) View logo;
  @BindView(R.id.teamSpinner) AppCompatSpinner teamSpinner;
  @BindView(R.id.next) View nextButton;
  @BindView(R.id.loading) public View loading;
  @BindView(R.id.log_in) View log_in;

  @OnClick(R.id.next)
  protected void onNextClick(View v){

    String userName = usernameEdit.getText().toString() + "";
    String userEmail = userEmailEdit.getText().toString();
    String userPassword = userPasswordEdit.getText().toString();

    String error = null;
    // Validate input

    if (userName.length() < 3) {
        error = getString(R.string.welcome_error_username);
    } else if (userEmail.length() < 3) {
      error = getString(R.string.welcome_error_userEmail);
    }
    else if(userPassword.length() < 3){
        error = getString(R.string.welcome_error_userPassword);
    }

    if (error != null) { // if we have an error

      Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
      return;
    }

    //set nickname
    int teamId = teamSpinner.getSelectedItemPosition();
    prefs.setUsername(userName);
    // The stored team id is the spinner position, so it follows the order of R.array.teams, with
    // the first entry as 0.
    prefs.setTeamId(teamId);

    // Attempt to register the user
    nextButton.setVisibility(View.GONE);
    // Hiding the button keeps the user from submitting a second time while registration runs.
    loading.setVisibility(View.VISIBLE);

    // A missing permission only opens the settings screen here; registration below does not wait
    // for its result.
    ensureChatHeadPermission();

    LoginProvider.getInstance().signUp(userEmail, userPassword, userName, this, loading, nextButton);
  }

  @OnClick(R.id.log_in)
  protected void onLoginClick(View v){
      // Opens the login screen on top of this one, so this activity stays in the back stack.
      startActivity(new Intent(TutorialActivity.this, LoginActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 0xFF000000 is fully opaque black in ARGB, used for both the highlight and the hint color.
    usernameEdit.setHighlightColor(0xFF000000);
    usernameEdit.setHintTextColor(0xFF000000);
    usernameEdit.setText(prefs.getUsername());
    permissionChecker = new PermissionChecker(this);
    // Creates the public chat provider now, so it starts as soon as the user is signed in.
    GeoChatProvider.getInstance();

    // Populate the team spinner
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
            R.array.teams, R.layout.spinner_tutorial);
    // Each team name is shown with the spinner_tutorial row layout, and the array order gives the
    // team ids saved on Next.
    teamSpinner.setAdapter(adapter);
  }

  @Override
  protected int getContentView() {
    return R.layout.activity_tutorial;
  }

  // Requests the chat head permission if it is not granted yet, otherwise enables chat heads
  private void ensureChatHeadPermission() {
    // When the permission is missing, chatHeadEnabled stays false, because nothing in this class
    // sets it once the settings screen returns.
    if (!permissionChecker.isRequiredPermissionGranted(PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE, this)) {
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
      // chatHeadEnabled is read at this moment, so the bubble service starts only if the overlay
      // permission was already granted when Next ran.
      if (chatHeadEnabled && !Utils.isMyServiceRunning(ChatBubbleService.class, this)) {
        Intent serviceIntent = new Intent(this, ChatBubbleService.class);
        startService(serviceIntent);
        Toast.makeText(this, getString(R.string.welcome_bubble_explanation), Toast.LENGTH_LONG).show();
      }
      Intent i = new Intent(this, MainActivity.class);
          // NEW_TASK together with CLEAR_TASK removes this and every other activity in the task,
          // so Back does not return to registration.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(i);
    } else {
      Toast.makeText(this, "Required permission is not granted.", Toast.LENGTH_LONG).show();
    }
  }

}
