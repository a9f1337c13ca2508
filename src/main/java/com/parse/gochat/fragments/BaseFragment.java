/*
 * Shared base for fragments. Subclasses supply a layout id, which is inflated without attaching it
 * to the container. The view is then bound, and a toolbar, if present, becomes the hosting
 * activity's action bar. The Prefs singleton is fetched in onCreate for subclasses to use.
 */
package com.parse.gochat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.parse.gochat.R;
import com.parse.gochat.utils.Prefs;

public abstract class BaseFragment extends Fragment {
  protected final String TAG = getClass().getSimpleName();

  protected abstract int getLayoutId();

  @BindView(R.id.toolbar) protected Toolbar toolbar;

  protected Prefs prefs;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    prefs = Prefs.getInstance();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    return inflater.inflate(getLayoutId(), container, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before the null check, since binding is what fills toolbar. The cast
    // assumes the host is an AppCompatActivity.
    ButterKnife.bind(this, view);
    if (toolbar != null) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }
  }
}
