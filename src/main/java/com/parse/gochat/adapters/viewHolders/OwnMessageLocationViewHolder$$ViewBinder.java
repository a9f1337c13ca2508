/*
 * Connects six view fields of an OwnMessageLocationViewHolder to views found by id under the
 * source, and returns an Unbinder for clearing them. findRequiredView fails when an id is absent
 * from the layout, and castView converts each view except playerInfo to its field type. The
 * InnerUnbinder keeps the target until its single permitted unbind call.
 */
package com.parse.gochat.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class OwnMessageLocationViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.OwnMessageLocationViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is built first and holds the same target that the following lines fill.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.mapImage = finder.castView(finder.findRequiredView(source, R.id.map_image, "field 'mapImage'"), R.id.map_image, "field 'mapImage'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    target.message = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'message'"), R.id.messageText, "field 'message'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Stores the target so unbind can clear its fields, and sets it to null afterwards.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.adapters.viewHolders.OwnMessageLocationViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // After the first unbind the target is null, so a repeated call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);

      this.target = null;
    }

    /**
     * Clears the same six fields that bind sets. Both lists must change together.
     */
    protected void clearViews(T target) {
      target.date = null;
      target.username = null;
      target.playerInfo = null;
      target.mapImage = null;
      target.teamIcon = null;
      target.message = null;
    }
  }
}
