/*
 * Binds seven views of the fast-ticket screen to the activity's fields, looking each one up by
 * resource id in the given source and casting it to the field's type. bind fills the fields and
 * returns an InnerUnbinder that holds the target. Calling unbind on it sets the same seven fields
 * back to null. The unbinder can be used once: a second unbind call throws an
 * IllegalStateException.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;

public class FastTicketsActivity$$ViewBinder<T extends FastTicketsActivity> implements ViewBinder<T> {
  /**
   * Each view goes through findRequiredView and then castView, and each call gets the field's
   * description string. All seven assignments run before the unbinder is returned.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_name, "field 'fastTicketSenicName'");
    target.fastTicketSenicName = finder.castView(view, R.id.fast_ticket_senic_name, "field 'fastTicketSenicName'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_detail, "field 'fastTicketSenicDetail'");
    target.fastTicketSenicDetail = finder.castView(view, R.id.fast_ticket_senic_detail, "field 'fastTicketSenicDetail'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_list, "field 'fastTicketSenicList'");
    target.fastTicketSenicList = finder.castView(view, R.id.fast_ticket_senic_list, "field 'fastTicketSenicList'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_total, "field 'fastTicketSenicTotal'");
    target.fastTicketSenicTotal = finder.castView(view, R.id.fast_ticket_senic_total, "field 'fastTicketSenicTotal'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_image, "field 'fastTicketSenicImage'");
    target.fastTicketSenicImage = finder.castView(view, R.id.fast_ticket_senic_image, "field 'fastTicketSenicImage'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_username, "field 'fastTicketSenicUsername'");
    target.fastTicketSenicUsername = finder.castView(view, R.id.fast_ticket_senic_username, "field 'fastTicketSenicUsername'");
    view = finder.findRequiredView(source, R.id.fast_ticket_senic_phone, "field 'fastTicketSenicPhone'");
    target.fastTicketSenicPhone = finder.castView(view, R.id.fast_ticket_senic_phone, "field 'fastTicketSenicPhone'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return their own InnerUnbinder subclass that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FastTicketsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * This method is final, so the once-only check always runs. Subclasses change what gets
     * cleared by overriding unbind(T) instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the activity be collected and marks these bindings as cleared.
      target = null;
    }

    /**
     * This nulls the same seven fields that bind assigned, so the activity stops holding its
     * views.
     */
    protected void unbind(T target) {
      target.fastTicketSenicName = null;
      target.fastTicketSenicDetail = null;
      target.fastTicketSenicList = null;
      target.fastTicketSenicTotal = null;
      target.fastTicketSenicImage = null;
      target.fastTicketSenicUsername = null;
      target.fastTicketSenicPhone = null;
    }
  }
}
