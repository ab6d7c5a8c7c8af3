/*
 * Binds the views of ConnectNetFragment's inflated layout to its fields by resource id and
 * attaches click handling. bind looks up each id in source and casts the view into the matching
 * field of target. It routes clicks on the connect button and on the detail area through debounced
 * listeners to target.onClick. It returns an InnerUnbinder that holds the target and the two
 * clickable views, so a later unbind can null the fields and detach the listeners.
 */
package com.zennora.wifidemo.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class ConnectNetFragment$$ViewBinder<T extends com.zennora.wifidemo.fragment.ConnectNetFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is made first so that each clickable view can be stored on it as soon as it is
    // found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails for a missing id instead of returning null; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.connect_net_image, "field 'connectNetImage'");
    target.connectNetImage = finder.castView(view, R.id.connect_net_image, "field 'connectNetImage'");
    view = finder.findRequiredView(source, R.id.connect_net_title, "field 'connectNetTitle'");
    target.connectNetTitle = finder.castView(view, R.id.connect_net_title, "field 'connectNetTitle'");
    view = finder.findRequiredView(source, R.id.connect_net_ssid, "field 'connectNetSsid'");
    target.connectNetSsid = finder.castView(view, R.id.connect_net_ssid, "field 'connectNetSsid'");
    view = finder.findRequiredView(source, R.id.connect_net_provider, "field 'connectNetProvider'");
    target.connectNetProvider = finder.castView(view, R.id.connect_net_provider, "field 'connectNetProvider'");
    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.connect_net_btn, "field 'connectNetBtn' and method 'onClick'");
    target.connectNetBtn = finder.castView(view, R.id.connect_net_btn, "field 'connectNetBtn'");
    // Kept on the unbinder because unbind clears target's fields and still needs this view to
    // remove its listener.
    unbinder.connectNetBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_wifiHots, "field 'textView_wifiHots'");
    target.textView_wifiHots = finder.castView(view, R.id.textView_wifiHots, "field 'textView_wifiHots'");
    view = finder.findRequiredView(source, R.id.textView_shop, "field 'textView_shop'");
    target.textView_shop = finder.castView(view, R.id.textView_shop, "field 'textView_shop'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout_netList, "field 'swipeRefreshLayout_netList'");
    target.swipeRefreshLayout_netList = finder.castView(view, R.id.swipeRefreshLayout_netList, "field 'swipeRefreshLayout_netList'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout_currentShop, "field 'swipeRefreshLayout_currentShop'");
    target.swipeRefreshLayout_currentShop = finder.castView(view, R.id.swipeRefreshLayout_currentShop, "field 'swipeRefreshLayout_currentShop'");
    view = finder.findRequiredView(source, R.id.listView_netList, "field 'listView_netList'");
    target.listView_netList = finder.castView(view, R.id.listView_netList, "field 'listView_netList'");
    view = finder.findRequiredView(source, R.id.listView_currentShop, "field 'listView_currentShop'");
    target.listView_currentShop = finder.castView(view, R.id.listView_currentShop, "field 'listView_currentShop'");
    // This area has no field on the target; the unbinder's reference is the only way unbind can
    // reach it.
    view = finder.findRequiredView(source, R.id.connect_detail_area, "method 'onClick'");
    unbinder.connectDetailAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can return its own InnerUnbinder subtype.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.zennora.wifidemo.fragment.ConnectNetFragment> implements Unbinder {
    private T target;

    View connectNetBtnView;

    View connectDetailAreaView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks the bindings as already released, so a second unbind throws rather
      // than running twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls every bound field and removes both click listeners; the clickable views are read from
     * this unbinder's own fields, not from target.
     */
    protected void unbind(T target) {
      target.connectNetImage = null;
      target.connectNetTitle = null;
      target.connectNetSsid = null;
      target.connectNetProvider = null;
      connectNetBtnView.setOnClickListener(null);
      target.connectNetBtn = null;
      target.textView_wifiHots = null;
      target.textView_shop = null;
      target.swipeRefreshLayout_netList = null;
      target.swipeRefreshLayout_currentShop = null;
      target.listView_netList = null;
      target.listView_currentShop = null;
      connectDetailAreaView.setOnClickListener(null);
    }
  }
}
