/*
 * Binds SexActivity's views. bind looks up two check-mark image views and two tappable areas in
 * the given source and stores the images in the activity's fields. It also sends taps on both
 * areas to the activity's onClick through debouncing listeners. The returned InnerUnbinder keeps
 * the two area views, so that unbind can remove their listeners and null the image fields.
 * findRequiredView throws when an id is missing, and the quoted field or method name appears in
 * the error message.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class SexActivity$$ViewBinder<T extends SexActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.setting_sex_man_choose, "field 'settingSexManChoose'");
    target.settingSexManChoose = finder.castView(view, R.id.setting_sex_man_choose, "field 'settingSexManChoose'");
    view = finder.findRequiredView(source, R.id.setting_sex_woman_choose, "field 'settingSexWomanChoose'");
    target.settingSexWomanChoose = finder.castView(view, R.id.setting_sex_woman_choose, "field 'settingSexWomanChoose'");
    view = finder.findRequiredView(source, R.id.setting_sex_man_area, "method 'onClick'");
    unbinder.manAreaView = view;
    // The debouncing listener ignores a tap that comes in before the previous one has been
    // handled, so a quick double tap does not send saveSex twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_sex_woman_area, "method 'onClick'");
    unbinder.womanAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target until unbind runs; a second call to unbind finds the target null and throws
   * IllegalStateException.
   */
  protected static class InnerUnbinder<T extends SexActivity> implements Unbinder {
    private T target;

    View manAreaView;

    View womanAreaView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Subclasses can override this hook; it relies on bind having set both area views.
     */
    protected void unbind(T target) {
      target.settingSexManChoose = null;
      target.settingSexWomanChoose = null;

      manAreaView.setOnClickListener(null);

      womanAreaView.setOnClickListener(null);
    }
  }
}
