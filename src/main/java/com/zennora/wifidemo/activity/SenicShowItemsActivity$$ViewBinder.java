/*
 * Binds the map view from the layout onto the activity's map field and returns an unbinder that
 * clears it later. bind looks up the required view by id, casts it and stores it on the target.
 * The returned InnerUnbinder keeps the target until unbind nulls the field; after that, a second
 * unbind throws.
 */
package com.zennora.wifidemo.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baidu.mapapi.map.MapView;
import com.zennora.wifidemo.R;

public class SenicShowItemsActivity$$ViewBinder<T extends SenicShowItemsActivity>
    implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.senic_show_items_map, "field 'senicShowItemsMap'");
    target.senicShowItemsMap = finder.castView(view, R.id.senic_show_items_map, "field 'senicShowItemsMap'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply an unbinder that also clears its own fields, since
   * unbind(T) is overridable.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SenicShowItemsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.senicShowItemsMap = null;
    }
  }
}
