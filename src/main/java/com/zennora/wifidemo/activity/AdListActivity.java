/*
 * Shows a paged list of ad tasks under a banner carousel, and opens a detail screen for the tapped
 * ad. Pull-to-refresh and load-more both go through getAdList, which sends device info plus page
 * number as an AES-encrypted, MD5-signed GET request. getAdList decrypts the reply and fills the
 * shared adInfos list on page 1 or appends to it on later pages. It then posts a message to
 * myHandler, which builds or refreshes the adapter or shows a toast. The field page tracks the
 * last requested page and is rolled back when a load-more fails.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.AdListAdapter;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.PageBean;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.util.images.AbImageLoader;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * Screen controller; it is its own PullToRefreshLayout listener, so both gestures land in
 * onRefresh and onLoadMore below.
 */
public class AdListActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener{
    private static final String TAG = "TaskFragment";
    private PullToRefreshLayout refreshLayout;
    private ListView lv_Ad;
    private AdListAdapter adapter;
    private List<AdInfo> adInfos;
    public LayoutInflater mInflater;
    AbSlidingPlayView mSlidingPlayView = null;
    private AbImageLoader abImageLoader = null;
    /**
     * Last page requested; starts at 1, set to 1 by onRefresh, incremented by onLoadMore, and
     * decremented by finishPull when a later page fails.
     */
    private int page = 1;
    /**
     * Paging info from the most recent successful reply; myHandler reads its total and pageNo to
     * decide on the "no more data" toast.
     */
    private PageBean pageBean;
    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_taskmain, null));
    }

    @Override
    protected void initView() {
        setTitle("广告任务中心");
        ivLeft.setVisibility(View.VISIBLE);
        mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.task_play);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.taskrefresh_view);
        lv_Ad = (ListView) findViewById(R.id.taskcontent_view);
        refreshLayout.setOnRefreshListener(this);
        // The carousel is filled before the first request, so it shows even if the list load
        // fails.
        testImasge();
        // Starts the first load by hand, as if the user had pulled to refresh, so page 1 is
        // requested on open.
        onRefresh(refreshLayout);
        lv_Ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes adInfos by the row id; this relies on the adapter's ids matching list
                // positions.
                AdInfo adInfo = adInfos.get((int) id);
                Bundle b = new Bundle();
                b.putSerializable("adinfo", adInfo);
                Intent i = new Intent(AdListActivity.this, TaskDetail.class);
                i.putExtras(b);
                startActivity(i);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * page is passed as a string and shadows the field, so the callbacks below parse this copy
     * rather than the current value of this.page.
     */
    private void getAdList(TelePhoneInfo phoneInfo,String page,String adType) {
        RequestParams params = new RequestParams();
        HashMap<String,Object> map = null;
        String clickkString = JsonUtil.getJson(phoneInfo);
        // The body is assembled by string concatenation as {click:<phone json>,data:<page/adType
        // json>}; the outer keys are not quoted.
        String json = "{click:"+clickkString+",";
        map = new HashMap<String, Object>();
        map.put("page", page);
        map.put("adType",adType);
        String json1 = JsonUtil.getJson(map);
        json1 = "data:" + json1 + "}";
        AbLogUtil.d(TAG,"-----------------------"+json1);
        json = json + json1;
        Log.d(TAG,"================"+json);
        // The clock is shifted by an offset held by WifiApplication, so the timestamp follows that
        // adjusted time rather than the raw device clock.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // The AES seed is the decimal string of time plus body length; for example, time 1000 and
        // a 50-character body give "1050". The server can rebuild it from the time and dl params.
        String keySeed = String.valueOf(time + json.length());
        String data = AESUtil.encode(json, keySeed);
        // Long plus String concatenates here, so the signature is MD5 of the time digits followed
        // by the ciphertext, computed before URL-encoding.
        String key = MD5Util.MD5(time + data);
        try {
            // URL-encoding happens after signing; if encoding throws, the unencoded ciphertext is
            // sent.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key",key);
        // dl is the plaintext length, the second half of the key seed.
        params.put("dl", String.valueOf(json.length()));
        HttpClientUtils.get(UrlUtil.getAdlist, params, new ResponseHandlerInterface() {
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(AdListActivity.this);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(AdListActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                DialogUtil.removeDialog(AdListActivity.this);
                Log.d(TAG, "服务器端返回的数据为：" + content);
                // The outer reply is plain JSON carrying state, time, dl and encrypted data.
                ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
                int state = resultBean.getState();
                Message mess = new Message();
                String result = null;
                switch (state) {
                    case 0:
                        long time = resultBean.getTime();
                        int dl = resultBean.getDl();
                        // The reply seed mirrors the request: dl + time as a long sum, then its
                        // decimal string.
                        String keySeed = String.valueOf(dl + time);
                        String data = resultBean.getData();
                        data = AESUtil.decode(data, keySeed);
                        JSONObject dataObj = JSON.parseObject(data);
                        // The decrypted payload wraps its content under "data", and that content
                        // is JSON again, holding the ad array, paging info and a message.
                        result = dataObj.getString("data");
                        AbLogUtil.d(TAG,"解密结果为:"+result);
                        JSONObject jsonObject = JSON.parseObject(result);
                        // On page 1 the list is replaced; on later pages it is appended to, so
                        // pulling down discards earlier pages.
                        if (Integer.parseInt(page) == 1) {
                            adInfos = JSON.parseArray(jsonObject.getString("data"), AdInfo.class);
                            refreshLayout.refreshFinish(0);
                        } else {
                            List<AdInfo> list = JSON.parseArray(jsonObject.getString("data"), AdInfo.class);
                            // A later page can arrive before any first page has been stored, so a
                            // null list is replaced instead of appended to.
                            if (adInfos == null) {
                                adInfos = list;
                            } else {
                                adInfos.addAll(list);
                            }
                            refreshLayout.loadmoreFinish(0);
                        }
                        // Paging info is stored before the message is posted, because myHandler's
                        // case 10 reads it.
                        pageBean = JSON.parseObject(jsonObject.getString("page"), PageBean.class);
                        // Code 10 tells myHandler the list changed; codes 11 carry a toast text in
                        // obj.
                        mess.what = 10;
                        mess.obj = jsonObject.getString("message");
                        myHandler.sendMessage(mess);
                        break;
                    // Server code 11001 is reported as a parameter error; any other nonzero state
                    // falls to the generic message.
                    case 11001:
                        mess.what = 11;
                        mess.obj = "参数传递错误";
                        finishPull(page);
                        myHandler.sendMessage(mess);
                        break;
                    default:
                        mess.what = 11;
                        mess.obj = "未知错误";
                        finishPull(page);
                        myHandler.sendMessage(mess);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                DialogUtil.removeDialog(AdListActivity.this);
                Message mess = new Message();
                mess.what = 11;
                mess.obj = content;
                finishPull(page);
                myHandler.sendMessage(mess);
            }
        });
    }

    /**
     * Closes the refresh or load-more spinner with result 1. For a later page it also steps
     * this.page back, so the next load-more asks for the same page again.
     */
    private void finishPull(String page) {
        if (Integer.parseInt(page) == 1) {
            refreshLayout.refreshFinish(1);
        } else {
            this.page--;
            refreshLayout.loadmoreFinish(1);
        }
    }

    /**
     * Fills the carousel with three inflated items: the first two use a bundled drawable, and the
     * third loads its image from a remote address through AbImageLoader.
     */
    private void testImasge() {
        abImageLoader = AbImageLoader.getInstance(this);
        mInflater = LayoutInflater.from(this);
        View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
        TextView mPlayText = (TextView)mPlayView.findViewById(R.id.mPlayText);
        mPlayText.setText("广告来了广告大发好啊");
        mPlayImage.setBackgroundResource(R.drawable.testuserimg);
        View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage1 = (ImageView)mPlayView1.findViewById(R.id.mPlayImage);
        TextView mPlayText1 = (TextView)mPlayView1.findViewById(R.id.mPlayText);
        mPlayText1.setText("呃呃呃呃");
        mPlayImage1.setBackgroundResource(R.drawable.testuserimg);
        View mPlayView2 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage2 = (ImageView)mPlayView2.findViewById(R.id.mPlayImage);
        TextView mPlayText2 = (TextView)mPlayView2.findViewById(R.id.mPlayText);
        mPlayText2.setText("这是在哪里啊");
        abImageLoader.display(mPlayImage2,"http://10.10.1.16/dev/120x120/2015-07/14/14368379891297848.png");
        // The carousel's navigation indicator is aligned to the right.
        mSlidingPlayView.setNavHorizontalGravity(Gravity.RIGHT);
        mSlidingPlayView.addView(mPlayView);
        mSlidingPlayView.addView(mPlayView1);
        mSlidingPlayView.addView(mPlayView2);
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity; all
     * list and toast updates are made there.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            DialogUtil.removeDialog(AdListActivity.this);
            super.handleMessage(msg);
            switch (msg.what) {
                //获取广告列表成功
                case 10:
                    // A fresh adapter is built on page 1 or if none exists yet, because page 1
                    // replaces the adInfos reference and an old adapter would keep the previous
                    // list.
                    if (page == 1 || adapter == null) {
                        adapter = new AdListAdapter(AdListActivity.this,adInfos);
                        lv_Ad.setAdapter(adapter);
                    } else {
                        // On later pages adInfos is the same list with items added, so a notify is
                        // enough; the selection then jumps to the last row.
                        adapter.notifyDataSetChanged();
                        lv_Ad.setAdapter(adapter);
                        lv_Ad.setSelection(lv_Ad.getCount() - 1);
                    }
                    // A total below 10 on a page past the first is taken as the end of the data,
                    // and the "no more data" toast is shown.
                    if (Integer.parseInt(pageBean.getTotal()) < 10 && Integer.parseInt(pageBean.getPageNo()) > 1) {
                        ToastUtil.showToast(AdListActivity.this, "没有更多数据了！");
                    }
                    break;
                case 11:
                    ToastUtil.showToast(AdListActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(AdListActivity.this, (String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reset before the request, so the success and failure paths both treat this call as page
        // 1.
        page = 1;
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(AdListActivity.this,"");
        if (phoneInfo == null) {
            ToastUtil.showToast(AdListActivity.this,"手机信息获取失败！");
        }
        getAdList(phoneInfo, String.valueOf(page), "1");
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Incremented before the request; finishPull undoes this if the request fails, so failed
        // pages are not skipped.
        page++;
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(AdListActivity.this,"");
        if (phoneInfo == null) {
            ToastUtil.showToast(AdListActivity.this,"手机信息获取失败！");
        }
        getAdList(phoneInfo, String.valueOf(page), "1");
    }
}
