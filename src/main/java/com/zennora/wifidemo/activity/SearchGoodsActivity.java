/*
 * Searches goods by name and shows the results in a pull-to-refresh list. Tapping the search icon
 * saves the typed text in str and calls getGoodsList; pulling to refresh calls it again with the
 * same str. getGoodsList sends an encrypted, signed GET request. Its callback decrypts the reply
 * into the shared goods field and posts a Message to myHandler, which rebinds the ListView on the
 * main looper. Tapping a row reads goods again and opens GoodsDetailActivity. Load-more always
 * reports that there is no more data.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class SearchGoodsActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener {
    ListView lv_Goods=null;

    private MyAdapter adapter;
    private static final String TAG = "SearchGoodsActivity";
    private List<GoodsInfo> goods;
    private PullToRefreshLayout refreshLayout;
    private String str;
    /**
     * Every message first removes the progress dialog. Code 10 shows the goods list, 11 ends the
     * refresh with status 1 and toasts the text in msg.obj, and 12 only toasts.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            DialogUtil.removeDialog(SearchGoodsActivity.this);
            super.handleMessage(msg);
            switch (msg.what) {
                case 10://搜索成功

                    // A new adapter is built on each success, so the list is rebound rather than
                    // updated in place. A null or empty result clears the list and shows a toast.
                    if(goods!=null&&goods.size()!=0) {
                        adapter = new MyAdapter(SearchGoodsActivity.this, goods);
                        adapter.notifyDataSetChanged();
                        lv_Goods.setAdapter(adapter);
                        // Scrolls to the last row, for example position 2 when three goods are
                        // shown.
                        lv_Goods.setSelection(lv_Goods.getCount() - 1);

                    }else{
                        lv_Goods.setAdapter(null);
                        ToastUtil.showToast(SearchGoodsActivity.this,"暂无该类商品!");
                    }

                    break;
                case 11://搜索失败
                    refreshLayout.refreshFinish(1);
                    ToastUtil.showToast(SearchGoodsActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(SearchGoodsActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onRefresh(PullToRefreshLayout view) {

        // Repeats the last search typed into the search box. Before any tap on the search icon,
        // str is still null.
        getGoodsList(str);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout view) {
        // Only page 1 is ever requested, so loading more ends at once with no data and status 0.
        view.setNodata(true);
        view.loadmoreFinish(0);
    }
    @Override
    protected void findViewId() {
        // lv_Goods and refreshLayout stay null until this method runs, and initData and
        // setListener both use them.
        addView(View.inflate(this,R.layout.activity_search,null));
        refreshLayout=(PullToRefreshLayout)findViewById(R.id.searchrefresh_view);
        lv_Goods=(ListView)findViewById(R.id.searchcontent_view);
        refreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        title_search.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        lv_Goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is cast to an index into goods, which holds whatever the latest
                // search stored.
                GoodsInfo goodsInfo=goods.get((int)id);
                Bundle bundle = new Bundle();
                bundle.putString("goodsId",goodsInfo.getGoodsId());
                bundle.putString("title",goodsInfo.getGoodsName());
                Intent intent = new Intent(SearchGoodsActivity.this, GoodsDetailActivity.class);
                //获取跳转数据
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setListener() {
        iv_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The query is kept in str so that pull-to-refresh runs the same search again.
                    str = ed_Search.getText().toString();
                    getGoodsList(str);

            }
        });
    }
    /**
     * The request object is serialized and wrapped as "{data:...}". The wrapped text is
     * AES-encrypted with a key built from the adjusted time plus its length, then signed with MD5
     * over the time followed by the ciphertext.
     */
    private void getGoodsList(String Condition) {

        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();

        HashMap<String,Object> map=new HashMap<>();
        map.put("page",1);
        map.put("state",2);
        map.put("goodsName",Condition);

        String result= "{data:"+ JsonUtil.getJson(map)+"}";
        Log.d(TAG, "================" + result);
        // Current milliseconds plus the offset stored in WifiApplication. getTime must return a
        // numeric string, or parseLong throws.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // Long plus int is numeric addition, not concatenation. For example, time 1000 and a
        // 50-character payload give the key "1050".
        String key = String.valueOf(time + result.length());
        String data = AESUtil.encode(result, key);
        // Here time is joined as text in front of the ciphertext, because data is a String. The
        // signature covers the data before URL encoding.
        String sign = MD5Util.MD5(time + data);
        try {
            // If UTF-8 were rejected, data would be sent without URL encoding.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time",String.valueOf(time));
        params.put("key", sign);
        // dl carries the payload length, so the receiver can rebuild the key from time plus dl.
        params.put("dl", String.valueOf(result.length()));

        client.get(UrlUtil.goodslist, params, new ResponseHandlerInterface(){
            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog shown in onStart is removed here, in onSuccess, in onFailure and in
                // myHandler. Every end path clears it.
                DialogUtil.removeDialog(SearchGoodsActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(SearchGoodsActivity.this, 0, "数据加载中...");
            }
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(SearchGoodsActivity.this);
                Log.d(TAG,"服务器端返回的数据为："+content);
                ResultBean result=JSON.parseObject(content,ResultBean.class);
                int state=result.getState();
                Message msg = new Message();
                switch (state){
                    case 0://操作成功
                        String resultJson;
                        // Decryption mirrors the request: the key is the numeric sum of dl and
                        // time from the reply.
                        long time=result.getTime();
                        int len=result.getDl();
                        String key=String.valueOf(len+time);
                        String data =result.getData();
                        String jsonStr=AESUtil.decode(data,key);
                        // The decrypted JSON nests twice. Its "data" string holds another object
                        // whose "data" is the goods array and whose "message" is text.
                        resultJson=JSON.parseObject(jsonStr).getString("data");
                        AbLogUtil.d(TAG, "解密结果为:" + resultJson);

                        JSONObject jsonRe=JSON.parseObject(resultJson);
                        goods= JSON.parseArray(jsonRe.getString("data"),GoodsInfo.class);
                        // A successful load ends the refresh with status 0 here. Failures end it
                        // with status 1 inside myHandler.
                        refreshLayout.refreshFinish(0);
                        msg.what=10;
                        // The message text is attached, but case 10 in myHandler does not read
                        // msg.obj.
                        msg.obj=jsonRe.getString("message");
                        myHandler.sendMessage(msg);

                        break;
                    case 11001://参数传递错误
                        msg.what=11;
                        msg.obj="参数传递错误";
                        myHandler.sendMessage(msg);
                        break;
                    // Any state other than 0 or 11001 is reported as an unknown error.
                    default://未知错误
                        msg.what = 11;
                        msg.obj="未知错误";
                        myHandler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(SearchGoodsActivity.this);
                Message msg = new Message();
                msg.what = 11;
                // The response body, which may be null, becomes the toast text.
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Binds each GoodsInfo to one row showing its name, sale price and icon. Inflated rows are
     * reused through the ViewHolder tag.
     */
    private class MyAdapter extends Adapter<GoodsInfo> {

        public MyAdapter(Context context, List<GoodsInfo> list) {
            super(context, list);
        }
        @Override
        protected View ourView(int position, View convertView, ViewGroup parent) {
            final GoodsInfo goodsInfo=list.get(position);
            ViewHolder viewHolder;
            if(convertView==null){
                convertView=View.inflate(context,R.layout.activity_newgoodsitem,null);
                viewHolder=new ViewHolder();
                viewHolder.tvIndexItemValue = (TextView)convertView.findViewById(R.id.newgoodsitem_name);
                viewHolder.tvprice=(TextView)convertView.findViewById(R.id.newgoodsitem_price);
                viewHolder.ivIndexItemimg = (ImageView)convertView.findViewById(R.id.newgoodsitem_img);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)convertView.getTag();
                // A recycled row is cleared before it is rebound, so values from its previous item
                // are not shown.
                resetViewHolder(viewHolder);
            }
            viewHolder.tvIndexItemValue.setText(goodsInfo.getGoodsName());
            viewHolder.tvprice.setText(goodsInfo.getSalePrice());
            WifiApplication.getInstance().display(goodsInfo.getIconUrl(), viewHolder.ivIndexItemimg);
            return convertView;
        }
    }
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private ImageView ivIndexItemimg;
        private TextView tvIndexItemValue;
        private TextView tvprice;
    }
    /**
     * 清空ViewHolder数据
     *
     */
    protected void resetViewHolder(ViewHolder p_ViewHolder) {
        p_ViewHolder.tvIndexItemValue.setText(null);
        p_ViewHolder.tvprice.setText(null);
        // Dropping the old drawable keeps the previous item's icon from showing until display
        // loads the new one.
        p_ViewHolder.ivIndexItemimg.setImageDrawable(null);
    }
}
