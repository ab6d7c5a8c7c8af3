/*
 * Shows a page-by-page list of orders in state "2" for the order type given through setOrderType,
 * and opens a detail screen for a tapped order. onCreateView builds the view once and wires
 * pull-down to refreshData and pull-up to loadMorData, while initData is called from outside for
 * the first load. All three loaders post the same parameters to UrlUtil.getUserOrderListUrl,
 * decode the reply through their HttpRequest object, change dataList and then call
 * notifyDataSetChanged. currentPageIndex is the state they share: initData and refreshData reset
 * it to 1 and replace the rows, while loadMorData advances it and appends.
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
 * 已完成订单列表
 */
public class OrderFinishedFragment extends Fragment {
    /**
     * Hosts both gestures; every branch of the refreshData and loadMorData callbacks reports back
     * through refreshFinish or loadmoreFinish, with 0 for success and 1 for failure.
     */
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    /**
     * Kept across onCreateView calls, so inflation, the adapter and the listeners are set up only
     * on the first call, and later calls return the same view with its rows intact.
     */
    private View rootView;//缓存Fragment
    private OrderListListAdapter orderListListAdapter;
    /**
     * Created once in onCreateView and handed to the adapter constructor; the loaders clear or
     * append to this same list object before notifying the adapter. It is null before the first
     * onCreateView, so the initData callback depends on the view having been created.
     */
    private List<OrderListGoodsDataSet> dataList;//存储ListView中的数据

    /**
     * One-based page number sent as pageNo; initData and refreshData reset it to 1, and only
     * loadMorData moves it up.
     */
    private int currentPageIndex = 1;
    /**
     * Sent as pageSize and also used in loadMorData to work out the scroll target, so one value
     * drives both.
     */
    private int pageNum = 10;//每页数量
    /**
     * Sent unchanged with every list request from this fragment.
     */
    private String state = "2";//状态值
    /**
     * Read by every request and by the item click switch. It stays null until setOrderType is
     * called, and a switch on a null String throws NullPointerException, so it has to be set
     * before an item can be tapped.
     */
    private String orderType;//订单类型 hotel scenic_ticket mall

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first call inflates and wires things; the fragment instance keeps rootView
        // after its view is destroyed, so later calls skip this block.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_finished, container, false);
            initViews();
            dataList = new ArrayList<>();
            orderListListAdapter = new OrderListListAdapter(getActivity(), dataList);
            listView.setAdapter(orderListListAdapter);
            //刷新与加载更多
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    //下拉刷新，从第一页开始
                    refreshData();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    //上拉加载更多
                    loadMorData();
                }
            });
            //item点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes dataList directly, so this relies on the adapter showing
                    // dataList in list order.
                    OrderListGoodsDataSet orderListGoodsDataSet = dataList.get(position);
                    Intent intent;
                    // The detail screen is chosen from the fragment's orderType, not from the
                    // orderType parsed into each item; any value other than the three cases opens
                    // nothing.
                    switch (orderType) {
                        case "scenic_ticket":
                            intent = new Intent(getActivity(), WebWindowActivity.class);
                            Bundle bundPlay = new Bundle();
                            // Ticket details come from a bundled HTML page shown in a web window,
                            // with flowCode passed as orderId and orderType fixed to ticket in the
                            // query string.
                            bundPlay.putString("url", "file:///android_asset/mobile/ticketOrder/ticketOrder-detail.html?orderId=" + orderListGoodsDataSet.getFlowCode() + "&orderType=ticket");
                            bundPlay.putString("title", "门票订单详情");
                            intent.putExtras(bundPlay);
                            getActivity().startActivity(intent);
                            break;
                        case "hotel":
                            intent = new Intent(getActivity(), HotelOrderDetailActivity.class);
                            intent.putExtra("flowCode", orderListGoodsDataSet.getFlowCode());
                            startActivity(intent);
                            break;
                        case "mall":
                            // The mall detail screen takes a list of maps, so the single order is
                            // wrapped as a one-element list holding a map with flowCode; the
                            // Serializable cast holds because ArrayList and HashMap both implement
                            // it.
                            List<HashMap> orderList = new ArrayList<HashMap>();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("flowCode", orderListGoodsDataSet.getFlowCode());
                            orderList.add(map);
                            intent = new Intent(getActivity(), SpecialtyOrderDetailActivitry.class);
                            intent.putExtra("orderList", (Serializable) orderList);
                            startActivity(intent);
                            break;
                    }
                }
            });
        }
        // A reused rootView can still be attached to the container from an earlier creation.
        // Android throws IllegalStateException when a view that already has a parent is added, so
        // it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //初始化数据orderType不同在外部进行setter
    public void initData(Context context) {
        // Resets to page 1 and replaces the rows like refreshData, but uses the caller's Context.
        // It passes true and a loading text to HttpRequest, where the gesture loaders pass false
        // and null, and it never calls into pullToRefreshLayout.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("state", state);
        params.put("orderType", orderType);
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        final HttpRequest initDataRequest = new HttpRequest(context, UrlUtil.getUserOrderListUrl, params, WifiApplication.getInstance().getTime(), true, "加载中...");
        initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean returnResule, String resultStr) {
                if (returnResule) {
                    try {
                        JSONObject secretJson = new JSONObject(resultStr);
                        // DecodeResult turns the raw reply object into JSON text holding
                        // returnCode, tip and orderList; orderList is read as text and parsed
                        // again as an array.
                        final JSONObject json = new JSONObject(initDataRequest.DecodeResult(secretJson));
                        if (json.getBoolean("returnCode")) {
                            // The rows are cleared only after a true returnCode, so a failed
                            // request leaves the old rows on screen.
                            dataList.clear();
                            JSONArray array = new JSONArray(json.getString("orderList"));
                            if (array.length() == 0) {
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                //执行到这里说明请求成功
                                for (int i = 0; i < array.length(); i++) {
                                    // Each element is parsed again from its text. A missing key,
                                    // or a value getInt cannot turn into a number, throws
                                    // JSONException, which the catch below only prints.
                                    JSONObject object = new JSONObject(array.get(i).toString());
                                    dataList.add(new OrderListGoodsDataSet(
                                            object.getString("NAME"),
                                            object.getString("amount"),
                                            object.getInt("cnt"),
                                            object.getString("flowCode"),
                                            object.getString("iconUrl"),
                                            object.getInt("orderState"),
                                            object.getString("orderType"),
                                            object.getString("subtitle"),
                                            object.getInt("typeCount")
                                    ));
                                }
                                orderListListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A false returnCode only shows the server's tip. In refreshData this
                            // path also calls refreshFinish with a failure, so the pull header
                            // finishes.
                            Toast.makeText(getActivity(), json.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // returnResule false means the request itself failed; dataList is left as it
                    // was.
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initDataRequest.doPost();
    }

    //刷新
    private void refreshData() {
        // Sends the same request as initData but without the loading text, driven by the pull-down
        // gesture; each outcome below closes the refresh header.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("state", state);
        params.put("orderType", orderType);
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        final HttpRequest refreshDataRequest = new HttpRequest(getActivity(), UrlUtil.getUserOrderListUrl, params, WifiApplication.getInstance().getTime(), false, null);
        refreshDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean returnResule, String resultStr) {
                if (returnResule) {
                    try {
                        JSONObject secretJson = new JSONObject(resultStr);
                        final JSONObject json = new JSONObject(refreshDataRequest.DecodeResult(secretJson));
                        if (json.getBoolean("returnCode")) {
                            dataList.clear();
                            JSONArray array = new JSONArray(json.getString("orderList"));
                            if (array.length() == 0) {
                                // An empty first page sets the no-data flag on the layout and
                                // still reports success, so the list is shown empty rather than as
                                // an error.
                                pullToRefreshLayout.setNodata(true);
                                pullToRefreshLayout.refreshFinish(0);//刷新成功
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                // Clears a no-data flag that an earlier empty response may have
                                // set.
                                pullToRefreshLayout.setNodata(false);
                                //执行到这里说明请求成功
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = new JSONObject(array.get(i).toString());
                                    dataList.add(new OrderListGoodsDataSet(
                                            object.getString("NAME"),
                                            object.getString("amount"),
                                            object.getInt("cnt"),
                                            object.getString("flowCode"),
                                            object.getString("iconUrl"),
                                            object.getInt("orderState"),
                                            object.getString("orderType"),
                                            object.getString("subtitle"),
                                            object.getInt("typeCount")
                                    ));
                                }
                                orderListListAdapter.notifyDataSetChanged();
                                pullToRefreshLayout.refreshFinish(0);//刷新成功
                            }
                        } else {
                            // The previous rows stay in place because the clear above runs only on
                            // a true returnCode; only the header closes with code 1 and the
                            // server's tip is shown.
                            pullToRefreshLayout.refreshFinish(1);//刷新失败
                            Toast.makeText(getActivity(), json.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any JSONException, including one raised by a single bad item, ends the
                        // refresh as failed.
                        pullToRefreshLayout.refreshFinish(1);//刷新失败
                        e.printStackTrace();
                    }
                } else {
                    pullToRefreshLayout.refreshFinish(1);//刷新失败
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refreshDataRequest.doPost();
    }

    //加载更多
    private void loadMorData() {
        // The page counter is advanced before the request is sent. On a failed transport, a parse
        // error or a false returnCode it is rolled back, but never below 1, so the same page can be
        // requested again.
        currentPageIndex++;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("state", state);
        params.put("orderType", orderType);
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        final HttpRequest initDataRequest = new HttpRequest(getActivity(), UrlUtil.getUserOrderListUrl, params, WifiApplication.getInstance().getTime(), false, null);
        initDataRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean returnResule, String resultStr) {
                if (returnResule) {
                    try {
                        JSONObject secretJson = new JSONObject(resultStr);
                        final JSONObject json = new JSONObject(initDataRequest.DecodeResult(secretJson));
                        // Unlike refresh, success never clears dataList; the new rows are appended
                        // after the existing ones.
                        if (json.getBoolean("returnCode")) {
                            JSONArray array = new JSONArray(json.getString("orderList"));
                            if (array.length() == 0) {
                                // An empty page is treated as the end of the list: the layout is
                                // marked no-data, the pull-up ends as a success, and
                                // currentPageIndex keeps its advanced value.
                                pullToRefreshLayout.setNodata(true);
                                pullToRefreshLayout.loadmoreFinish(0);//加载成功
                                orderListListAdapter.notifyDataSetChanged();
                            } else {
                                pullToRefreshLayout.setNodata(false);
                                //执行到这里说明请求成功
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = new JSONObject(array.get(i).toString());
                                    dataList.add(new OrderListGoodsDataSet(
                                            object.getString("NAME"),
                                            object.getString("amount"),
                                            object.getInt("cnt"),
                                            object.getString("flowCode"),
                                            object.getString("iconUrl"),
                                            object.getInt("orderState"),
                                            object.getString("orderType"),
                                            object.getString("subtitle"),
                                            object.getInt("typeCount")
                                    ));
                                }
                                orderListListAdapter.notifyDataSetChanged();
                                // The clamp keeps the index at 0 or more. With pageNum 10 and
                                // currentPageIndex 3, positon is 2 and the list scrolls to
                                // position 21, just past the 20 rows of the first two pages.
                                int positon = currentPageIndex - 1 < 0 ? 0 : currentPageIndex - 1;
                                listView.smoothScrollToPosition(pageNum * positon + 1);//滚动到刚刚加载的第一条
                                pullToRefreshLayout.loadmoreFinish(0);//加载成功
                            }
                        } else {
                            // On a false returnCode the page index is rolled back and
                            // loadmoreFinish reports a failure, so the same page is retried.
                            currentPageIndex--;
                            if (currentPageIndex < 1) {
                                currentPageIndex = 1;
                            }
                            pullToRefreshLayout.loadmoreFinish(1);//加载失败
                            Toast.makeText(getActivity(), json.getString("tip"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        pullToRefreshLayout.loadmoreFinish(1);//加载失败
                        currentPageIndex--;
                        if (currentPageIndex < 1) {
                            currentPageIndex = 1;
                        }
                        e.printStackTrace();
                    }
                } else {
                    currentPageIndex--;
                    if (currentPageIndex < 1) {
                        currentPageIndex = 1;
                    }
                    pullToRefreshLayout.loadmoreFinish(1);//加载失败
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initDataRequest.doPost();
    }

    /**
     * Has to run before the adapter and listeners are attached, because it fills listView and
     * pullToRefreshLayout from rootView.
     */
    private void initViews() {
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        listView = (PullableListView) rootView.findViewById(R.id.listView);
    }

    /**
     * Needs to be set before initData runs and before an item is tapped, because both the request
     * parameters and the click switch read it.
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
