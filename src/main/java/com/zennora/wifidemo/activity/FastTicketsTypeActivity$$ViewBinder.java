/*
 * Connects the ticket-type screen's fields to its layout views and sends three button clicks to
 * the screen's onClick. bind looks up each view by id and stores it in the matching field. For the
 * minus, plus and confirm views it also keeps the view in the returned unbinder and attaches a
 * click listener. A later call to unbind on that unbinder detaches those listeners and nulls every
 * bound field, and it can be called only once.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class FastTicketsTypeActivity$$ViewBinder<T extends FastTicketsTypeActivity> implements ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is missing from source, so all
   * seven views must exist in the inflated layout before bind is called.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_list, "field 'fastTicketTypeSenicList'");
    target.fastTicketTypeSenicList = finder.castView(view, R.id.fast_ticket_type_senic_list, "field 'fastTicketTypeSenicList'");
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_minus, "field 'fastTicketTypeSenicMinus' and method 'onClick'");
    target.fastTicketTypeSenicMinus = finder.castView(view, R.id.fast_ticket_type_senic_minus, "field 'fastTicketTypeSenicMinus'");
    // Keeping the view in the unbinder lets unbind remove this listener even though the matching
    // target field is cleared in the same pass.
    unbinder.minusView = view;
    // The debouncing listener collapses rapid repeat taps before forwarding to onClick, whose
    // switch picks the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_num, "field 'fastTicketTypeSenicNum'");
    target.fastTicketTypeSenicNum = finder.castView(view, R.id.fast_ticket_type_senic_num, "field 'fastTicketTypeSenicNum'");
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_plus, "field 'fastTicketTypeSenicPlus' and method 'onClick'");
    target.fastTicketTypeSenicPlus = finder.castView(view, R.id.fast_ticket_type_senic_plus, "field 'fastTicketTypeSenicPlus'");
    unbinder.plusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_total, "field 'fastTicketTypeSenicTotal'");
    target.fastTicketTypeSenicTotal = finder.castView(view, R.id.fast_ticket_type_senic_total, "field 'fastTicketTypeSenicTotal'");
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_sure, "field 'fastTicketTypeSenicSure' and method 'onClick'");
    target.fastTicketTypeSenicSure = finder.castView(view, R.id.fast_ticket_type_senic_sure, "field 'fastTicketTypeSenicSure'");
    unbinder.sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fast_ticket_type_senic_grid, "field 'fastTicketTypeSenicGrid'");
    target.fastTicketTypeSenicGrid = finder.castView(view, R.id.fast_ticket_type_senic_grid, "field 'fastTicketTypeSenicGrid'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder type that carries extra views to
   * release.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FastTicketsTypeActivity> implements Unbinder {
    private T target;

    View minusView;
    View plusView;
    View sureView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target after the first call makes any second call throw instead of touching released
     * views.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed before the fields are cleared, so the click callbacks no longer hold a
     * reference back to the activity.
     */
    protected void unbind(T target) {
      target.fastTicketTypeSenicList = null;
      
      minusView.setOnClickListener(null);
      target.fastTicketTypeSenicMinus = null;
      target.fastTicketTypeSenicNum = null;
      
      plusView.setOnClickListener(null);
      target.fastTicketTypeSenicPlus = null;
      target.fastTicketTypeSenicTotal = null;
      
      sureView.setOnClickListener(null);
      target.fastTicketTypeSenicSure = null;
      target.fastTicketTypeSenicGrid = null;
    }
  }
}
