/*
 * Common base for the app's activities. onCreate inflates the layout the subclass returns from
 * getContentView, binds its annotated views and refreshes the shared Prefs reference. It wraps the
 * context for Calligraphy fonts and tracks whether the activity is between onStart and onStop. On
 * each resume it records whether the device takes its time from the network. Keyboard and fragment
 * helpers are shared with subclasses.
 */
package com.parse.gochat.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity
{
    /**
     * Static and reassigned by every onCreate, so code in any activity can read it once one
     * activity has been created.
     */
    public static Prefs prefs;

    /**
     * Uses the runtime subclass's simple name, for example "AlertActivity".
     */
    protected final String TAG = getClass().getSimpleName();

    private boolean isStarted = false;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping here, before any layout is inflated, lets the font wrapper apply to every view
        // the activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    protected abstract int getContentView();

    protected void hideKeyboard()
    {
        hideKeyboard(getCurrentFocus());
    }

    protected void hideKeyboard(View view)
    {
        // With no focused view, a new unattached View is used; its window token is null.
        if (view == null)
        {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isStarted()
    {
        return isStarted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, or the binder's required-view lookups fail.
        setContentView(getContentView());
        ButterKnife.bind(this);
        prefs = Prefs.getInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Subscribe
    public void onLoginFailed()
    {
        Log.e(TAG, "Finishing app. Login failed.");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On API 17 and up a missing setting throws SettingNotFoundException; the catch only
        // prints it and leaves the stored flag unchanged. Older versions read the System setting
        // with a default of 0.
        try
        {
            // Remember whether the device takes its time from the network
            int autoTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) : Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0);
            // Only the value 1 counts as enabled.
            prefs.setAutoTimeEnabled(autoTime == 1);
        } catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // isStarted stays true from onStart until onStop.
        isStarted = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isStarted = false;
    }

    protected void showFragment(Fragment fragment, int layoutId)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add, not replace: calling this twice for the same container stacks both fragments.
        transaction.add(layoutId, fragment);
        transaction.commit();
    }

    protected void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }


}
