/*
 * Fills HeatMessageTextViewHolder's three view fields. bind looks up each required view by ID in
 * the source, casts it into the field, and returns an unbinder. The unbinder nulls those fields
 * and throws if it is called a second time.
 */
package com.parse.gochat.adapters.viewHolders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class HeatMessageTextViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.HeatMessageTextViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.message_text, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.message_text, "field 'messageText'");
    // The resource ID keeps the spelling "desciption"; only the field name is spelled
    // "description".
    view = finder.findRequiredView(source, R.id.desciption, "field 'description'");
    target.description = finder.castView(view, R.id.desciption, "field 'description'");
    // The map loading overlay goes into loadingLayout, which the holder hides once its map is
    // ready.
    view = finder.findRequiredView(source, R.id.map_loading_layout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.map_loading_layout, "field 'loadingLayout'");
    return unbinder;
  }

  /**
   * Simplest unbinder that just clears the views.  Can be overridden for other types.
   */
  protected static class InnerUnbinder<T extends HeatMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void clearViews(T target) {
      target.messageText = null;
      target.description = null;
      target.loadingLayout = null;
    }

    @Override
    public final void unbind() {
      // target is cleared on the first call, so this check turns a repeated unbind into an
      // exception.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }
}
