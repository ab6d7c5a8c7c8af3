/*
 * Looks up the ticket payment screen's six display views and its confirm control by resource id,
 * casts each one and stores it on the activity, failing if any required view is missing. The
 * confirm control also gets a debounced click that calls the activity's onClick. The returned
 * unbinder clears those fields and detaches the listener. It refuses a second unbind because it
 * nulls its target after the first.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class TicketsPayActivity$$ViewBinder<T extends TicketsPayActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so the confirm view can be recorded on it while
    // binding.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ticket_order_id, "field 'ticketOrderId'");
    target.ticketOrderId = finder.castView(view, R.id.ticket_order_id, "field 'ticketOrderId'");
    view = finder.findRequiredView(source, R.id.ticket_order_image, "field 'ticketOrderImage'");
    target.ticketOrderImage = finder.castView(view, R.id.ticket_order_image, "field 'ticketOrderImage'");
    view = finder.findRequiredView(source, R.id.ticket_order_name, "field 'ticketOrderName'");
    target.ticketOrderName = finder.castView(view, R.id.ticket_order_name, "field 'ticketOrderName'");
    view = finder.findRequiredView(source, R.id.ticket_order_count, "field 'ticketOrderCount'");
    target.ticketOrderCount = finder.castView(view, R.id.ticket_order_count, "field 'ticketOrderCount'");
    view = finder.findRequiredView(source, R.id.ticket_order_amount, "field 'ticketOrderAmount'");
    target.ticketOrderAmount = finder.castView(view, R.id.ticket_order_amount, "field 'ticketOrderAmount'");
    view = finder.findRequiredView(source, R.id.ticket_order_real_amount, "field 'ticketOrderRealAmount'");
    target.ticketOrderRealAmount = finder.castView(view, R.id.ticket_order_real_amount, "field 'ticketOrderRealAmount'");
    // The description names both the field and the method because this one view feeds the field
    // and the click binding.
    view = finder.findRequiredView(source, R.id.ticket_order_sure, "field 'ticketOrderSure' and method 'onClick'");
    target.ticketOrderSure = finder.castView(view, R.id.ticket_order_sure, "field 'ticketOrderSure'");
    // The raw view is kept on the unbinder so unbind can remove the listener without going through
    // the activity field.
    unbinder.orderSureView = view;
    // The debouncing listener drops rapid repeated taps, so a quick double tap does not hand
    // onClick two calls in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends TicketsPayActivity> implements Unbinder {
    private T target;

    View orderSureView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target is the marker that unbinding has already happened.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ticketOrderId = null;
      target.ticketOrderImage = null;
      target.ticketOrderName = null;
      target.ticketOrderCount = null;
      target.ticketOrderAmount = null;
      target.ticketOrderRealAmount = null;

      // The listener is detached through the saved view; the activity field is cleared only
      // afterwards.
      orderSureView.setOnClickListener(null);
      target.ticketOrderSure = null;
    }
  }
}
