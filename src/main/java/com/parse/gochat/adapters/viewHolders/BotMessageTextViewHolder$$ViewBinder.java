/*
 * Fills BotMessageTextViewHolder's three view fields. bind looks up each required view by ID in
 * the source, casts it and assigns it to the matching field, then returns an unbinder. The
 * unbinder later sets those same fields back to null and may be used only once.
 */
package com.parse.gochat.adapters.viewHolders;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class BotMessageTextViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.BotMessageTextViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.messageText, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.messageText, "field 'messageText'");
    // The resource ID is spelled "desciption" while the field is "description"; the lookup and the
    // cast must both use the resource spelling.
    view = finder.findRequiredView(source, R.id.desciption, "field 'description'");
    target.description = finder.castView(view, R.id.desciption, "field 'description'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    return unbinder;
  }

  /**
   * Simplest unbinder that just clears the views.  Can be overridden for other types.
   */
  protected static class InnerUnbinder<T extends BotMessageTextViewHolder> implements Unbinder {
    /**
     * Set to null after the first unbind, which makes any second call throw instead of clearing
     * again.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void clearViews(T target) {
      target.messageText = null;
      target.description = null;
      target.webView = null;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }
  }

  /**
   * Subclasses can override this to return an unbinder whose clearViews does more.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }
}
