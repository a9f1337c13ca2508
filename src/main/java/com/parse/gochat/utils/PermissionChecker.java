/*
 * Checks and requests the three permission kinds this app tracks: drawing overlays, usage access
 * and fine location. The request codes double as type selectors for isRequiredPermissionGranted.
 * The two intent builders open the system settings screens for overlay and usage access, since
 * those are granted there rather than through a runtime prompt. RationaleDialog explains why
 * location is needed, asks for it when OK is pressed and closes its activity when the user backs
 * out instead.
 */
package com.parse.gochat.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.parse.gochat.R;

import java.util.Calendar;
import java.util.List;

public class PermissionChecker {

    private String TAG = "PermissionChecker";
    private Context mContext;

    /**
     * Each code is both a type selector for isRequiredPermissionGranted and a request code, so the
     * three values must stay distinct.
     */
    public static final int DRAW_OVERLAY_PERMISSION_CODE = 2121;
    public static final int USAGE_ACCESS_PERMISSION_CODE = 2122;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 2123;

    /**
     * The stored context supplies the package name, the overlay check and the usage stats service;
     * the location check uses the activity passed in instead.
     */
    public PermissionChecker(Context context) {
        mContext = context;
    }

    public static class RationaleDialog extends DialogFragment {

        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";
        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        private boolean mFinishActivity = false;

        /**
         * Options go into the argument Bundle rather than fields, so they survive the fragment
         * being recreated after a configuration change.
         */
        public static RationaleDialog newInstance(int requestCode, boolean finishActivity) {

            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);

            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final int requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE);
            mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY);

            return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_required)
                .setPositiveButton(android.R.string.ok,
                    (dialog, which) -> {
                        // Always asks for fine location, whatever request code was passed; the
                        // code only tags the result delivered to the activity.
                        ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            requestCode
                        );
                        // Cleared once the request is made, so the dismissal that follows OK
                        // leaves the activity open; Cancel or back keeps it set, and onDismiss
                        // then shows a toast and finishes the activity.
                        mFinishActivity = false;
                    }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        }

        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
            super.onDismiss(dialogInterface);
            if (mFinishActivity) {
                Toast.makeText(getActivity(), R.string.permission_required, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private boolean isLollipopOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    private boolean isMarshmallowOrHigher() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Intent createRequiredPermissionIntent() {
        // Returns null below Android M, where the overlay settings action does not exist, so
        // callers must check before starting it.
        Intent intent = null;
        if (isMarshmallowOrHigher()) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + mContext.getPackageName()));
        }
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public Intent createRequiredPermissionIntentAppUsage() {
        // Also null below M; callers must handle that.
        Intent intent = null;
        if (isMarshmallowOrHigher()) {
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                Uri.parse("package:" + mContext.getPackageName()));
        }
        return intent;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isRequiredPermissionGranted(int type, AppCompatActivity context) {
        // Starts true, so an overlay check below M passes without asking the system.
        boolean isGranted = true;
        if (type == DRAW_OVERLAY_PERMISSION_CODE) {
            if (isMarshmallowOrHigher()) {
                isGranted = Settings.canDrawOverlays(mContext);
            }
        } else if (type == USAGE_ACCESS_PERMISSION_CODE) {
            if (isLollipopOrHigher()) {
                isGranted = false;
                // The service is looked up by its string name; below Lollipop this branch is
                // skipped and the result stays true.
                UsageStatsManager usm = (UsageStatsManager) mContext.getSystemService("usagestats");
                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                // For example, a check made now queries daily stats from the same moment one year
                // earlier up to now.
                calendar.add(Calendar.YEAR, -1);
                // Usage access is granted only if the system returns any stats for the last year
                List<UsageStats> stats =
                    usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        calendar.getTimeInMillis(),
                        endTime);
                // A null list counts the same as an empty one and leaves the result false.
                if (stats != null && !stats.isEmpty()) {
                    isGranted = true;
                }
            }
        } else if (type == LOCATION_PERMISSION_REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        } else {
            // Any unrecognised code reports not granted.
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Prompts at once with no rationale dialog; the outcome arrives in the activity's
     * onRequestPermissionsResult, tagged with code.
     */
    public void requestLocationPermission(final AppCompatActivity context,
                                          final int code,
                                          final String permission,
                                          boolean shouldFinish) {
        ActivityCompat.requestPermissions(context,
            new String[]{permission},
            code
        );
    }
}
