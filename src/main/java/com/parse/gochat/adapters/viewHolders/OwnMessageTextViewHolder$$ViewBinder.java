/*
 * Connects five view fields of an OwnMessageTextViewHolder to views found by id under the source,
 * and returns an Unbinder that can null them once. Missing ids make findRequiredView fail, and
 * castView converts every view except playerInfo.
 */
package com.parse.gochat.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class OwnMessageTextViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.OwnMessageTextViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // Created before the lookups so that it holds the target being filled.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.messageText = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'messageText'"), R.id.messageText, "field 'messageText'");
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind, and null afterwards.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.adapters.viewHolders.OwnMessageTextViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Prevents a second unbind on bindings that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);

      this.target = null;
    }

    /**
     * Nulls the same five fields that bind sets, so both lists must be kept in step.
     */
    protected void clearViews(T target) {
      target.messageText = null;
      target.playerInfo = null;
      target.date = null;
      target.username = null;
      target.teamIcon = null;
    }
  }
}
