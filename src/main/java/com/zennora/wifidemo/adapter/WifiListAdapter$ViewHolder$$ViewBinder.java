/*
 * Implements the ButterKnife ViewBinder for WifiListAdapter.ViewHolder. bind looks up the three
 * required cell text views in the source and assigns them to the holder's fields. It returns an
 * unbinder that later sets those fields back to null. findRequiredView fails when an id is absent
 * and names the field in its message. Unbinding works only once: the target reference is cleared
 * afterwards, so a second unbind throws IllegalStateException.
 */
package com.zennora.wifidemo.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class WifiListAdapter$ViewHolder$$ViewBinder<T extends WifiListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.wifi_cell_ssid, "field 'wifiCellSsid'");
    target.wifiCellSsid = finder.castView(view, R.id.wifi_cell_ssid, "field 'wifiCellSsid'");
    view = finder.findRequiredView(source, R.id.wifi_cell_provider, "field 'wifiCellProvider'");
    target.wifiCellProvider = finder.castView(view, R.id.wifi_cell_provider, "field 'wifiCellProvider'");
    view = finder.findRequiredView(source, R.id.wifi_cell_distance, "field 'wifiCellDistance'");
    target.wifiCellDistance = finder.castView(view, R.id.wifi_cell_distance, "field 'wifiCellDistance'");
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can return its own InnerUnbinder that clears further
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends WifiListAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls each bound field so the holder no longer references the row's views.
     */
    protected void unbind(T target) {
      target.wifiCellSsid = null;
      target.wifiCellProvider = null;
      target.wifiCellDistance = null;
    }
  }
}
