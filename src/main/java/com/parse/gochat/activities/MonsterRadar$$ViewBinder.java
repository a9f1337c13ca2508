/*
 * Extends the parent activity's binder, so a MonsterRadar gets the parent's bindings plus its own
 * map preview, tabs, pager, toolbar, permission box and location button. bindViews lets the parent
 * bind first, then records its own views on the unbinder the parent returned. The unbinder
 * subclass tracks the location button and clears the parent's fields before its own.
 */
package com.parse.gochat.activities;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.parse.gochat.R;
import com.parse.gochat.chat.ChatViewPagerView;

public class MonsterRadar$$ViewBinder<MonsterRadar extends com.parse.gochat.activities.MonsterRadar> extends MainActivity$$ViewBinder<MonsterRadar> {
  @Override
  public Unbinder bind(final Finder finder, final MonsterRadar target, Object source) {
    return bindViews(finder, target, source);
  }

  @Override
  public Unbinder bindViews(Finder finder, final MonsterRadar target, Object source) {
    // The cast holds only if the parent's bindViews gets its unbinder through createUnbinder,
    // which this class overrides to return its own InnerUnbinder.
    InnerUnbinder<MonsterRadar> unbinder = (InnerUnbinder) super.bindViews(finder, target, source);

    View view;
    target.mapPreviewBox = finder.findRequiredView(source, R.id.location_map_preview_box, "field 'mapPreviewBox'");

    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");

    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");

    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

    target.locationPermissionBox = finder.findRequiredView(source, R.id.location_permission_box, "field 'locationPermissionBox'");

    // This button has no field on the activity, so the unbinder keeps the only reference used to
    // detach its listener.
    view = finder.findRequiredView(source, R.id.ask_for_location_btn, "method 'askForLocationPermission'");
    unbinder.askLocationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no argument, so the clicked view is not passed on.
        target.askForLocationPermission();
      }
    });

    return unbinder;
  }

  @Override
  protected InnerUnbinder<MonsterRadar> createUnbinder(MonsterRadar target) {
    // Returns the subtype that holds askLocationButtonView.
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.parse.gochat.activities.MonsterRadar> extends MainActivity$$ViewBinder.InnerUnbinder<T> {
    View askLocationButtonView;

    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override
    protected void clearViews(T target) {
      // The parent's fields are cleared first, then this class's own.
      super.clearViews(target);
      target.mapPreviewBox = null;
      target.tabLayout = null;
      target.viewPager = null;
      target.toolbar = null;
      target.locationPermissionBox = null;
      askLocationButtonView.setOnClickListener(null);
    }
  }
}
