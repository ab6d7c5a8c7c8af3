/*
 * Shows one user's unfinished orders (state "1") of a single order type as a paged list, and opens
 * a detail screen when a row is tapped. The caller sets the type with setOrderType, and initData
 * loads page 1 behind a loading message once onCreateView has built the views, the adapter and the
 * list they share. After that, pulling down runs refreshData to reload page 1, and pulling up runs
 * loadMorData to append the next page. All three loaders post the same request, differing only in
 * pageNo, and parse each reply the same way into dataList before notifying the adapter.
 * currentPageIndex is the paging state they share; the two pull handlers also report completion
 * back to the PullToRefreshLayout.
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

public class OrderUnfinishedFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout, adapter and listeners are built only once;
     * later calls just detach and return this same view.
     */
    private View rootView;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;

    /**
     * The one list instance handed to the adapter; loaders mutate it in place and call
     * notifyDataSetChanged, so it must not be reassigned after onCreateView creates it.
     */
    private List<OrderListGoodsDataSet> dataList;       //数据源
    private OrderListListAdapter orderListListAdapter;   //订单列表适配器
    /**
     * One-based number of the last page requested; initData and refreshData reset it to 1,
     * loadMorData raises it by one, and every rollback clamps it back to at least 1.
     */
    private int currentPageIndex = 1;                   //当前页码
    /**
     * Sent as pageSize and also used by loadMorData to work out which row a newly loaded page
     * starts at.
     */
    private int pageNum = 10;                           //每一页的数据量
    /**
     * Null until setOrderType is called; it is read both when a request is built and when a row is
     * tapped.
     */
    private String orderType;                           //订单类型
    /**
     * Fixed filter value sent with every request so that only unfinished orders come back.
     */
    private String state = "1";                         //1未完成

    /**
     * 初始化
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return  返回已初始化好的控件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first call inflates and wires things up; a recreated view hierarchy reuses the
        // cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_unfinished, container, false);
            // Must run before the adapter is attached, since it assigns listView and
            // pullToRefreshLayout.
            initViews();
            dataList = new ArrayList<OrderListGoodsDataSet>();
            // The adapter reads the same dataList object, so clearing or adding to dataList is
            // what changes the rows shown.
            orderListListAdapter = new OrderListListAdapter(this.getActivity(), dataList);
            listView.setAdapter(orderListListAdapter);
            // Each pull gesture starts its own request, and the request's callback ends the
            // gesture through refreshFinish or loadmoreFinish, passing 0 on success and 1 on
            // failure.
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                /**
                 * 下拉刷新  刷新第一页数据
                 */
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    refreshData();
                }

                /**
                 * 上拉加载  加载更多数据/下一页
                 */
                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    loadMorData();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //订单数据源
                    OrderListGoodsDataSet orderListGoodsDataSet = dataList.get(position);
                    // Branches on the fragment's orderType, not on the tapped item's own orderType
                    // field, so every row in one fragment opens the same kind of detail screen.
                    switch (orderType) {
                        case "mall":
                            //订单列表，List<Map<String, Object>>结构
                            List<HashMap> orderList = new ArrayList<HashMap>();
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("flowCode", orderListGoodsDataSet.getFlowCode());
                            orderList.add(hashMap);
                            Intent intent = new Intent(getActivity(), SpecialtyOrderDetailActivitry.class);
                            intent.putExtra("orderList", (Serializable) orderList);
                            startActivity(intent);
                            break;
                        case "hotel":
                            // Hotel orders pass the flowCode directly as a string extra.
                            Intent intent1 = new Intent(getActivity(), HotelOrderDetailActivity.class);
                            intent1.putExtra("flowCode", orderListGoodsDataSet.getFlowCode());
                            startActivity(intent1);
                            break;
                        case "scenic_ticket":
                            // Ticket orders open a web window on a bundled asset page, with the
                            // flowCode sent as its orderId query value and orderType fixed to
                            // ticket.
                            Intent ticektIntent = new Intent(getActivity(), WebWindowActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", "file:///android_asset/mobile/ticketOrder/ticketOrder-detail.html?orderId=" + orderListGoodsDataSet.getFlowCode() + "&orderType=ticket");
                            bundle.putString("title", "门票订单详情");        //标题
                            ticektIntent.putExtras(bundle);
                            getActivity().startActivity(ticektIntent);
                            break;
                        // Any other order type makes a tap do nothing.
                        default:
                    }
                }
            });
        }

        //缓存的rootView需要判断是否已经被添加了parent,如果有则要从parent删除,否则再次加载布局会产生异常
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * 初始化数据
     * @param context   上下文对象
     */
    public void initData(Context context) {
        currentPageIndex = 1;
        //请求参数
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());       //用户Id
        params.put("state", state);                                             //1为未完成
        params.put("orderType", orderType);                                     //订单类型
        params.put("pageSize", pageNum);                                        //每页条数
        params.put("pageNo", currentPageIndex);                                 //第几页

        // Passes true together with a loading message, where refreshData and loadMorData pass
        // false and null.
        final HttpRequest initDataRequest = new HttpRequest(context, UrlUtil.getUserOrderListUrl, params,
                WifiApplication.getInstance().getTime(), true, "加载中...");
        initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            /**
             * 返回获取数据的结果
             * @param returnCode 真假值
             * @param result     返回获取到的数据
             */
            @Override
            public void OnRequestResult(boolean returnCode, String result) {
                if (returnCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The outer JSON is unwrapped through DecodeResult; the decoded object
                        // carries returnCode, orderList and, on failure, tip.
                        JSONObject jsonObject2 = new JSONObject(initDataRequest.DecodeResult(jsonObject));
                        if (jsonObject2.getBoolean("returnCode")) {
                            //清空数据源
                            dataList.clear();

                            //解析json数据，并添加至List
                            JSONArray jsonArray = new JSONArray(jsonObject2.getString("orderList"));
                            // The adapter is still notified on an empty result so that rows left
                            // over from an earlier load disappear.
                            if (jsonArray.length() == 0) {
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each array element is turned back into a string and parsed
                                    // again as its own JSONObject.
                                    JSONObject json = new JSONObject(jsonArray.get(i).toString());

                                    // Any missing key, or a value that is not an int where one is
                                    // read, throws here, ends the loop and drops into the catch,
                                    // which only prints the stack trace.
                                    dataList.add(new OrderListGoodsDataSet(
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
                                orderListListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // On a reply with returnCode false, the server's tip is shown and the
                            // list keeps its previous rows.
                            Toast.makeText(getActivity(), jsonObject2.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initDataRequest.doPost();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A refresh always restarts paging, so a later load-more asks for page 2.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());       //用户Id
        params.put("state", state);                                             //1为未完成
        params.put("orderType", orderType);                                     //订单类型
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);                                 //刷新到第几页

        // Built on getActivity() and without a loading message, because the pull indicator already
        // shows progress.
        final HttpRequest refreshDataRequest = new HttpRequest(getActivity(), UrlUtil.getUserOrderListUrl, params,
                WifiApplication.getInstance().getTime(), false, null);
        refreshDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            /**
             * 返回获取数据的结果
             * @param returnCode 真假值
             * @param result     返回获取到的数据
             */
            @Override
            public void OnRequestResult(boolean returnCode, String result) {
                if (returnCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject2 = new JSONObject(refreshDataRequest.DecodeResult(jsonObject));
                        if (jsonObject2.getBoolean("returnCode")) {
                            //清空数据源
                            dataList.clear();

                            //解析json数据，并添加至List
                            JSONArray jsonArray = new JSONArray(jsonObject2.getString("orderList"));
                            if (jsonArray.length() == 0) {
                                // An empty first page marks the list as having no more data, which
                                // tells the layout there is nothing further to load.
                                pullToRefreshLayout.setNodata(true);    //无更多数据
                                pullToRefreshLayout.refreshFinish(0);
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                // A non-empty result clears a no-data mark set earlier, so pulling
                                // up can load more pages again.
                                pullToRefreshLayout.setNodata(false);   //重新设置为false
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = new JSONObject(jsonArray.get(i).toString());

                                    dataList.add(new OrderListGoodsDataSet(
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
                                orderListListAdapter.notifyDataSetChanged();
                                // The indicator is finished only after the adapter has been
                                // notified, so the new rows are in place when it closes.
                                pullToRefreshLayout.refreshFinish(0);
                            }
                        } else {
                            // A server-side failure shows the tip and finishes the refresh
                            // indicator with 1, like the transport and parse failure paths.
                            pullToRefreshLayout.refreshFinish(1);
                            Toast.makeText(getActivity(), jsonObject2.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        pullToRefreshLayout.refreshFinish(1);
                        e.printStackTrace();
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(1);
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refreshDataRequest.doPost();
    }

    /**
     * 加载更多数据
     */
    private void loadMorData() {
        // The page number is advanced before the request is sent; every failure path in the
        // callback undoes this, including a server reply with returnCode false.
        currentPageIndex += 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());       //用户Id
        params.put("state", state);                                             //1为未完成
        params.put("orderType", orderType);                                     //订单类型
        params.put("pageSize", pageNum);
        // Sends the page number that was already advanced, for example 2 on the first pull-up
        // after a refresh.
        params.put("pageNo", currentPageIndex);                                 //到第几页

        final HttpRequest initDataRequest = new HttpRequest(getActivity(), UrlUtil.getUserOrderListUrl, params,
                WifiApplication.getInstance().getTime(), false, null);
        initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            /**
             * 返回获取数据的结果
             * @param returnCode 真假值
             * @param result     返回获取到的数据
             */
            @Override
            public void OnRequestResult(boolean returnCode, String result) {
                if (returnCode) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject jsonObject2 = new JSONObject(initDataRequest.DecodeResult(jsonObject));
                        // No clear here: the new page is appended after the rows already loaded.
                        if (jsonObject2.getBoolean("returnCode")) {

                            //解析json数据，并添加至List
                            JSONArray jsonArray = new JSONArray(jsonObject2.getString("orderList"));
                            // An empty page marks the end of the data but leaves currentPageIndex
                            // advanced, so a later load-more asks for the page after this one.
                            if (jsonArray.length() == 0) {
                                pullToRefreshLayout.setNodata(true);    //无更多数据
                                pullToRefreshLayout.loadmoreFinish(0);
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                pullToRefreshLayout.setNodata(false);   //重新设置为false
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = new JSONObject(jsonArray.get(i).toString());

                                    dataList.add(new OrderListGoodsDataSet(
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
                                orderListListAdapter.notifyDataSetChanged();
                                // Finds where the new page starts. For example, after loading page
                                // 3 with pageNum 10, positon is 2 and the list scrolls to row
                                // 2*10+1 = 21, just past row 20, which is the first row of page 3.
                                int positon = currentPageIndex - 1;
                                if (positon < 0) {
                                    positon = 0;
                                }
                                listView.smoothScrollToPosition(positon * pageNum + 1); //自动定位到新加载的那一页
                                pullToRefreshLayout.loadmoreFinish(0);
                            }
                        } else {
                            // Undoes the advance so that retrying asks for the same page again;
                            // the clamp keeps the index from going below 1.
                            currentPageIndex -= 1;
                            if (currentPageIndex < 1) {
                                currentPageIndex = 1;
                            }
                            pullToRefreshLayout.loadmoreFinish(1);
                            Toast.makeText(getActivity(), jsonObject2.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure also rolls back the page number, but any rows appended
                        // before the failure stay in dataList.
                        pullToRefreshLayout.loadmoreFinish(1);
                        currentPageIndex -= 1;
                        if (currentPageIndex < 1) {
                            currentPageIndex = 1;
                        }
                        e.printStackTrace();
                    }
                } else {
                    currentPageIndex -= 1;
                    if (currentPageIndex < 1) {
                        currentPageIndex = 1;
                    }
                    pullToRefreshLayout.loadmoreFinish(1);
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initDataRequest.doPost();
    }

    //初始化控件
    private void initViews() {
        // Both ids must exist in fragment_order_unfinished and have these custom view types, or
        // the casts and the later calls fail.
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        listView = (PullableListView) rootView.findViewById(R.id.listView);
    }

    /**
     * 设置订单View要显示的订单
     * @param orderType //订单类型
     */
    public void setOrderType(String orderType) {
        // Only stores the value and does not reload anything; call it before the first load so the
        // request and the tap handler see the right type.
        this.orderType = orderType;
    }

}
