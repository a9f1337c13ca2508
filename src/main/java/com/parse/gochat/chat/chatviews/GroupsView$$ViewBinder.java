/*
 * Binds GroupsView's three view fields by resource ID and routes clicks on the create/join icon to
 * createOrJoinGroup through a debouncing listener. bind looks up each required view in source,
 * casts it to the field's type and returns an InnerUnbinder. unbind nulls the fields and clears
 * the click listener exactly once. A second call throws IllegalStateException because target is
 * already null.
 */
package com.parse.gochat.chat.chatviews;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class GroupsView$$ViewBinder<T extends com.parse.gochat.chat.chatviews.GroupsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    target.groupCreateJoinText = finder.castView(finder.findRequiredView(source, R.id.group_create_join_text, "field 'groupCreateJoinText'"), R.id.group_create_join_text, "field 'groupCreateJoinText'");
    View view;
    view = finder.findRequiredView(source, R.id.group_create_join_icon, "field 'group_create_join_icon' and method 'createOrJoinGroup'");
    target.group_create_join_icon = finder.castView(view, R.id.group_create_join_icon, "field 'group_create_join_icon'");
    // Kept so that unbindViews can still remove the click listener after the target's field has
    // been cleared.
    unbinder.view2131689668 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createOrJoinGroup();
      }
    });
    target.groupsRecyclerView = finder.castView(finder.findRequiredView(source, R.id.groups_list, "field 'groupsRecyclerView'"), R.id.groups_list, "field 'groupsRecyclerView'");
    return unbinder;
  }

  /**
   * Overridable factory. bind stores the icon view in whatever unbinder this returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends com.parse.gochat.chat.chatviews.GroupsView> implements Unbinder {
    private T target;

    View view2131689668;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    protected void unbindViews(T target) {
      target.groupCreateJoinText = null;
      view2131689668.setOnClickListener(null);
      target.group_create_join_icon = null;
      target.groupsRecyclerView = null;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);
      target = null;
    }
  }
}
