/*
 * Connects NickNameActivity's settingNickNameText to its EditText and sends clicks on the confirm
 * view to target.onClick(). The confirm view is kept in the unbinder so unbind can clear its
 * listener; a second unbind throws.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zennora.wifidemo.R;

public class NickNameActivity$$ViewBinder<T extends NickNameActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.setting_nick_name_text, "field 'settingNickNameText'");
    target.settingNickNameText = finder.castView(view, R.id.setting_nick_name_text, "field 'settingNickNameText'");
    // This view is looked up only to attach the click handler; the activity has no field for it.
    view = finder.findRequiredView(source, R.id.setting_nick_name_sure, "method 'onClick'");
    unbinder.settingNickNameSureView = view;
    // DebouncingOnClickListener forwards to doClick, which calls the activity's onClick with no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends NickNameActivity> implements Unbinder {
    private T target;

    View settingNickNameSureView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.settingNickNameText = null;

      // Removing the listener drops the anonymous listener's reference to the activity.
      settingNickNameSureView.setOnClickListener(null);
    }
  }
}
