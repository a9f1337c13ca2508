/*
 * Startup screen that fetches Firebase Remote Config before going further. When the fetch
 * completes, a failure shows a toast and closes the screen. A success hides the spinner and either
 * shows the configured alert with continue and share buttons, or forwards straight to
 * DispatchActivity when no message is set.
 */
package com.parse.gochat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.parse.gochat.R;

public class AlertActivity extends BaseActivity
{

    @BindView(R.id.alert_message)
    protected TextView alertMessage;

    @BindView(R.id.loading)
    protected ProgressBar loading;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.fetch().addOnCompleteListener(task -> onRemoteConfigFetched(remoteConfig, task)
        );

    }

    final void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Task<Void> task)
    {
        if (!task.isSuccessful())
        {
            Toast.makeText(this, R.string.no_internet_toast, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Activation makes the fetched values the ones getString reads; without it the previously
        // active values would be returned.
        remoteConfig.activateFetched();
        loading.setVisibility(View.GONE);
        alertMessage.setVisibility(View.VISIBLE);
        String message = remoteConfig.getString("start_alert_message");

        if (message != null && !message.isEmpty())
        {
            // The config holds line breaks as a backslash followed by n, so "Hi\nThere" written
            // that way is shown on two lines.
            alertMessage.setText(message.replace("\\n", "\n"));
        } else
        {
            Log.d(TAG, "Continuing anyway");
            // With no message there is nothing to show, so the alert is skipped; null is passed
            // because no button was clicked.
            continueAnyway(null);
        }

    }

    @OnClick(R.id.lets_go)
    protected void continueAnyway(View view)
    {
        startActivity(new Intent(this, DispatchActivity.class));
        finish();
    }

    @OnClick(R.id.share_app)
    protected void shareApp()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_SEND);
        // The shared text ends with a store link built from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "Hey chat with me on Messenger for GO at: https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_alert;
    }

}
