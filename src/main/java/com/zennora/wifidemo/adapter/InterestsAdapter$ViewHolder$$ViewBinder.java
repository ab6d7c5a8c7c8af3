/*
 * Connects the two annotated fields of InterestsAdapter.ViewHolder to views in a row layout and
 * clears them again. bind looks each view up by id with findRequiredView, casts it to the field's
 * type and stores it, then returns an InnerUnbinder holding the target. Its unbind nulls both
 * fields and may run once; a second call throws IllegalStateException.
 */
package com.zennora.wifidemo.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class InterestsAdapter$ViewHolder$$ViewBinder<T extends InterestsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name only describes the field in the error ButterKnife raises if the id is
    // absent or the cast fails.
    view = finder.findRequiredView(source, R.id.interest_view, "field 'interestView'");
    target.interestView = (LinearLayout) finder.castView(view, R.id.interest_view, "field 'interestView'");
    view = finder.findRequiredView(source, R.id.interest_text, "field 'interestText'");
    target.interestText = (TextView) finder.castView(view, R.id.interest_text, "field 'interestText'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return an unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends InterestsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.interestView = null;
      target.interestText = null;
    }
  }
}
