/*
 * Shows a selectable list of offices fetched from the server and opens JobActivity for the one the
 * user taps. initData starts getIndustryList, which posts paterId 0 to UrlUtil.getUserOffice. The
 * BaseHandler callbacks do no UI work; they wrap the result in a Message for myHandler. On state
 * 0, handleData parses the "list" array into OfficeBean objects and drawView binds them to the
 * ListView. A tap starts JobActivity with request code 101, and a result code of 101 finishes this
 * screen as well.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.OfficeBean;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

public class OfficeSelectActivity extends TitleWhiteActivity {

    private Context context = this;
    private static final String TAG = "AddressSelectActivity";
    private MyAdapter adapter;
    private List<OfficeBean> list;
    private ListView lv_industy;





    /**
     * Handles reposted network results: what 10 carries the response JSONObject and 11 carries the
     * int failure code. The loading dialog is removed before the switch, so it closes whatever the
     * outcome.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(OfficeSelectActivity.this);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject)msg.obj;
                    Integer state = jsonObj.getInteger("state");
                    // Only state 0 is acted on; any other state leaves the list empty and shows no
                    // message.
                    switch (state){
                        case 0: // 成功
                            handleData(jsonObj.getJSONArray("list"));
                            break;

                    }
                    break;
                case 11:
                    // onFail stores an int, autoboxed to Integer, so String.valueOf is used
                    // instead of a String cast; failure code 5 would be shown as the toast "5".
                    ToastUtil.showToast(OfficeSelectActivity.this, String.valueOf(msg.obj));

                    break;

                case 12:
                    ToastUtil.showToast(OfficeSelectActivity.this, (String) msg.obj);
                    break;

                default:
                    ToastUtil.showToast(OfficeSelectActivity.this, (String) msg.obj);
                    break;
            }
        }

    };


    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_address, null));
        lv_industy = (ListView) findViewById(R.id.province_list_view);
    }

    @Override
    protected void initView() {
        setTitle("设置行业");
        ivLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

        getIndustryList();
    }

    @Override
    protected void setListener() {

    }

    /** 获取行业列表信息 */
    private void getIndustryList() {
        RequestParams params = new RequestParams();
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("paterId",0);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        // With isShowDialog set, BaseNetworkAction shows its own loading dialog, which myHandler
        // removes when a reply arrives.
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(postParams, UrlUtil.getUserOffice, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject response) {
                Message myMsg = new Message();
                myMsg.obj = response;
                myMsg.what = 10;
                myHandler.sendMessage(myMsg);
            }

            @Override
            public void onFail(int msg) {
                Message myMsg = new Message();
                myMsg.what = 11;
                myMsg.obj = msg;
                myHandler.sendMessage(myMsg);
            }
        });
    }

    /** 处理行业数据 */
    private void handleData(JSONArray jsonArray){

        // A null array and an empty array both end in the same failure toast, and no adapter is
        // set.
        if (jsonArray != null && jsonArray.size()>0){
            list = JSON.parseArray(jsonArray.toString(), OfficeBean.class);
            drawView();
        }else {
            ToastUtil.showToast(this,"获取数据失败 ！");
        }
    }

    /** 显示行业列表 */
    private void drawView() {
        // The click handler reads the same list the adapter was built from, so a row position maps
        // directly to its OfficeBean.
        adapter = new MyAdapter(this, list);
        lv_industy.setAdapter(adapter);
        lv_industy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfficeBean office=  list.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("office",office);
                Intent intent = new Intent(OfficeSelectActivity.this,JobActivity.class);
                intent.putExtras(bundle);

                // Only the result code is checked on return, not this request code.
                startActivityForResult(intent,101);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When JobActivity returns result code 101, this screen closes too, so both leave
        // together; any other result code leaves it open.
        switch (resultCode){
            case 101:
                finish();
                break;
        }
    }

    private class MyAdapter extends Adapter<OfficeBean> {



        public MyAdapter(Context context, List<OfficeBean> list) {
            super(context, list);
        }

        @Override
        protected View ourView(final int position, View convertView,
                               ViewGroup parent) {

            OfficeBean bean = list.get(position);
            ViewHolder holder = null;
            // Only newly inflated rows look up the TextView; recycled rows get it from the tag, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_cityitem, null);
                holder = new ViewHolder();
                holder.tvIndexItemValue = (TextView) convertView
                        .findViewById(R.id.cityitem_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvIndexItemValue.setText(bean.getDescribe());
            return convertView;
        }
    }


    static class ViewHolder {
        TextView tvIndexItemValue;
    }

}
