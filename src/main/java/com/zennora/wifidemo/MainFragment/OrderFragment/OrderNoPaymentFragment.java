/*
 * Shows one order type's unpaid orders (state "0") as a paged list with pull-to-refresh and
 * pull-up paging. The owner calls setOrderType, then initData, which can run before onCreateView;
 * the list is created in whichever runs first and shared by the adapter. loadData posts the page
 * request and, on success, replaces or extends dataList and ends the layout's pull state. Tapping
 * a row opens the detail screen chosen by orderType.
 */
package com.zennora.wifidemo.MainFragment.OrderFragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.CustomView.PullableListView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HotelOrderDetailActivity;
import com.zennora.wifidemo.activity.SpecialtyOrderDetailActivitry;
import com.zennora.wifidemo.activity.WebWindowActivity;
import com.zennora.wifidemo.adapter.OrderListListAdapter;
import com.zennora.wifidemo.entity.OrderListGoodsDataSet;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待付款订单列表
 */
public class OrderNoPaymentFragment extends Fragment {

    private View rootView;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;

    /**
     * Created in initData or onCreateView, whichever runs first. The same instance is given to the
     * adapter, so changes followed by notifyDataSetChanged appear in the list.
     */
    private List<OrderListGoodsDataSet> dataList;       //数据源
    private OrderListListAdapter orderListListAdapter;   //订单列表适配器
    /**
     * This is the last page loaded successfully; load-more requests the page after it.
     */
    private int currentPageIndex = 1;                   //当前页码
    private int pageNum = 10;                           //每一页的数据量
    private String orderType;                           //订单类型 mall hotel scenic_ticket
    private String state = "0";                         //0待付款

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_no_payment, container, false);
            pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
            listView = (PullableListView) rootView.findViewById(R.id.listView);
            // initData may run before this view exists, so rows already loaded are kept.
            if (dataList == null) {
                dataList = new ArrayList<OrderListGoodsDataSet>();
            }
            // The adapter wraps dataList itself, not a copy, so position in the click handler
            // indexes dataList directly.
            orderListListAdapter = new OrderListListAdapter(getActivity(), dataList);
            listView.setAdapter(orderListListAdapter);
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A pull down always reloads page 1, and that replaces the list.
                    loadData(getActivity(), 1, false);
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // Because currentPageIndex only advances on success, a failed load-more asks
                    // for the same page again on the next pull.
                    loadData(getActivity(), currentPageIndex + 1, false);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    OrderListGoodsDataSet orderListGoodsDataSet = dataList.get(position);
                    Intent intent;
                    // orderType picks the detail screen. Mall orders pass the flowCode as a
                    // one-element list of maps, hotel orders pass it as a plain extra, ticket
                    // orders open a bundled HTML page with it as orderId, and any other type does
                    // nothing.
                    switch (orderType) {
                        case "mall":
                            List<HashMap> orderList = new ArrayList<HashMap>();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("flowCode", orderListGoodsDataSet.getFlowCode());
                            orderList.add(map);
                            intent = new Intent(getActivity(), SpecialtyOrderDetailActivitry.class);
                            // ArrayList is Serializable, so the list can travel as a single extra.
                            intent.putExtra("orderList", (Serializable) orderList);
                            startActivity(intent);
                            break;
                        case "hotel":
                            intent = new Intent(getActivity(), HotelOrderDetailActivity.class);
                            intent.putExtra("flowCode", orderListGoodsDataSet.getFlowCode());
                            startActivity(intent);
                            break;
                        case "scenic_ticket":
                            intent = new Intent(getActivity(), WebWindowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "file:///android_asset/mobile/ticketOrder/ticketOrder-detail.html?orderId=" + orderListGoodsDataSet.getFlowCode() + "&orderType=ticket");
                            bundle.putString("title", "门票订单详情");
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                            break;
                        default:
                    }
                }
            });
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 加载第一页数据；在Fragment加入界面之前调用，所以由调用者传入上下文
     */
    public void initData(Context context) {
        if (dataList == null) {
            dataList = new ArrayList<OrderListGoodsDataSet>();
        }
        // The loading dialog is shown only for this first load; pull-triggered loads pass false.
        loadData(context, 1, true);
    }

    /**
     * 请求某一页的待付款订单，第一页替换列表，后面的页追加到列表
     */
    private void loadData(final Context context, final int pageNo, boolean showDialog) {
        // These request parameters include the user id, state, orderType, page size and page
        // number, so orderType must be set before any load.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("state", state);
        params.put("orderType", orderType);
        params.put("pageSize", pageNum);
        params.put("pageNo", pageNo);

        final HttpRequest request = new HttpRequest(context, UrlUtil.getUserOrderListUrl, params,
                WifiApplication.getInstance().getTime(), showDialog, "加载中...");
        request.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean returnCode, String result) {
                if (returnCode) {
                    try {
                        // The raw response is decoded through the request and then parsed as JSON.
                        // That object holds returnCode, an orderList array in string form and, on
                        // failure, a tip.
                        JSONObject resultJson = new JSONObject(request.DecodeResult(new JSONObject(result)));
                        if (resultJson.getBoolean("returnCode")) {
                            JSONArray jsonArray = new JSONArray(resultJson.getString("orderList"));
                            List<OrderListGoodsDataSet> page = new ArrayList<OrderListGoodsDataSet>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Each getString or getInt call throws if its key is missing. Rows
                                // are collected in a separate list, so a parse error leaves
                                // dataList untouched and goes to the catch block.
                                page.add(new OrderListGoodsDataSet(
                                        json.getString("NAME"),
                                        json.getString("amount"),
                                        json.getInt("cnt"),
                                        json.getString("flowCode"),
                                        json.getString("iconUrl"),
                                        json.getInt("orderState"),
                                        json.getString("orderType"),
                                        json.getString("subtitle"),
                                        json.getInt("typeCount")
                                ));
                            }
                            // Page 1 replaces the rows and later pages are appended. For example,
                            // with 10 rows per page, loading page 3 gives 30 rows.
                            if (pageNo == 1) {
                                dataList.clear();
                            }
                            dataList.addAll(page);
                            currentPageIndex = pageNo;
                            if (orderListListAdapter != null) {
                                orderListListAdapter.notifyDataSetChanged();
                            }
                            if (pullToRefreshLayout != null) {
                                // This is set before the finish call, so an empty page shows "no
                                // more data" in the footer and blocks further pulling up until a
                                // later page has rows.
                                pullToRefreshLayout.setNodata(jsonArray.length() == 0);
                                if (pageNo == 1) {
                                    // 0 equals PullToRefreshLayout.SUCCEED.
                                    pullToRefreshLayout.refreshFinish(0);
                                } else {
                                    pullToRefreshLayout.loadmoreFinish(0);
                                }
                            }
                        } else {
                            finishLoading(pageNo);
                            // The server's tip is shown as the error message.
                            Toast.makeText(context, resultJson.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures end the pull as failed, just like server-side and network
                        // failures.
                        finishLoading(pageNo);
                        Toast.makeText(context, "数据解析失败!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    finishLoading(pageNo);
                    Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.doPost();
    }

    /**
     * 加载失败时结束下拉刷新或上拉加载的状态
     */
    private void finishLoading(int pageNo) {
        if (pullToRefreshLayout != null) {
            if (pageNo == 1) {
                // 1 equals PullToRefreshLayout.FAIL. The null check covers loads started by
                // initData before the view exists.
                pullToRefreshLayout.refreshFinish(1);
            } else {
                pullToRefreshLayout.loadmoreFinish(1);
            }
        }
    }

    /**
     * 设置要显示的订单类型，下一次请求时生效
     */
    public void setOrderType(String orderType) {
        // The type is read only when the next request is built and when a row is tapped; rows that
        // are already loaded are not refetched.
        this.orderType = orderType;
    }
}
