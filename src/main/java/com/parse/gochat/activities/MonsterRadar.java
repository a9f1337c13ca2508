/*
 * Adds a location-permission screen on top of MainActivity, with a toolbar, tab layout, chat view
 * pager, map preview and a permission box whose button asks for fine location through a
 * PermissionChecker created in onCreate.
 */
package com.parse.gochat.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.parse.gochat.R;
import com.parse.gochat.chat.ChatViewPagerView;
import com.parse.gochat.utils.PermissionChecker;

public class MonsterRadar extends MainActivity {

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.location_map_preview_box) View mapPreviewBox;
  @BindView(R.id.location_permission_box) View locationPermissionBox;
  @BindView(R.id.tabs) TabLayout tabLayout;
  @BindView(R.id.viewpager) ChatViewPagerView viewPager;

  private PermissionChecker permissionChecker;

  // Requests the fine location permission
  @Override
  @OnClick(R.id.ask_for_location_btn)
  protected void askForLocationPermission() {
    // Uses this class's own PermissionChecker, which only exists after onCreate has run.
    permissionChecker.requestLocationPermission(this, PermissionChecker.LOCATION_PERMISSION_REQUEST_CODE,
            "android.permission.ACCESS_FINE_LOCATION", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This screen's layout is set after the parent's onCreate, and binding has to follow
    // setContentView or the view lookups fail.
    setContentView(R.layout.monster_radar);
    ButterKnife.bind(this);
    permissionChecker = new PermissionChecker(this);
  }

}
