/*
 * Looks up the MainActivity views by resource id, stores them in the activity's bound fields, and
 * wires the location button to askForLocationPermission through a debouncing click listener. bind
 * hands straight to bindViews, which returns an InnerUnbinder holding the activity and the button.
 * Calling unbind on it nulls those fields and detaches the click listener.
 */
package com.parse.gochat.activities;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;
import com.parse.gochat.chat.ChatViewPagerView;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return bindViews(finder, target, source);
  }

  /**
   * findRequiredView throws if the id is not in the layout, and the description string names the
   * field or method in that error.
   */
  public Unbinder bindViews(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView casts to the field's declared type, so a layout view of another class fails here
    // rather than at first use.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    // These two fields are plain View, so the found view is stored without a cast.
    target.mapPreviewBox = finder.findRequiredView(source, R.id.location_map_preview_box, "field 'mapPreviewBox'");
    target.locationPermissionBox = finder.findRequiredView(source, R.id.location_permission_box, "field 'locationPermissionBox'");
    view = finder.findRequiredView(source, R.id.ask_for_location_btn, "method 'askForLocationPermission'");
    // Kept on the unbinder so clearViews can detach this listener later.
    unbinder.askForLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.askForLocationPermission();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return an unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    private T target;

    View askForLocationView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws; nulling target after clearing is what marks the bindings as gone.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.toolbar = null;
      target.tabLayout = null;
      target.viewPager = null;
      target.mapPreviewBox = null;
      target.locationPermissionBox = null;
      // Removing the listener drops the anonymous listener's hold on the target activity.
      askForLocationView.setOnClickListener(null);
      askForLocationView = null;
    }
  }
}
