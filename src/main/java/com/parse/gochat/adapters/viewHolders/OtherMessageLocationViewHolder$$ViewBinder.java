/*
 * Connects each view field of an OtherMessageLocationViewHolder to the view with the matching id
 * under the given source, and returns an Unbinder that can later null those same fields. bind
 * looks up every id with findRequiredView, which fails when the layout lacks that id. castView
 * then converts the view to the field's declared type. The returned InnerUnbinder keeps the target
 * until unbind is called, and it can be used only once.
 */
package com.parse.gochat.adapters.viewHolders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class OtherMessageLocationViewHolder$$ViewBinder<T extends com.parse.gochat.adapters.viewHolders.OtherMessageLocationViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, so it holds the target whose fields are assigned
    // below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.username = finder.castView(finder.findRequiredView(source, R.id.username, "field 'username'"), R.id.username, "field 'username'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    target.distance = finder.castView(finder.findRequiredView(source, R.id.distance, "field 'distance'"), R.id.distance, "field 'distance'");
    // playerInfo is declared as a plain View, so the found view is assigned without a castView
    // conversion.
    target.playerInfo = finder.findRequiredView(source, R.id.playerInfo, "field 'playerInfo'");
    target.mapImage = finder.castView(finder.findRequiredView(source, R.id.map_image, "field 'mapImage'"), R.id.map_image, "field 'mapImage'");
    target.teamIcon = finder.castView(finder.findRequiredView(source, R.id.teamIcon, "field 'teamIcon'"), R.id.teamIcon, "field 'teamIcon'");
    target.message = finder.castView(finder.findRequiredView(source, R.id.messageText, "field 'message'"), R.id.messageText, "field 'message'");
    target.background = finder.castView(finder.findRequiredView(source, R.id.background, "field 'background'"), R.id.background, "field 'background'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound holder so that unbind knows which fields to clear. A null target marks
   * bindings that are already cleared.
   */
  protected static class InnerUnbinder<T extends com.parse.gochat.adapters.viewHolders.OtherMessageLocationViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call fails here rather than clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);

      this.target = null;
    }

    /**
     * Nulls the same eight fields that bind assigns. A field added to bind must also be cleared
     * here, or the holder keeps a reference to that view.
     */
    protected void clearViews(T target) {
      target.username = null;
      target.date = null;
      target.distance = null;
      target.playerInfo = null;
      target.mapImage = null;
      target.teamIcon = null;
      target.message = null;
      target.background = null;
    }
  }
}
