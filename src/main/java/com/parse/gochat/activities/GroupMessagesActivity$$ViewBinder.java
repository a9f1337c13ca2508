/*
 * Finds GroupMessagesActivity's message list, send box and toolbar by resource id and stores them
 * in the activity's fields. It returns an unbinder that nulls those same three fields. No
 * listeners are attached, so the unbinder keeps no views of its own. Every lookup is required, so
 * a layout missing one of the ids fails when binding.
 */
package com.parse.gochat.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class GroupMessagesActivity$$ViewBinder<T extends GroupMessagesActivity> implements ViewBinder
{
  public Unbinder bindViews(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.group_chat_messages, "field 'groupChatMessages'");
    target.groupChatMessages = finder.castView(view, R.id.group_chat_messages, "field 'groupChatMessages'");
    view = finder.findRequiredView(source, R.id.chat_send_box, "field 'chatSendBox'");
    // The field is a plain View, so no cast is needed.
    target.chatSendBox = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    // Unchecked cast: a target of another type fails here with ClassCastException.
    return bindViews(finder, (T) target, source);
  }

  protected static class InnerUnbinder<T extends GroupMessagesActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because the target is cleared after the first release.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.groupChatMessages = null;
      target.chatSendBox = null;
      target.toolbar = null;
    }
  }
}
