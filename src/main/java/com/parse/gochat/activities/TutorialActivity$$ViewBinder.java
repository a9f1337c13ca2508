/*
 * Binds the registration screen's views and click handlers onto a TutorialActivity, and returns an
 * object that can undo them. bind hands off to bindViews. bindViews gets its unbinder from the
 * overridable createUnbinder, looks up each required view by id, casts it where the field type
 * needs it, and wires the Next and Log-in clicks to the activity's handlers. The unbinder keeps
 * those two clickable views so unbind can detach their listeners before nulling every field, and
 * it can run only once.
 */
package com.parse.gochat.activities;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

/**
 * The type parameter named TutorialActivity shadows the activity class: inside this binder it
 * means the real activity or any subclass of it.
 */
public class TutorialActivity$$ViewBinder<TutorialActivity extends com.parse.gochat.activities.TutorialActivity> implements ViewBinder<TutorialActivity> {
  @Override
  public Unbinder bind(final Finder finder, final TutorialActivity target, Object source) {
    return bindViews(finder, target, source);
  }

  /**
   * Kept separate from bind so a subclass binder could call it through super and add its own views
   * to the same unbinder.
   */
  public Unbinder bindViews(Finder finder, final TutorialActivity target, Object source) {
    // Created through the factory so a subclass's override decides which unbinder type is
    // returned.
    InnerUnbinder<TutorialActivity> unbinder = createUnbinder(target);

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, and castView
    // fails naming the field if the view is not a TextInputEditText.
    view = finder.findRequiredView(source, R.id.username_register, "field 'usernameEdit'");
    target.usernameEdit = finder.castView(view, R.id.username_register, "field 'usernameEdit'");

    view = finder.findRequiredView(source, R.id.username_register_email, "field 'userEmailEdit'");
    target.userEmailEdit = finder.castView(view, R.id.username_register_email, "field 'userEmailEdit'");

    view = finder.findRequiredView(source, R.id.username_register_password, "field 'userPasswordEdit'");
    target.userPasswordEdit = finder.castView(view, R.id.username_register_password, "field 'userPasswordEdit'");

    // nickname, email, password and logo are plain View fields, so no cast is needed.
    target.nickname = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");

    target.email = finder.findRequiredView(source, R.id.email, "field 'email'");

    target.password = finder.findRequiredView(source, R.id.password, "field 'password'");

    view = finder.findRequiredView(source, R.id.welcome_message, "field 'welcome_message'");
    target.welcome_message = finder.castView(view, R.id.welcome_message, "field 'welcome_message'");

    target.logo = finder.findRequiredView(source, R.id.logo, "field 'logo'");

    view = finder.findRequiredView(source, R.id.teamSpinner, "field 'teamSpinner'");
    // The cast lets the activity use the spinner's adapter and selection methods on this field.
    target.teamSpinner = finder.castView(view, R.id.teamSpinner, "field 'teamSpinner'");

    view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = view;
    // Kept on the unbinder so its listener can be removed later without relying on the activity
    // field.
    unbinder.nextButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and forwards the clicked view to
    // onNextClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });

    target.loading = finder.findRequiredView(source, R.id.loading, "field 'loading'");

    // One lookup serves both the log_in field and its onLoginClick handler.
    view = finder.findRequiredView(source, R.id.log_in, "field 'log_in' and method 'onLoginClick'");
    target.log_in = view;
    unbinder.logInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });

    // The caller keeps this to undo every binding made above.
    return unbinder;
  }

  protected InnerUnbinder<TutorialActivity> createUnbinder(TutorialActivity target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the activity and the two clickable views until unbind clears them.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.activities.TutorialActivity> implements Unbinder {
    private T target;

    View nextButtonView;

    View logInView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so clearing happens only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      // Releases the unbinder's reference to the activity and marks the bindings as cleared.
      target = null;
    }

    /**
     * The stored views are used without null checks, so bindViews must have completed before this
     * runs.
     */
    protected void clearViews(T target) {
      target.usernameEdit = null;
      target.userEmailEdit = null;
      target.userPasswordEdit = null;
      target.nickname = null;
      target.email = null;
      target.password = null;
      target.welcome_message = null;
      target.logo = null;
      target.teamSpinner = null;
      nextButtonView.setOnClickListener(null);
      target.nextButton = null;
      target.loading = null;
      logInView.setOnClickListener(null);
      target.log_in = null;
    }
  }
}
