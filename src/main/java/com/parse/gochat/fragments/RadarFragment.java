/*
 * Activity holding a toolbar field meant for view binding and the Prefs singleton, which onCreate
 * fetches after the superclass setup before writing a verbose log line.
 */
package com.parse.gochat.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import butterknife.BindView;

import com.parse.gochat.R;
import com.parse.gochat.utils.Prefs;

public class RadarFragment extends FragmentActivity {
  protected final String TAG = getClass().getSimpleName();

  @BindView(R.id.toolbar) protected Toolbar toolbar;

  protected Prefs prefs;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefs = Prefs.getInstance();
    Log.v("RIFTER","BASE FRAG<EMT WOOT");
  }

}
