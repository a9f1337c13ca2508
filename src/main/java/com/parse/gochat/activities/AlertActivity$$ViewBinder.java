/*
 * Wires AlertActivity's views and click handlers by resource id: bindViews looks up each required
 * view, casts two into the activity's fields and attaches debounced click listeners to the other
 * two, then returns an unbinder that keeps the clickable views. Calling unbind nulls the fields
 * and detaches both listeners, and a second call throws.
 */
package com.parse.gochat.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class AlertActivity$$ViewBinder<T extends AlertActivity> implements ViewBinder
{
  public Unbinder bindViews(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.alert_message, "field 'alertMessage'");
    target.alertMessage = finder.castView(view, R.id.alert_message, "field 'alertMessage'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    // The activity has no field for this button, so the unbinder keeps it because releaseViews
    // needs it to remove the listener.
    view = finder.findRequiredView(source, R.id.lets_go, "method 'continueAnyway'");
    unbinder.continueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed on, so continueAnyway receives the button here rather than
        // null.
        target.continueAnyway(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.share_app, "method 'shareApp'");
    unbinder.shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareApp();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // Unchecked cast: a target that is not an AlertActivity fails here with ClassCastException.
    return bindViews(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends AlertActivity> implements Unbinder {
    private T target;

    View continueButton;

    View shareButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Clearing the target after releasing is what the null check above uses to detect a repeated
      // unbind.
      target = null;
    }

    protected void releaseViews(T target) {
      target.alertMessage = null;
      target.loading = null;
      continueButton.setOnClickListener(null);
      shareButton.setOnClickListener(null);
    }
  }
}
