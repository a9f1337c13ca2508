/*
 * Connects the seven view fields of an OtherMessageTextViewHolder to views found by id under the
 * given source, and returns an Unbinder that nulls them again. Each lookup uses findRequiredView,
 * so a layout lacking any of these ids fails during bind. castView converts each view to the
 * field's type, except playerInfo, which is a plain View. The InnerUnbinder owns the target
 * reference until unbind runs.
 */
package com.parse.gochat.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class OtherMessageTextViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.OtherMessageTextViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups so that it refers to the same target whose fields are set below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'messageText'"), R.id.messageText, "field 'messageText'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.distance = finder.castView(finder.findRequiredView(source, R.id.distance, "field 'distance'"), R.id.distance, "field 'distance'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    target.background = finder.castView(finder.findRequiredView(source, R.id.background, "field 'background'"), R.id.background, "field 'background'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Keeps the target only until unbind runs. Its null state is what makes a repeated unbind
   * detectable.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.adapters.viewHolders.OtherMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding twice throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);

      this.target = null;
    }

    /**
     * Must list exactly the fields that bind assigns, so that unbind leaves no view reachable from
     * the holder.
     */
    protected void clearViews(T target) {
      target.messageText = null;
      target.username = null;
      target.playerInfo = null;
      target.date = null;
      target.distance = null;
      target.teamIcon = null;
      target.background = null;
    }
  }
}
