/*
 * Connects a SettingsActivity to the views of its layout and later disconnects it. bind looks up
 * each required view through the Finder, casts it into the matching field of the activity, and
 * attaches listeners that forward check changes and clicks to the activity's handler methods.
 * Every view that received a listener is also kept in an InnerUnbinder. The returned unbinder is
 * meant to be unbound once: clearBindings then removes those listeners and nulls the activity's
 * view fields, and a second unbind throws.
 */
package com.parse.gochat.activities;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

/**
 * Implements the ButterKnife ViewBinder contract for SettingsActivity and any subclass of it, so
 * one binder serves both.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each listener-bearing view can be recorded on it as soon as
    // it is found; createUnbinder lets a subclass supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws with a message containing the given description when the id is
    // absent from source, so a layout lacking any of these ids makes binding fail at once rather
    // than leaving a null field.
    view = finder.findRequiredView(source, R.id.notifications_main_switch, "field 'notificationsMain' and method 'onNotificationsMainChanged'");
    target.notificationsMain = finder.castView(view, R.id.notifications_main_switch, "field 'notificationsMain'");
    unbinder.mainSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // castParam converts the CompoundButton the listener receives into the SwitchCompat type
          // the handler declares; the boolean argument is not forwarded, so the handler reads the
          // state back from the switch.
          target.onNotificationsMainChanged(finder.castParam(p0, "onCheckedChanged", 0, "onNotificationsMainChanged", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_stops_switch, "field 'notificationsStops' and method 'onNotificationsStopsChanged'");
    target.notificationsStops = finder.castView(view, R.id.notifications_stops_switch, "field 'notificationsStops'");
    unbinder.stopsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onNotificationsStopsChanged(finder.castParam(p0, "onCheckedChanged", 0, "onNotificationsStopsChanged", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_gyms_switch, "field 'notificationsGyms' and method 'onNotificationsGymsChanged'");
    target.notificationsGyms = finder.castView(view, R.id.notifications_gyms_switch, "field 'notificationsGyms'");
    unbinder.gymsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onNotificationsGymsChanged(finder.castParam(p0, "onCheckedChanged", 0, "onNotificationsGymsChanged", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_rare_switch, "field 'notificationsRare' and method 'onNotificationsRareChanged'");
    target.notificationsRare = finder.castView(view, R.id.notifications_rare_switch, "field 'notificationsRare'");
    unbinder.rareSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onNotificationsRareChanged(finder.castParam(p0, "onCheckedChanged", 0, "onNotificationsRareChanged", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.chathead_switch, "field 'chatHeadSwitch' and method 'onChatHeadSwitchChanged'");
    target.chatHeadSwitch = finder.castView(view, R.id.chathead_switch, "field 'chatHeadSwitch'");
    unbinder.chatHeadSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onChatHeadSwitchChanged(finder.castParam(p0, "onCheckedChanged", 0, "onChatHeadSwitchChanged", 0));
        }
      });
    // The seek bar, radius text and spinner get a field but no listener here, so the unbinder
    // keeps no reference to them and only nulls their fields.
    target.radiusSeekbar = finder.castView(finder.findRequiredView(source, R.id.radius_seekbar, "field 'radiusSeekbar'"), R.id.radius_seekbar, "field 'radiusSeekbar'");
    target.radiusText = finder.castView(finder.findRequiredView(source, R.id.radius_text, "field 'radiusText'"), R.id.radius_text, "field 'radiusText'");
    target.teamSpinner = finder.castView(finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'"), R.id.teamSpinner, "field 'teamSpinner'");
    view = finder.findRequiredView(source, R.id.version, "field 'versionTextView' and method 'onVersionClick'");
    target.versionTextView = finder.castView(view, R.id.version, "field 'versionTextView'");
    unbinder.versionView = view;
    // DebouncingOnClickListener calls doClick but ignores further clicks arriving in quick
    // succession, so rapid repeat taps are not all delivered to onVersionClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onVersionClick();
        }
      });
    target.versionBuildView = finder.castView(finder.findRequiredView(source, R.id.build, "field 'versionBuildView'"), R.id.build, "field 'versionBuildView'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.log_out, "field 'logOut' and method 'onSignoutClick'");
    // logOut is declared as a plain View, so the found view is assigned without castView; the
    // click handler receives the clicked view itself.
    target.logOut = view;
    unbinder.logOutView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onSignoutClick(p0);
        }
      });
    // The clickable row containers have no field on the activity; the unbinder holds them solely
    // so their click listeners can be removed later.
    view = finder.findRequiredView(source, R.id.enable_chathead_box, "method 'onChatHeadSwitchBoxClicked'");
    unbinder.chatHeadBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onChatHeadSwitchBoxClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_main_box, "method 'onNotificationMainClicked'");
    unbinder.mainBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNotificationMainClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_stops_box, "method 'onNotificationStopsClicked'");
    unbinder.stopsBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNotificationStopsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_gyms_box, "method 'onNotificationGymsClicked'");
    unbinder.gymsBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNotificationGymsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.notifications_rare_box, "method 'onNotificationRareClicked'");
    unbinder.rareBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onNotificationRareClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.username_box, "method 'onUsernameClicked'");
    unbinder.usernameBoxView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onUsernameClicked();
        }
      });
    // The caller must keep this unbinder and call unbind once when the activity's views are no
    // longer in use.
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target plus every view that got a listener, because clearBindings needs the views
   * themselves to detach listeners, including rows the activity has no field for.
   */
  protected static class InnerUnbinder<T extends SettingsActivity> implements Unbinder {
    /**
     * Non-null until unbind runs; unbind uses null here to detect a repeated call.
     */
    private T target;

    View mainSwitchView;

    View stopsSwitchView;

    View gymsSwitchView;

    View rareSwitchView;

    View chatHeadSwitchView;

    View versionView;

    View logOutView;

    View chatHeadBoxView;

    View mainBoxView;

    View stopsBoxView;

    View gymsBoxView;

    View rareBoxView;

    View usernameBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Detaches each listener through the views stored at bind time, not through the target's
     * fields, then nulls the matching field; it relies on bind having completed so that every
     * stored view is set.
     */
    protected void clearBindings(T target) {
      ((CompoundButton) mainSwitchView).setOnCheckedChangeListener(null);

      target.notificationsMain = null;

      ((CompoundButton) stopsSwitchView).setOnCheckedChangeListener(null);

      target.notificationsStops = null;

      ((CompoundButton) gymsSwitchView).setOnCheckedChangeListener(null);

      target.notificationsGyms = null;

      ((CompoundButton) rareSwitchView).setOnCheckedChangeListener(null);

      target.notificationsRare = null;

      ((CompoundButton) chatHeadSwitchView).setOnCheckedChangeListener(null);

      target.chatHeadSwitch = null;
      target.radiusSeekbar = null;
      target.radiusText = null;
      target.teamSpinner = null;
      versionView.setOnClickListener(null);
      target.versionTextView = null;
      target.versionBuildView = null;
      target.username = null;
      logOutView.setOnClickListener(null);
      target.logOut = null;
      chatHeadBoxView.setOnClickListener(null);

      mainBoxView.setOnClickListener(null);

      stopsBoxView.setOnClickListener(null);

      gymsBoxView.setOnClickListener(null);

      rareBoxView.setOnClickListener(null);

      usernameBoxView.setOnClickListener(null);

    }

    @Override
    public final void unbind() {
      // A second unbind throws IllegalStateException instead of touching the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(target);
      // Releasing the target drops this unbinder's reference to the activity and marks the
      // bindings as cleared.
      target = null;
    }
  }
}
