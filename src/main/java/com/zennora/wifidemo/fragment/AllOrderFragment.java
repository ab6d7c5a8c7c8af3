/*
 * Shows the user's order list with pull-to-refresh paging: each refresh or resume loads page 1,
 * and each load-more asks for the next page. getMyOrder encrypts and signs the request, posts it,
 * then decrypts the reply. On success, the orders replace or extend orderInfoList, and a what=10
 * message has myHandler rebuild or refresh the adapter. The page field tracks the last requested
 * page, and finishPull winds it back when a later page fails.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.OrderDetailActivity;
import com.zennora.wifidemo.adapter.OrderAdapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.OrderInfo;
import com.zennora.wifidemo.model.PageBean;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * 我的所有订单记录
 */
public class AllOrderFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    /** 在本类中的日志tag. */
    private static final String TAG = "AllOrderFragment";

    private PullToRefreshLayout refreshLayout;
    private ListView lv_Order;

    private int page = 1;
    private OrderAdapter adapter;
    private List<OrderInfo> orderInfoList;
    private PageBean pageBean;

    /**
     * Built with no Looper argument, so it handles messages on the thread that created the
     * fragment. what=10 refreshes the list, and 11 or 12 shows msg.obj as a toast.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    // Page 1 puts a new list object in orderInfoList, so a new adapter is needed.
                    // Later pages append to the same list, so notifying the adapter and scrolling
                    // to the last row is enough.
                    if (page == 1){
                        adapter = new OrderAdapter(getActivity(), orderInfoList);
                        lv_Order.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                        lv_Order.setAdapter(adapter);
                        lv_Order.setSelection(lv_Order.getCount() - 1);
                    }
                    // On page 1, msg.obj is null and this check fails. On a later page, a batch
                    // under 10 orders sets the marker string: for example, page 3 returning 4
                    // orders shows the no-more-data toast.
                    if (Integer.parseInt(pageBean.getPageNo()) > 1 && "完毕".equals((String) msg.obj)){
                        ToastUtil.showToast(getActivity(), "没有更多数据了！");
                    }
                    break;
                case 11:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(getActivity(), (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_orderlist, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.myorderrefresh_view);
        lv_Order = (ListView) getView().findViewById(R.id.myordercontent_view);
        // position indexes orderInfoList directly, which works because the adapter is built over
        // that same list.
        lv_Order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到订单详情页面
                OrderInfo orderInfo = orderInfoList.get(position);
                GoodsInfo goodsInfo = orderInfo.getGoodsInfo();

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", orderInfo);
                bundle.putSerializable("goods", goodsInfo);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads page 1 each time the fragment resumes, including the first time it is shown.
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging so the reply replaces the list instead of appending to it.
        page = 1;
        getMyOrder(WifiApplication.getInstance().getUserId_2(), String.valueOf(page));
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request is sent; finishPull undoes this if the request fails.
        page++;
        getMyOrder(WifiApplication.getInstance().getUserId_2(), String.valueOf(page));
    }

    /**
     * 请求未成功时结束刷新/加载状态
     * @param page     当前页
     */
    private void finishPull(String page) {
        // Page 1 only ends the refresh. A later page also steps the field back one, so the next
        // load-more retries that page: a failed request for page 3 leaves page at 2. Success paths
        // pass 0 to these calls, and failures pass 1.
        if (Integer.parseInt(page) == 1) {
            refreshLayout.refreshFinish(1);
        } else {
            this.page--;
            refreshLayout.loadmoreFinish(1);
        }
    }

    /**
     * 获取我的订单信息
     * @param userId   用户id
     * @param page     当前页
     */
    private void getMyOrder(String userId, final String page) {
        RequestParams params = new RequestParams();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("page", page);
        // The body is the map wrapped as {data:{...}} with an unquoted key; its length is sent as
        // dl and also feeds the key seed.
        String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";

        // time is the current millis plus the parsed value from WifiApplication.getTime. The AES
        // seed is the numeric sum of time and body length: 1000 and 40 give "1040". key is the MD5
        // of time's digits followed by the ciphertext, which is a string join, not a sum.
        Log.d(TAG, "================" + jsonStr);

        //构造时间戳time
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        //构造AES加密需要的key
        String keySeed = String.valueOf(time + jsonStr.length());
        //对data内容进行加密
        String data = AESUtil.encode(jsonStr,keySeed);
        //获取key值
        String key = MD5Util.MD5(time + data);
        //对data进行encode处理
        try {
            // Runs after key is computed, so the MD5 covers the raw ciphertext, not its
            // URL-encoded form. Every Java platform must support UTF-8, so the catch is not
            // expected to run.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //封装请求参数
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonStr.length()));

        // The callbacks use the final page parameter, not the field, so they act on the page this
        // request asked for.
        HttpClientUtils.post(UrlUtil.userOrders, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                // 移除进度框
                DialogUtil.removeDialog(getActivity());
            }

            @Override
            public void onStart() {
                super.onStart();
                // 开启进度框
                DialogUtil.showProgressDialog(getActivity(), 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // 移除进度框
                DialogUtil.removeDialog(getActivity());

                // The reply is decrypted with a seed built the same way as the request's: the
                // numeric sum of the returned dl and time.
                Log.d(TAG, "服务器端返回的数据为：" + content);
                //获取响应结果
                ResultBean result = JSON.parseObject(content, ResultBean.class);
                //获取time
                long time = result.getTime();
                //获取dl
                int len = result.getDl();
                //计算解密所需key的种子
                String keySeed = String.valueOf(len + time);
                //获取状态码
                int state = result.getState();
                // Every non-zero state ends the pull here, including codes that fall to default
                // and show nothing.
                if (state != 0) {
                    finishPull(page);
                }
                Message msg = new Message();
                switch (state){
                    // The decrypted text holds an object whose data field is itself a JSON string.
                    // That inner object's data is the order array, and its page is the paging
                    // info.
                    case 0:  //成功访问服务器
                        //获取服务器端响应的数据
                        String data = result.getData();
                        //解析加密类型数据，使用time+dl
                        String  jsonStr = AESUtil.decode(data, keySeed);
                        //获取最终的json数据
                        String resultJson = JSON.parseObject(jsonStr).getString("data");
                        //解释json数据
                        JSONObject jsonObject = JSON.parseObject(resultJson);
                        AbLogUtil.d(TAG, "最终解析数据为：" + jsonObject.getString("data"));

                        // A later page appends to the list built by page 1, so it needs
                        // orderInfoList to be non-null.
                        if (Integer.parseInt(page) == 1){
                            orderInfoList = JSON.parseArray(jsonObject.getString("data"), OrderInfo.class);
                            refreshLayout.refreshFinish(0);
                        }else {
                            List<OrderInfo> gs = JSON.parseArray(jsonObject.getString("data"), OrderInfo.class);
                            orderInfoList.addAll(gs);
                            refreshLayout.loadmoreFinish(0);
                            if (gs.size() < 10){
                                msg.obj = "完毕";
                            }else {
                                msg.obj = jsonObject.getString("message");
                            }
                        }
                        //获取page
                        pageBean = JSON.parseObject(jsonObject.getString("page"), PageBean.class);
                        // The list and pageBean are both set before this message is sent, so the
                        // handler sees the new data and page number.
                        msg.what = 10;
                        myHandler.sendMessage(msg);
                        break;
                    case 11008: //参数传递错误
                        msg.what = 11;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    case 11009:  //用户已经存在
                        msg.what = 11;
                        msg.obj = "用户已存在！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // 移除进度框
                DialogUtil.removeDialog(getActivity());
                // Passes the request's page, so a failed load-more rolls the field back; the
                // failure content becomes the toast text.
                finishPull(page);

                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }
}
