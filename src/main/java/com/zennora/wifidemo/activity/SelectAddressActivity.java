/*
 * Shows the user's delivery addresses in a list and returns the chosen address id to the screen
 * that opened it. The list is fetched from the server again on every resume. The id passed in
 * under "selectedAddressId" marks which row starts selected. The adapter receives the handler, and
 * on a SELECTED_ADDRESS message the handler returns the id of the flagged row with result code 2.
 * If the server reports state 11025, the user is sent to OrderAddressActivity instead and this
 * screen closes.
 */
package com.zennora.wifidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.SelectAddressListAdapter;
import com.zennora.wifidemo.entity.SelectAddressDataSet;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单收货地址选择页面
 */
public class SelectAddressActivity extends FragmentActivity {
    private List<SelectAddressDataSet> dataList;
    private SelectAddressListAdapter selectAddressListAdapter;
    /**
     * Defaults to 0 when the launching intent has no "selectedAddressId", so no row starts
     * selected unless an address really has id 0.
     */
    private int selectedAddressId;      //当前选中的地址ID
    private ListView listView;
    /**
     * The only Message.what value the handler acts on; the adapter gets the handler at
     * construction time.
     */
    public static final int SELECTED_ADDRESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        // Read before any load so that each row built in loadAddress can compare its addressId
        // against it.
        selectedAddressId = this.getIntent().getIntExtra("selectedAddressId",0);
        initViews();

        // This list is only ever cleared and refilled, never reassigned, so the adapter and the
        // handler keep working on the same object.
        dataList = new ArrayList<>();
        selectAddressListAdapter = new SelectAddressListAdapter(this,dataList,handler);
        listView.setAdapter(selectAddressListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the user comes back
        // from another screen.
        loadAddress();
    }

    private void initViews(){
        listView = (ListView)findViewById(R.id.listView);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    //加载用户的收货地址列表
    private void loadAddress(){
        // Clearing and notifying before the request keeps repeated resumes from appending the same
        // addresses twice.
        dataList.clear();
        selectAddressListAdapter.notifyDataSetChanged();
        HashMap<String,Object> params = new HashMap<>();
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        // Only this one page is requested, with a page value of 100.
        params.put("pageNo",1);
        params.put("page",100);
        final HttpRequest initAddressRequest = new HttpRequest(SelectAddressActivity.this, UrlUtil.addressList, params, WifiApplication.getInstance().getTime(),true,"加载中...");
        initAddressRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean requestSuccess, String resultData) {
                if (requestSuccess) {
                    try {
                        JSONObject secretJson = new JSONObject(resultData);
                        // The state is checked before any decoding, so this branch never calls
                        // DecodeResult, and the screen finishes without setting a result.
                        if(secretJson.getInt("state")==11025){           //若用户还未填写任何收货地址
                            Intent intent = new Intent(SelectAddressActivity.this,OrderAddressActivity.class);
                            intent.putExtra("chooseForResult",false);
                            startActivity(intent);
                            finish();
                        } else {
                            // Each element becomes a row labelled cname, a space, then tel (cname
                            // "Li" and tel "123" give "Li 123"). The row is flagged selected only
                            // when its addressId equals selectedAddressId.
                            JSONArray resultJsonArray = new JSONArray(initAddressRequest.DecodeResult(secretJson));
                            for (int i = 0; i < resultJsonArray.length(); i++) {
                                JSONObject jsonObject = new JSONObject(resultJsonArray.getJSONObject(i).toString());
                                dataList.add(new SelectAddressDataSet(jsonObject.getInt("addressId"),
                                        jsonObject.getString("cname") + " " + jsonObject.getString("tel"),
                                        jsonObject.getString("address"),
                                        jsonObject.getInt("addressId") == selectedAddressId));
                            }
                            selectAddressListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached only when the request itself fails, not when the server returns an
                    // unexpected state.
                    Toast.makeText(SelectAddressActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        initAddressRequest.doPost();
    }

    //将页面跳转至结算页面，同时将选中的地址Id返回
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==SELECTED_ADDRESS){
                // Returns the first row flagged selected; if no row is flagged, nothing is
                // returned and the activity stays open.
                for(int i=0;i<dataList.size();i++){
                    if(dataList.get(i).isSelected()){
                        Intent intent = new Intent();
                        intent.putExtra("selectedAddressId",dataList.get(i).getAddressId());
                        // The id goes back under "selectedAddressId", the same key this activity
                        // reads on start.
                        setResult(2,intent);
                        finish();
                        break;
                    }
                }
            }
        }
    };
}
