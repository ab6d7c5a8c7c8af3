/*
 * Binds the ticket screen's seven views from the layout onto the activity's fields and wires the
 * left and right arrow images to the activity's onClick. bind looks up each required view by id
 * and casts it to the field's type. The returned InnerUnbinder holds the target and the two
 * clickable views until unbind clears the listeners and fields; a second unbind then throws.
 */
package com.zennora.wifidemo.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.androidpagecontrol.PageControl;
import com.zennora.wifidemo.R;

public class SenicTicketsActivity$$ViewBinder<T extends SenicTicketsActivity>
    implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.senic_ticket_pager, "field 'senicTicketPager'");
    target.senicTicketPager = finder.castView(view, R.id.senic_ticket_pager, "field 'senicTicketPager'");
    view = finder.findRequiredView(source, R.id.senic_ticket_page_control, "field 'senicTicketPageControl'");
    target.senicTicketPageControl = finder.castView(view, R.id.senic_ticket_page_control, "field 'senicTicketPageControl'");
    // The description names both the field and onClick, so a missing view reports both uses in the
    // lookup error.
    view = finder.findRequiredView(source, R.id.senic_ticket_page_left, "field 'senicTicketPageLeft' and method 'onClick'");
    target.senicTicketPageLeft = finder.castView(view, R.id.senic_ticket_page_left, "field 'senicTicketPageLeft'");
    // The view is kept on the unbinder because unbind nulls the target field but must still reach
    // the view to detach its listener.
    unbinder.leftView = view;
    // DebouncingOnClickListener filters out clicks arriving in quick succession and passes the
    // rest to onClick with the clicked view, which tells the arrows apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.senic_ticket_page_current_text, "field 'senicTicketPageCurrentText'");
    target.senicTicketPageCurrentText = finder.castView(view, R.id.senic_ticket_page_current_text, "field 'senicTicketPageCurrentText'");
    view = finder.findRequiredView(source, R.id.senic_ticket_page_total_text, "field 'senicTicketPageTotalText'");
    target.senicTicketPageTotalText = finder.castView(view, R.id.senic_ticket_page_total_text, "field 'senicTicketPageTotalText'");
    view = finder.findRequiredView(source, R.id.senic_ticket_page_right, "field 'senicTicketPageRight' and method 'onClick'");
    target.senicTicketPageRight = finder.castView(view, R.id.senic_ticket_page_right, "field 'senicTicketPageRight'");
    unbinder.rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.senic_ticket_page_control_area, "field 'senicTicketPageControlArea'");
    target.senicTicketPageControlArea = finder.castView(view, R.id.senic_ticket_page_control_area, "field 'senicTicketPageControlArea'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can supply an unbinder that also clears its own fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends SenicTicketsActivity> implements Unbinder {
    private T target;

    /**
     * Arrow views held only so unbind can remove the click listeners set in bind.
     */
    View leftView;

    View rightView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Nulling target after the first unbind makes any later call fail here instead of touching
      // the views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.senicTicketPager = null;
      target.senicTicketPageControl = null;
      // Removing the listener drops the view's reference to the anonymous listener, which holds
      // the activity.
      leftView.setOnClickListener(null);
      target.senicTicketPageLeft = null;
      target.senicTicketPageCurrentText = null;
      target.senicTicketPageTotalText = null;
      rightView.setOnClickListener(null);
      target.senicTicketPageRight = null;
      target.senicTicketPageControlArea = null;
    }
  }
}
