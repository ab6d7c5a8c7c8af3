/*
 * Hosts three child fragments for orders: unpaid, unfinished and finished. Tab labels switch
 * between them, and a dropdown popup chooses the order type, which is one of "mall", "hotel" or
 * "scenic_ticket". orderType is pushed into all three children with setOrderType before each
 * reload. currentFragmentIndex records which tab is showing, so a type change reloads only the
 * visible child. The children are created once together with the cached root view. The first one
 * is added immediately, and the others are added on their first selection and shown or hidden
 * afterwards.
 */
package com.zennora.wifidemo.MainFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.wifidemo.MainFragment.OrderFragment.OrderFinishedFragment;
import com.zennora.wifidemo.MainFragment.OrderFragment.OrderNoPaymentFragment;
import com.zennora.wifidemo.MainFragment.OrderFragment.OrderUnfinishedFragment;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.util.DensityUtil;

public class OrderManagerFragment extends Fragment {

    private View rootView;

    /**
     * Transactions on this manager put each child into R.id.linearLayout_fragmentContent inside
     * this fragment's layout.
     */
    private FragmentManager fragmentManager;
    /**
     * The child currently showing. switchFragment hides it before showing the next one.
     */
    private Fragment currentFragment;
    /**
     * 0 means unpaid, 1 unfinished and 2 finished. It must match the child referenced by
     * currentFragment, because popWindowListener picks which child to reload from this value.
     */
    private int currentFragmentIndex=0;

    private OrderNoPaymentFragment orderNoPaymentFragment;
    private OrderUnfinishedFragment orderUnfinishedFragment;
    private OrderFinishedFragment orderFinishedFragment;


    private RelativeLayout relativeLayout_changeType;
    private LinearLayout linearLayout_changeType;
    private ImageView imageView_changeType;
    private TextView textView_changeType;

    private TextView textView_noPayment;
    private TextView textView_noFinished;
    private TextView textView_finished;
    private View view_noPayment;
    private View view_noFinished;
    private View view_finished;

    /**
     * Built again on every showPopwindow call, and dismissed from popWindowListener after a type
     * is picked.
     */
    private PopupWindow popupWindow;

    //当前订单类型
    private String orderType="mall";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The children, views and listeners are created only with the first view. Later calls just
        // detach and return the cached root.
        if(rootView==null){
            rootView=layoutInflater.inflate(R.layout.fragment_order_manager,viewGroup,false);

            fragmentManager=getFragmentManager();
            // The chained assignment makes the unpaid child both the first one shown and the
            // current one, which matches the add transaction below.
            currentFragment=orderNoPaymentFragment=new OrderNoPaymentFragment();
            orderUnfinishedFragment=new OrderUnfinishedFragment();
            orderFinishedFragment=new OrderFinishedFragment();

            // Each child gets the starting type "mall" before any of them loads data.
            orderNoPaymentFragment.setOrderType(orderType);
            orderUnfinishedFragment.setOrderType(orderType);
            orderFinishedFragment.setOrderType(orderType);

            initViews();

            // The three tab labels share navigationListener, which tells them apart by view id.
            textView_noPayment.setOnClickListener(navigationListener);
            textView_noFinished.setOnClickListener(navigationListener);
            textView_finished.setOnClickListener(navigationListener);

            // The arrow icon is hidden while the popup is open and shown again by the popup's
            // dismiss listener.
            relativeLayout_changeType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageView_changeType.setVisibility(View.GONE);
                    showPopwindow();
                }
            });

            // Only the unpaid child is added here. The others are added the first time
            // switchFragment is asked for them.
            fragmentManager.beginTransaction().add(R.id.linearLayout_fragmentContent,orderNoPaymentFragment).commit();
            orderNoPaymentFragment.initData(getActivity());
        }

        // Removing the cached root from its old parent lets it be attached again when this
        // fragment's view is recreated.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Builds a popup with the three type choices and drops it below the type selector.
     */
    private void showPopwindow(){
        LayoutInflater inflater=LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.popwindow_order_type, null);
        TextView textView_goods=(TextView)contentView.findViewById(R.id.textView_goods);
        TextView textView_hotel=(TextView)contentView.findViewById(R.id.textView_hotel);
        TextView textView_tickets=(TextView)contentView.findViewById(R.id.textView_tickets);

        textView_goods.setOnClickListener(popWindowListener);
        textView_hotel.setOnClickListener(popWindowListener);
        textView_tickets.setOnClickListener(popWindowListener);

        // The width is DensityUtil.dip2px applied to 80, and the height wraps the content. The
        // last argument makes the popup focusable.
        popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(getActivity(),80.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // With a background set and outside touches enabled, tapping outside the popup dismisses
        // it, which also runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(linearLayout_changeType);
        // This runs on every kind of dismissal, whether a type was picked or the user tapped
        // outside, so the arrow always comes back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageView_changeType.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each choice sets the middle tab's label, orderType and the selector text, then closes the
     * popup.
     */
    private View.OnClickListener popWindowListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.textView_goods:
                    textView_noFinished.setText("未完成");
                    orderType="mall";
                    textView_changeType.setText("特产订单");
                    popupWindow.dismiss();
                    break;
                case R.id.textView_hotel:
                    textView_noFinished.setText("未使用");
                    orderType="hotel";
                    textView_changeType.setText("酒店订单");
                    popupWindow.dismiss();
                    break;
                case R.id.textView_tickets:
                    textView_noFinished.setText("未使用");
                    orderType="scenic_ticket";
                    textView_changeType.setText("门票订单");
                    popupWindow.dismiss();
                    break;
            }

            // All three children get the new type, so a tab switched to later loads the new type
            // as well.
            orderNoPaymentFragment.setOrderType(orderType);
            orderUnfinishedFragment.setOrderType(orderType);
            orderFinishedFragment.setOrderType(orderType);

            // Only the visible child reloads now. The others reload when their tab is tapped,
            // since navigationListener calls initData each time.
            switch (currentFragmentIndex){
                case 0:
                    orderNoPaymentFragment.initData(getActivity());
                    break;
                case 1:
                    orderUnfinishedFragment.initData(getActivity());
                    break;
                case 2:
                    orderFinishedFragment.initData(getActivity());
                    break;
            }

        }
    };


    /**
     * Each tab turns its own label and underline blue, turns the other two grey, and then
     * switches, sets the type and reloads. Tapping the tab that is already showing still reloads
     * it.
     */
    private View.OnClickListener navigationListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.textView_noPayment:
                    textView_noPayment.setTextColor(Color.parseColor("#55A6FF"));
                    textView_noFinished.setTextColor(Color.parseColor("#787878"));
                    textView_finished.setTextColor(Color.parseColor("#787878"));

                    view_noPayment.setBackgroundColor(Color.parseColor("#55A6FF"));
                    view_noFinished.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    view_finished.setBackgroundColor(Color.parseColor("#f0f0f0"));

                    // The type is set again after switching so the reload uses the current
                    // orderType.
                    switchFragment(fragmentManager.beginTransaction(),orderNoPaymentFragment);
                    orderNoPaymentFragment.setOrderType(orderType);
                    orderNoPaymentFragment.initData(getActivity());
                    currentFragmentIndex=0;
                    break;
                case R.id.textView_noFinished:
                    textView_noPayment.setTextColor(Color.parseColor("#787878"));
                    textView_noFinished.setTextColor(Color.parseColor("#55A6FF"));
                    textView_finished.setTextColor(Color.parseColor("#787878"));

                    view_noPayment.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    view_noFinished.setBackgroundColor(Color.parseColor("#55A6FF"));
                    view_finished.setBackgroundColor(Color.parseColor("#f0f0f0"));

                    switchFragment(fragmentManager.beginTransaction(),orderUnfinishedFragment);
                    orderUnfinishedFragment.setOrderType(orderType);
                    orderUnfinishedFragment.initData(getActivity());
                    currentFragmentIndex=1;
                    break;
                case R.id.textView_finished:
                    textView_noPayment.setTextColor(Color.parseColor("#787878"));
                    textView_noFinished.setTextColor(Color.parseColor("#787878"));
                    textView_finished.setTextColor(Color.parseColor("#55A6FF"));

                    view_noPayment.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    view_noFinished.setBackgroundColor(Color.parseColor("#f0f0f0"));
                    view_finished.setBackgroundColor(Color.parseColor("#55A6FF"));

                    switchFragment(fragmentManager.beginTransaction(),orderFinishedFragment);
                    orderFinishedFragment.setOrderType(orderType);
                    orderFinishedFragment.initData(getActivity());
                    currentFragmentIndex=2;
                    break;
            }
        }
    };

    /**
     * Hiding rather than replacing keeps each child's view and loaded state when moving between
     * tabs. If to is already current, the transaction it received is left uncommitted.
     */
    private void switchFragment(FragmentTransaction fragmentTransaction,Fragment to) {
        if (currentFragment != to) {
            if (!to.isAdded()) { // 先判断是否被add过
                fragmentTransaction.hide(currentFragment).add(R.id.linearLayout_fragmentContent, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                fragmentTransaction.hide(currentFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            currentFragment = to;
        }
    }


    /**
     * This must run before any listener is attached in onCreateView, because those calls use the
     * fields filled here.
     */
    private void initViews(){
        relativeLayout_changeType=(RelativeLayout)rootView.findViewById(R.id.relativeLayout_changeType);
        linearLayout_changeType=(LinearLayout)rootView.findViewById(R.id.linearLayout_changeType);
        imageView_changeType=(ImageView)rootView.findViewById(R.id.imageView_changeType);
        textView_changeType=(TextView)rootView.findViewById(R.id.textView_changeType);
        textView_noPayment=(TextView)rootView.findViewById(R.id.textView_noPayment);
        textView_noFinished=(TextView)rootView.findViewById(R.id.textView_noFinished);
        textView_finished=(TextView)rootView.findViewById(R.id.textView_finished);
        view_noPayment=rootView.findViewById(R.id.view_noPayment);
        view_noFinished=rootView.findViewById(R.id.view_noFinished);
        view_finished=rootView.findViewById(R.id.view_finished);
    }
}
