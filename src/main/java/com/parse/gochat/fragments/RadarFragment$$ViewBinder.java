/*
 * Connects the toolbar view to a RadarFragment and later releases it. bind looks up R.id.toolbar
 * in the source as an optional view, so a layout without that id leaves the field null instead of
 * failing. It then returns an unbinder that holds the target. The unbinder's unbind nulls the
 * field and then its own target reference. A repeated unbind therefore throws
 * IllegalStateException.
 */
package com.parse.gochat.fragments;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.parse.gochat.R;

public class RadarFragment$$ViewBinder<T extends com.parse.gochat.fragments.RadarFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.parse.gochat.fragments.RadarFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.toolbar = null;
    }
  }
}
