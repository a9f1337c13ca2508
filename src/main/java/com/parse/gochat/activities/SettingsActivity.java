/*
 * Presents the settings screen: notification switches, a floating chat-head toggle, a search
 * radius, the user's team, username, version, sign-out and an info dialog. onCreate fills every
 * control from the inherited prefs object and attaches the radius and team listeners, while
 * switches and clickable rows reach the annotated handlers through the view binder, and those
 * handlers write each change to prefs at once. Radius and team are held only in their widgets
 * until onStop writes them. The suppressListeners flag is shared by the main-switch handler and
 * the code that sets the main switch programmatically, so setting it from code does not also force
 * the three sub-switches.
 */
package com.parse.gochat.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.gochat.R;
import com.parse.gochat.events.StopChatHeadEvent;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends BaseActivity {

    /**
     * The same code is passed to isRequiredPermissionGranted and used as the
     * startActivityForResult request code, so onActivityResult can recognise the returning
     * permission screen.
     */
    private static final int REQ_CODE_CHATHEAD_PERMISSION = PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE;
    @BindView(R.id.notifications_main_switch)
    SwitchCompat notificationsMain;
    @BindView(R.id.notifications_stops_switch)
    SwitchCompat notificationsStops;
    @BindView(R.id.notifications_gyms_switch)
    SwitchCompat notificationsGyms;
    @BindView(R.id.notifications_rare_switch)
    SwitchCompat notificationsRare;
    @BindView(R.id.chathead_switch) SwitchCompat chatHeadSwitch;
    @BindView(R.id.radius_seekbar) AppCompatSeekBar radiusSeekbar;
    @BindView(R.id.radius_text) TextView radiusText;
    @BindView(R.id.teamSpinner) AppCompatSpinner teamSpinner;
    /**
     * Kept so onStop can tell whether a team-change confirmation is still on screen; null until a
     * different team is first picked.
     */
    AlertDialog teamDialog;
    @BindView(R.id.version) TextView versionTextView;
    @BindView(R.id.build) TextView versionBuildView;
    @BindView(R.id.username) TextView username;
    @BindView(R.id.log_out) View logOut;


    /**
     * When true, onNotificationsMainChanged saves the main switch but leaves the sub-switches
     * untouched; each place that sets it true resets it to false afterwards.
     */
    boolean suppressListeners = false;
    /**
     * Counts taps on the version text for the life of the activity; nothing resets it, so the
     * build number stays visible once shown.
     */
    int versionClickCount = 0;
    private PermissionChecker permissionChecker;

    /**
     * The preference is saved before the flag is checked, so it is stored even under suppression.
     * When the main switch is turned on unsuppressed, checking each sub-switch runs its handler
     * synchronously, and syncMainNotificationSwitch finds main already on and leaves it alone.
     */
    @OnCheckedChanged(R.id.notifications_main_switch)
    protected void onNotificationsMainChanged(SwitchCompat input) {
        prefs.setNotificationsMain(input.isChecked());

        if (input.isChecked() && !suppressListeners) {
            notificationsStops.setChecked(true);
            notificationsGyms.setChecked(true);
            notificationsRare.setChecked(true);

        } else {
            // Reached both when main is turned off and when it is turned on under suppression;
            // this inner check keeps the suppressed case from clearing the sub-switches.
            if (!suppressListeners) {
                notificationsStops.setChecked(false);
                notificationsGyms.setChecked(false);
                notificationsRare.setChecked(false);
            }
        }
    }
    @OnCheckedChanged(R.id.notifications_stops_switch)
    protected void onNotificationsStopsChanged(SwitchCompat input) {
        prefs.setNotificationsStops(input.isChecked());

        syncMainNotificationSwitch();
    }

    @OnCheckedChanged(R.id.notifications_rare_switch)
    protected void onNotificationsRareChanged(SwitchCompat input) {
        prefs.setNotificationsRare(input.isChecked());

        syncMainNotificationSwitch();

    }

    @OnCheckedChanged(R.id.notifications_gyms_switch)
    protected void onNotificationsGymsChanged(SwitchCompat input) {
        prefs.setNotificationsGyms(input.isChecked());

        syncMainNotificationSwitch();

    }

    /**
     * Keeps the main switch in line with the sub-switches: off when all three are off, on when at
     * least one is on. Example: with everything off, turning on stops arrives here with main
     * unchecked, so the flag is raised and main is checked; its handler then saves main as enabled
     * without switching on gyms and rare.
     */
    public void syncMainNotificationSwitch() {
        if (!notificationsStops.isChecked() && !notificationsGyms.isChecked() && !notificationsRare.isChecked()) {
            // If the flag is clear, main's handler then unchecks the sub-switches, which are all
            // off already, so the cascade changes nothing.
            notificationsMain.setChecked(false);
        } else if (!notificationsMain.isChecked()) {
            suppressListeners = true;
            notificationsMain.setChecked(true);
        }
        // The flag is cleared on every path, whatever its value on entry.
        suppressListeners = false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_settings;
    }

    /**
     * The preference is saved before the permission is known. If the overlay permission is
     * missing, the system permission screen is opened and onActivityResult decides whether the
     * bubble service starts or the switch goes back off. Turning the switch off posts
     * StopChatHeadEvent on the default EventBus rather than stopping the service directly.
     */
    @OnCheckedChanged(R.id.chathead_switch)
    protected void onChatHeadSwitchChanged(SwitchCompat input) {

        prefs.setChatHeadEnabled(input.isChecked());

        if (input.isChecked()) {
            if(!permissionChecker.isRequiredPermissionGranted(REQ_CODE_CHATHEAD_PERMISSION, this)){
                startActivityForResult(permissionChecker.createRequiredPermissionIntent(), REQ_CODE_CHATHEAD_PERMISSION);
            }else{
                startService(new Intent(this, ChatBubbleService.class));
            }
        } else {
            EventBus.getDefault().post(new StopChatHeadEvent());

        }
    }

    /**
     * The surrounding rows only toggle their switch; the resulting check change goes through the
     * same handler as a direct tap on the switch.
     */
    @OnClick(R.id.enable_chathead_box)
    protected void onChatHeadSwitchBoxClicked() {
        chatHeadSwitch.toggle();
    }

    @OnClick(R.id.notifications_main_box)
    protected void onNotificationMainClicked() {
        // Clears the flag before toggling so that this tap always cascades to the sub-switches.
        suppressListeners = false;
        notificationsMain.toggle();
    }

    @OnClick(R.id.notifications_stops_box)
    protected void onNotificationStopsClicked() {
        notificationsStops.toggle();
    }

    @OnClick(R.id.notifications_gyms_box)
    protected void onNotificationGymsClicked() {
        notificationsGyms.toggle();
    }

    @OnClick(R.id.notifications_rare_box)
    protected void onNotificationRareClicked() {
        notificationsRare.toggle();
    }

    /**
     * Sign-out order: stop the chat head if its service is running, sign out of FirebaseAuth,
     * unregister from the default EventBus, finish this screen, then start DispatchActivity in a
     * fresh task.
     */
    @OnClick(R.id.log_out)
    protected void onSignoutClick(View view) {
        if (Utils.isMyServiceRunning(ChatBubbleService.class, this)) {
            EventBus.getDefault().post(new StopChatHeadEvent());

        }
        FirebaseAuth.getInstance().signOut();
        EventBus.getDefault().unregister(this);
        finish();
        Intent intent = new Intent(this, DispatchActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so back
        // navigation cannot return to screens from the signed-out session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    /**
     * The build number appears from the fifth tap on: taps 1 to 4 only raise the count, and tap 5
     * makes it 5, which exceeds 4.
     */
    @OnClick(R.id.version)
    protected void onVersionClick() {
        versionClickCount++;

        if (versionClickCount > 4) {
            versionBuildView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Only the chat-head permission request is handled; other request codes are logged and
     * otherwise ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SettingsActivity", "result: " + requestCode);
        if(requestCode == REQ_CODE_CHATHEAD_PERMISSION){
            // check if we really got permission
            if(!permissionChecker.isRequiredPermissionGranted(REQ_CODE_CHATHEAD_PERMISSION, this)){
                Toast.makeText(this, "Required permission is not granted. Please restart the app and grant required permission.", Toast.LENGTH_LONG).show();
                // Unchecking the switch runs onChatHeadSwitchChanged again, which saves false and
                // posts StopChatHeadEvent.
                chatHeadSwitch.setChecked(false);

            }else{
                startService(new Intent(this, ChatBubbleService.class));

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any switch is restored, because restoring the chat-head switch calls
        // isRequiredPermissionGranted.
        permissionChecker = new PermissionChecker(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary_text));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.setings);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        username.setText(prefs.getUsername());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this,R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        // Restoring saved states must not cascade from main to the children. The flag is cleared
        // once they are restored, so a tap on the main switch itself cascades again.
        suppressListeners = true;

        if (prefs.isNotificationsMainEnabled()) {
            notificationsMain.setChecked(true);
        } else {
            notificationsMain.setChecked(false);
        }

        if (prefs.isNotificationsStopsEnabled()) {
            notificationsStops.setChecked(true);
        } else {
            notificationsStops.setChecked(false);
        }

        if (prefs.isNotificationsGymsEnabled()) {
            notificationsGyms.setChecked(true);
        } else {
            notificationsGyms.setChecked(false);
        }

        if (prefs.isNotificationsRareEnabled()) {
            notificationsRare.setChecked(true);
        } else {
            notificationsRare.setChecked(false);
        }
        suppressListeners = false;

        if (prefs.isChatHeadEnabled()) {
            if(!permissionChecker.isRequiredPermissionGranted(REQ_CODE_CHATHEAD_PERMISSION, this)){
                chatHeadSwitch.setChecked(false);
            }else {
                chatHeadSwitch.setChecked(true);
            }

        } else {
            chatHeadSwitch.setChecked(false);
        }

        // The spinner is positioned from the saved team id before the listener is attached, and
        // that id is what onItemSelected and onStop compare against to detect a change.
        teamSpinner.setSelection(prefs.getTeamId());
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "new id: " + id + ", current team: " + prefs.getTeamId());
                // change only if team is different
                if (id != prefs.getTeamId()) {
                    // Picking a different team only opens a confirmation and saves nothing. OK
                    // dismisses and keeps the new position for onStop to save, while Cancel or
                    // back cancels the dialog and restoreTeamSelection returns the spinner to the
                    // saved team.
                    teamDialog = new AlertDialog.Builder(SettingsActivity.this)
                            .setIcon(R.drawable.settings_dark)
                            .setTitle("Do you really want to change your team?")
                            .setMessage("You will not be able to change your team again today.\nOther teamchats are supposed to be private.")
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                            .setCancelable(true)
                            .setOnCancelListener(this::restoreTeamSelection)
                            .show();
                }
            }

            // Puts the spinner back on the saved team id after the confirmation is cancelled.
            void restoreTeamSelection(DialogInterface dialog) {
                teamSpinner.setSelection(prefs.getTeamId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The spinner is enabled only while prefs allows a team change, so a locked team cannot be
        // picked from this screen.
        teamSpinner.setEnabled(prefs.isTeamChangeCurrentlyAllowed());


        // Reads this app's own package info; NameNotFoundException is only printed, leaving both
        // version texts as the layout sets them.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionTextView.setText("Version " + pInfo.versionName);
            versionBuildView.setText("(" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The bar runs from 0 to max minus min and its progress is the radius offset by the
        // minimum. Example: with a minimum of 1 and a maximum of 10 km the bar's max is 9, and a
        // saved radius of 5 shows progress 4; onProgressChanged and onStop add the minimum back.
        radiusSeekbar.setMax(Prefs.getMaxRadius() - Prefs.getMinRadius());
        radiusSeekbar.setProgress(prefs.getRadius() - Prefs.getMinRadius());
        radiusText.setText(prefs.getRadius() + "km");
        // The listener only updates the label; the radius itself is saved in onStop.
        radiusSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radiusText.setText((Prefs.getMinRadius() + progress) + "km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the settings menu to the action bar
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_info:
                // A plain WebViewClient keeps page loads inside this WebView instead of handing
                // links to another app.
                WebView wv = new WebView(this);
                wv.setWebViewClient(new WebViewClient());

                wv.loadUrl("file:///android_asset/info.html");

                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setView(wv)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        // Radius and team are persisted here, so they are saved whenever the activity stops, not
        // when the widgets change.
        int radius = radiusSeekbar.getProgress() + Prefs.getMinRadius();
        prefs.setRadius(radius);
        // Team and change time are written only when the position differs from the saved team and
        // its confirmation is not still open, so reopening the screen does not reset the last-change time.
        if(teamSpinner.getSelectedItemPosition() != prefs.getTeamId() && (teamDialog == null || !teamDialog.isShowing())){
            // The spinner position is stored directly as the team id, matching how onCreate
            // positions the spinner from that id.
            prefs.setTeamId(teamSpinner.getSelectedItemPosition());
            prefs.setLastTeamChangeTimeToNow();
        }
        super.onStop();
    }

    @OnClick(R.id.username_box)
    public void onUsernameClicked() {
        // The dialog uses its own inflated layout, prefilled with the current username.
        View dialogView = getLayoutInflater().inflate((R.layout.dialog_change_username), null);
        EditText input = (EditText) dialogView.findViewById(R.id.edit_username);
        input.setText(prefs.getUsername());

        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme))
                .setTitle(getString(R.string.welcome_username))
                .setView(dialogView)
                .setNegativeButton(getString(R.string.cancel), SettingsActivity::ignoreDialogClick)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> saveUsername(input, dialog, which))
                .create()
                .show();


        // The keyboard request is posted on the EditText to run 50 ms later, after show() has
        // returned.
        input.postDelayed(() -> showImplicitKeyboard(input), 50L);
    }

    /**
     * Negative-button callback that does nothing; the AlertDialog dismisses itself on the button
     * press.
     */
    static void ignoreDialogClick(DialogInterface dialog, int which){

    }

    final void showImplicitKeyboard(EditText input) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Trims surrounding whitespace and writes the result unchecked, so an all-blank entry becomes
     * an empty username both on screen and in prefs; dialog and which are not used.
     */
    final void saveUsername(EditText input, DialogInterface dialog, int which) {

        String newUsername = input.getText().toString().trim();
        username.setText(newUsername);
        prefs.setUsername(newUsername);

    }
}
