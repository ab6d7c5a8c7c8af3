/*
 * Connects TicketRefundActivity's two annotated view fields to their views and clears them again.
 * bind looks up each required view in source by id, casts it to the field's type and assigns it to
 * the target. It then returns an InnerUnbinder that holds the target until unbind sets both fields
 * back to null.
 */
package com.zennora.wifidemo.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class TicketRefundActivity$$ViewBinder<T extends TicketRefundActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string names the field, so a missing id or a view of the wrong type is
    // reported against that field.
    view = (View) finder.findRequiredView(source, R.id.ticket_refund_list_view, "field 'ticketRefundListView'");
    target.ticketRefundListView = (ListView) finder.castView(view, R.id.ticket_refund_list_view, "field 'ticketRefundListView'");
    view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout_netList, "field 'swipeRefreshLayoutNetList'");
    target.swipeRefreshLayoutNetList = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout_netList, "field 'swipeRefreshLayoutNetList'");
    return unbinder;
  }

  /**
   * Kept as a separate protected step so a subclass can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TicketRefundActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A binding can be undone only once; after the first call target is null and any further
      // call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ticketRefundListView = null;
      target.swipeRefreshLayoutNetList = null;
    }
  }
}
