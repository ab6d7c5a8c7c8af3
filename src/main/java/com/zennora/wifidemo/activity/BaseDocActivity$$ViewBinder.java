/*
 * Binds BaseDocActivity's profile views to its fields and routes eight tappable rows to its
 * onClick method. bind looks up each view in the source by resource id, casts it to the field's
 * type and assigns it onto the target. For each tappable row it also keeps the view in the
 * returned InnerUnbinder. InnerUnbinder.unbind later uses those saved views to detach the
 * listeners and null every field on the target. bind must run once the layout exists, and unbind
 * at most once per bind.
 */
package com.zennora.wifidemo.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.R;

/**
 * Binds every view field the activity declares; the generic bound lets subclasses of
 * BaseDocActivity reuse the same binder.
 */
public class BaseDocActivity$$ViewBinder<T extends com.zennora.wifidemo.activity.BaseDocActivity>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created first so each clickable view can be recorded on it while binding
        // proceeds.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws instead of returning null when the id is absent from the layout.
        // The description string names the field, so the error says which binding failed.
        view = finder.findRequiredView(source, R.id.base_doc_img, "field 'baseDocImg'");
        target.baseDocImg = finder.castView(view, R.id.base_doc_img, "field 'baseDocImg'");
        view = finder.findRequiredView(source, R.id.base_doc_head_area, "field 'baseDocHeadArea' and method 'onClick'");
        target.baseDocHeadArea = finder.castView(view, R.id.base_doc_head_area, "field 'baseDocHeadArea'");
        // The view is saved on the unbinder because unbind has to reach it again to clear its
        // listener after the target's field has been nulled.
        unbinder.view2131493677 = view;
        // Each tappable row gets a debouncing listener, which ignores a second click arriving in
        // quick succession. Every row forwards the clicked view to the single target.onClick,
        // which tells the rows apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_nickname_text, "field 'baseDocNicknameText'");
        target.baseDocNicknameText = finder.castView(view, R.id.base_doc_nickname_text, "field 'baseDocNicknameText'");
        view = finder.findRequiredView(source, R.id.base_doc_nickname_area, "field 'baseDocNicknameArea' and method 'onClick'");
        target.baseDocNicknameArea = finder.castView(view, R.id.base_doc_nickname_area, "field 'baseDocNicknameArea'");
        unbinder.view2131493680 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_sex_text, "field 'baseDocSexText'");
        target.baseDocSexText = finder.castView(view, R.id.base_doc_sex_text, "field 'baseDocSexText'");
        view = finder.findRequiredView(source, R.id.base_doc_sex_area, "field 'baseDocSexArea' and method 'onClick'");
        target.baseDocSexArea = finder.castView(view, R.id.base_doc_sex_area, "field 'baseDocSexArea'");
        unbinder.view2131493682 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_birthday_text, "field 'baseDocBirthdayText'");
        target.baseDocBirthdayText = finder.castView(view, R.id.base_doc_birthday_text, "field 'baseDocBirthdayText'");
        view = finder.findRequiredView(source, R.id.base_doc_birthday_area, "field 'baseDocBirthdayArea' and method 'onClick'");
        target.baseDocBirthdayArea = finder.castView(view, R.id.base_doc_birthday_area, "field 'baseDocBirthdayArea'");
        unbinder.view2131493684 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_profession_text, "field 'baseDocProfessionText'");
        target.baseDocProfessionText = finder.castView(view, R.id.base_doc_profession_text, "field 'baseDocProfessionText'");
        view = finder.findRequiredView(source, R.id.base_doc_profession_area, "field 'baseDocProfessionArea' and method 'onClick'");
        target.baseDocProfessionArea = finder.castView(view, R.id.base_doc_profession_area, "field 'baseDocProfessionArea'");
        unbinder.view2131493686 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_address_text, "field 'baseDocAddressText'");
        target.baseDocAddressText = finder.castView(view, R.id.base_doc_address_text, "field 'baseDocAddressText'");
        view = finder.findRequiredView(source, R.id.base_doc_address_area, "field 'baseDocAddressArea' and method 'onClick'");
        target.baseDocAddressArea = finder.castView(view, R.id.base_doc_address_area, "field 'baseDocAddressArea'");
        unbinder.view2131493688 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.base_doc_interest_text, "field 'baseDocInterestText'");
        target.baseDocInterestText = finder.castView(view, R.id.base_doc_interest_text, "field 'baseDocInterestText'");
        view = finder.findRequiredView(source, R.id.base_doc_interest_area, "field 'baseDocInterestArea' and method 'onClick'");
        target.baseDocInterestArea = finder.castView(view, R.id.base_doc_interest_area, "field 'baseDocInterestArea'");
        unbinder.view2131493690 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The account-manager row is the eighth and last clickable view. Unlike the others, it has
        // no paired text field.
        view = finder.findRequiredView(source, R.id.linearLayout_accountManager, "field 'linearLayout_accountManager' and method 'onClick'");
        target.linearLayout_accountManager = finder.castView(view, R.id.linearLayout_accountManager, "field 'linearLayout_accountManager'");
        unbinder.view2131493679 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The caller holds this unbinder; calling its unbind is the only way the references stored
        // on the target are released.
        return unbinder;
    }

    /**
     * This hook lets a subclass binder return its own InnerUnbinder subclass that clears extra
     * bindings.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    /**
     * Holds the target plus one saved view per click listener, so bindings can be torn down
     * without looking views up again.
     */
    protected static class InnerUnbinder<T extends com.zennora.wifidemo.activity.BaseDocActivity>
            implements Unbinder {
        View view2131493677;
        View view2131493680;
        View view2131493682;
        View view2131493684;
        View view2131493686;
        View view2131493688;
        View view2131493690;
        View view2131493679;

        /**
         * Set to null after the first unbind; that null is the marker that the bindings are
         * already released.
         */
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind call fails loudly here rather than running into null views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropping the target reference lets the activity be collected even if this unbinder
            // is still referenced.
            target = null;
        }

        /**
         * Clears each of the fifteen view fields and removes all eight click listeners. Removing
         * the listeners stops the anonymous classes from keeping the target reachable through the
         * views.
         */
        protected void unbind(final T target) {
            target.baseDocImg = null;
            view2131493677.setOnClickListener(null);
            target.baseDocHeadArea = null;
            target.baseDocNicknameText = null;
            view2131493680.setOnClickListener(null);
            target.baseDocNicknameArea = null;
            target.baseDocSexText = null;
            view2131493682.setOnClickListener(null);
            target.baseDocSexArea = null;
            target.baseDocBirthdayText = null;
            view2131493684.setOnClickListener(null);
            target.baseDocBirthdayArea = null;
            target.baseDocProfessionText = null;
            view2131493686.setOnClickListener(null);
            target.baseDocProfessionArea = null;
            target.baseDocAddressText = null;
            view2131493688.setOnClickListener(null);
            target.baseDocAddressArea = null;
            target.baseDocInterestText = null;
            view2131493690.setOnClickListener(null);
            target.baseDocInterestArea = null;
            // The account-manager listener is removed last, matching the order in which bind
            // attached it.
            view2131493679.setOnClickListener(null);
            target.linearLayout_accountManager = null;
        }
    }
}
