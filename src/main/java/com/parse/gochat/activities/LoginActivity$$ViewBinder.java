/*
 * Binds the login screen's layout views and click handlers onto a LoginActivity, and returns an
 * object that can undo those bindings. bind hands off to bindViews. bindViews gets its unbinder
 * from the overridable createUnbinder, looks up each required view by id, and stores it in the
 * activity's fields, casting where the field type needs it. It also attaches click listeners that
 * call the activity's handler methods. The unbinder keeps its own references to the four clickable
 * views, so unbind can detach their listeners before nulling every field, and it can run only
 * once.
 */
package com.parse.gochat.activities;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

/**
 * The type parameter named LoginActivity shadows the activity class: inside this binder it means
 * the real activity or any subclass of it.
 */
public class LoginActivity$$ViewBinder<LoginActivity extends com.parse.gochat.activities.LoginActivity> implements ViewBinder<LoginActivity> {
  @Override
  public Unbinder bind(final Finder finder, final LoginActivity target, Object source) {
    return bindViews(finder, target, source);
  }

  /**
   * Kept separate from bind so a subclass binder can call it through super and then add its own
   * views to the same unbinder, as MonsterRadar's binder does with its parent binder.
   */
  public Unbinder bindViews(Finder finder, final LoginActivity target, Object source) {
    // Obtained through the overridable factory so that a subclass binder gets its own unbinder
    // subtype back from this call.
    InnerUnbinder<LoginActivity> unbinder = createUnbinder(target);

    View view;
    // findRequiredView fails with the quoted description in its error if the layout has no view
    // with this id; one lookup serves both the field and the click handler.
    view = finder.findRequiredView(source, R.id.password_reset, "field 'passwordReset' and method 'promptPasswordReset'");
    // castView converts the found View to the field's declared type and names the field in the
    // error if the cast does not fit.
    target.passwordReset = finder.castView(view, R.id.password_reset, "field 'passwordReset'");
    // Also kept on the unbinder, so the listener can be detached later without relying on the
    // activity field.
    unbinder.passwordResetView = view;
    // DebouncingOnClickListener drops rapid repeat clicks and calls doClick, which forwards the
    // clicked view to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.promptPasswordReset(p0);
      }
    });

    view = finder.findRequiredView(source, R.id.username_register, "field 'usernameEdit'");
    target.usernameEdit = finder.castView(view, R.id.username_register, "field 'usernameEdit'");

    view = finder.findRequiredView(source, R.id.username_register_email, "field 'userEmailEdit'");
    target.userEmailEdit = finder.castView(view, R.id.username_register_email, "field 'userEmailEdit'");

    view = finder.findRequiredView(source, R.id.username_register_password, "field 'userPasswordEdit'");
    target.userPasswordEdit = finder.castView(view, R.id.username_register_password, "field 'userPasswordEdit'");

    // email and password are declared as plain View fields, so they are stored without a cast.
    target.email = finder.findRequiredView(source, R.id.email, "field 'email'");

    target.password = finder.findRequiredView(source, R.id.password, "field 'password'");

    view = finder.findRequiredView(source, R.id.welcome_message_login, "field 'welcome_message_login'");
    target.welcome_message_login = finder.castView(view, R.id.welcome_message_login, "field 'welcome_message_login'");

    target.logo = finder.findRequiredView(source, R.id.logo, "field 'logo'");

    view = finder.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClick'");
    // nextButton is declared as View, so the found view is assigned directly.
    target.nextButton = view;
    unbinder.nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick(p0);
      }
    });

    view = finder.findRequiredView(source, R.id.next_google, "field 'googleNextButton' and method 'onGoogleNextClick'");
    target.googleNextButton = view;
    unbinder.googleNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoogleNextClick(p0);
      }
    });

    target.loading = finder.findRequiredView(source, R.id.loading, "field 'loading'");

    view = finder.findRequiredView(source, R.id.sign_up, "field 'sign_up' and method 'onSignupClick'");
    target.sign_up = view;
    unbinder.signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignupClick(p0);
      }
    });

    // The caller keeps this to undo every binding made above.
    return unbinder;
  }

  protected InnerUnbinder<LoginActivity> createUnbinder(LoginActivity target) {
    return new InnerUnbinder(target);
  }

  /**
   * Holds the activity and the clickable views until unbind clears them.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.activities.LoginActivity> implements Unbinder {
    private T target;

    View nextButtonView;

    View googleNextView;

    View signUpView;

    View passwordResetView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so bindings can be cleared only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      // Releases the unbinder's reference to the activity and marks the bindings as cleared.
      target = null;
    }

    /**
     * Protected so a subclass unbinder can clear its own fields after calling this. The stored
     * views are used without null checks, so bindViews must have completed first.
     */
    protected void clearViews(T target) {
      passwordResetView.setOnClickListener(null);
      target.passwordReset = null;
      target.usernameEdit = null;
      target.userEmailEdit = null;
      target.userPasswordEdit = null;
      target.email = null;
      target.password = null;
      target.welcome_message_login = null;
      target.logo = null;
      nextButtonView.setOnClickListener(null);
      target.nextButton = null;
      googleNextView.setOnClickListener(null);
      target.googleNextButton = null;
      target.loading = null;
      signUpView.setOnClickListener(null);
      target.sign_up = null;
    }
  }
}
