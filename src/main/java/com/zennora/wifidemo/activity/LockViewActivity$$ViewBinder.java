/*
 * Wires the six lock-screen views of a LockViewActivity to its fields and later clears them. bind
 * looks up each view by resource id in the source, casts it to the field's type and assigns it. It
 * then returns an unbinder that holds the target. Calling unbind on that unbinder nulls all six
 * fields and drops the target.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.viewpage.VerticalViewPager;

public class LockViewActivity$$ViewBinder<T extends LockViewActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws with the quoted field description when the id is absent from source,
    // so all six ids must exist in the inflated layout before bind runs.
    view = finder.findRequiredView(source, R.id.lock_view_time, "field 'lockViewTime'");
    target.lockViewTime = finder.castView(view, R.id.lock_view_time, "field 'lockViewTime'");
    view = finder.findRequiredView(source, R.id.lock_view_month_day, "field 'lockViewMonthDay'");
    target.lockViewMonthDay = finder.castView(view, R.id.lock_view_month_day, "field 'lockViewMonthDay'");
    view = finder.findRequiredView(source, R.id.lock_view_week, "field 'lockViewWeek'");
    target.lockViewWeek = finder.castView(view, R.id.lock_view_week, "field 'lockViewWeek'");
    view = finder.findRequiredView(source, R.id.lockviewpager, "field 'lockviewpager'");
    target.lockviewpager = finder.castView(view, R.id.lockviewpager, "field 'lockviewpager'");
    // The FxView id feeds the mLockView field, and the error text names the field rather than the
    // id.
    view = finder.findRequiredView(source, R.id.FxView, "field 'mLockView'");
    target.mLockView = finder.castView(view, R.id.FxView, "field 'mLockView'");
    view = finder.findRequiredView(source, R.id.lock_view_mask, "field 'lockViewMask'");
    target.lockViewMask = finder.castView(view, R.id.lock_view_mask, "field 'lockViewMask'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends LockViewActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Nulling target after the first unbind makes it one-shot: a second call finds null and
      // throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.lockViewTime = null;
      target.lockViewMonthDay = null;
      target.lockViewWeek = null;
      target.lockviewpager = null;
      target.mLockView = null;
      target.lockViewMask = null;
    }
  }
}
