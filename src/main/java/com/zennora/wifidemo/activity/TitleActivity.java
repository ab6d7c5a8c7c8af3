/*
 * Base class for screens with a title bar. onCreate inflates the bar layout, binds its widgets,
 * makes the left icon close the screen, and then calls the subclass hooks findViewId, initView,
 * initData and setListener in that order. Subclasses place their content with addView, so the
 * views bound in findViewId are ready for the later hooks. It also offers shared helpers:
 * navigation, a connectivity check, building encrypted request parameters for POST or GET, parsing
 * a server reply into a ResultBean, and dimming the window behind a popup.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 带标题栏的界面基类
 * <p>
 * 标题栏：左侧返回图标(默认隐藏，点击关闭界面)、标题、右侧图标/按钮(默认隐藏)、搜索框(默认隐藏)。
 * 界面内容由子类在findViewId/initView中通过addView加入标题栏下方的内容区。
 * onCreate中依次调用 findViewId -> initView -> initData -> setListener。
 */
public abstract class TitleActivity extends FragmentActivity {

    /** 标题栏 */
    protected RelativeLayout title_bar;
    /** 标题栏左侧返回图标 */
    protected ImageView ivLeft;
    /** 标题栏右侧图标 */
    protected ImageView ivRight;
    /** 标题栏右侧按钮 */
    protected Button btRight;
    /** 标题栏中的搜索框 */
    protected LinearLayout title_search;
    /** 搜索输入框 */
    protected EditText ed_Search;
    /** 搜索图标 */
    protected ImageView iv_Search;

    /** 当前连接的WiFi的SSID与MAC，未取得时为空串 */
    protected String ssd = "";
    protected String mac = "";

    private TextView tvTitle;
    private FrameLayout layoutContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in the layout that getTitleLayoutId returns.
        setContentView(getTitleLayoutId());
        title_bar = (RelativeLayout) findViewById(R.id.title_activity_bar);
        ivLeft = (ImageView) findViewById(R.id.title_activity_left);
        ivRight = (ImageView) findViewById(R.id.title_activity_right);
        btRight = (Button) findViewById(R.id.title_activity_right_button);
        tvTitle = (TextView) findViewById(R.id.title_activity_title);
        title_search = (LinearLayout) findViewById(R.id.title_activity_search);
        ed_Search = (EditText) findViewById(R.id.title_activity_search_text);
        iv_Search = (ImageView) findViewById(R.id.title_activity_search_icon);
        layoutContent = (FrameLayout) findViewById(R.id.title_activity_content);

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The hooks run after the bar is bound, so subclasses can use ivLeft and setTitle from
        // initView onward.
        findViewId();
        initView();
        initData();
        setListener();
    }

    /**
     * 标题栏布局，TitleWhiteActivity换成白色样式
     */
    int getTitleLayoutId() {
        return R.layout.title_activity;
    }

    /**
     * 查找控件，一般在此addView加入界面布局
     */
    protected abstract void findViewId();

    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 初始化data
     */
    protected abstract void initData();

    /**
     * 为view设置监听
     */
    protected abstract void setListener();

    /**
     * 把界面布局加入标题栏下方的内容区，铺满内容区
     */
    public void addView(View view) {
        layoutContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The null check covers calls made before onCreate has bound the title view; the super
        // call still sets the window title.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 跳转到另一界面
     *
     * @param cls    目标界面
     * @param finish 是否关闭当前界面
     */
    public void replaceActivity(Class<?> cls, boolean finish) {
        startActivity(new Intent(this, cls));
        if (finish) {
            finish();
        }
    }

    /**
     * 当前是否有可用的网络连接
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * POST请求的参数：message经AES加密(种子为time+长度)并URL编码，key为MD5(time+data)
     *
     * @param url     请求地址
     * @param message 请求json串
     * @param time    请求时间戳(已加上与服务器的时间差)
     */
    protected RequestParams makePostReqParam(String url, String message, Long time) {
        // The seed is the numeric sum of time and message length, not their concatenation: time
        // 1000 with a 20-character message gives the seed "1020".
        String data = AESUtil.encode(message, String.valueOf(time + message.length()));
        // Here time + data is string concatenation because data is a String: 1000 and "abc" hash
        // "1000abc". The key covers the ciphertext as it was before URL encoding.
        String key = MD5Util.MD5(time + data);
        try {
            // UTF-8 is always supported in Java, so this catch does not run in practice.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // dl carries the plaintext length that the seed also uses.
        params.put("dl", String.valueOf(message.length()));
        return params;
    }

    /**
     * GET请求的查询串(不含"?")，加密同makePostReqParam；data在查询串中再编码一次
     */
    protected String makeGetReqParam(String url, String message, Long time) {
        String data = AESUtil.encode(message, String.valueOf(time + message.length()));
        String key = MD5Util.MD5(time + data);
        try {
            // Encoding twice turns "+" into "%2B" and then into "%252B".
            data = URLEncoder.encode(URLEncoder.encode(data, "utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Values are joined in the order time, data, key, dl with no leading "?"; only data is
        // URL-encoded.
        return String.format("time=%s&data=%s&key=%s&dl=%s", time, data, key, message.length());
    }

    /**
     * 解析服务器返回的数据结构；无法解析时state为-1(未知错误)
     */
    protected ResultBean getServerResult(String content) {
        try {
            // A null result and a parse exception both fall through to the state -1 fallback, so
            // callers never get null.
            ResultBean result = JSON.parseObject(content, ResultBean.class);
            if (result != null) {
                return result;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        ResultBean result = new ResultBean();
        result.setState(-1);
        return result;
    }

    /**
     * 设置界面背景透明度，弹出窗口时变暗，1为不透明
     */
    protected void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, 0.5 dims the window by half behind a popup, and poponDismissListener sets
        // it back to 1.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 弹出窗口关闭时恢复界面背景
     */
    protected class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }
}
