/*
 * Lists the user's delivery addresses and either returns one to the caller or opens it for
 * editing. loadData runs on every onResume, so returning from OrderAddressDetailActivity after an
 * add or edit refreshes the list. The request posts userId, pageNo and a page size of 10. The
 * callbacks repost to myHandler, and handlerData rebuilds the adapter from the "data" array. The
 * item click listener reads the same jsonArray by row position, and the "chooseForResult" extra
 * decides which path it takes.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.OrderAddressAdapter;
import com.zennora.wifidemo.model.OrderAddress;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAddressActivity extends TitleActivity implements View.OnClickListener {
    private static final String TAG = "OrderAddressActivity";
    private int pageNo = 1;
    private Button order_address_new_btn;
    private ListView order_address_list;
    private OrderAddressAdapter adapter;
    private Context context;
    private JSONArray jsonArray;



    /**
     * what 10 carries the response JSONObject and 11 the int failure code from onFail. Only the
     * failure branch removes the dialog here; the success path removes it at the end of
     * handlerData.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10 :
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    handlerData(jsonObj);
                    break;
                case 11 :
                    Integer state = (Integer) msg.obj;
                    switch (state){
                        // 11025 means there are no more addresses; other failure codes also
                        // remove the dialog and show a message.
                        case 11025 :
                            ToastUtil.showToast(context,"没有更多收货地址信息");
                            DialogUtil.removeDialog(context);
                            break;
                        default :
                            ToastUtil.showToast(context,"获取收货地址失败");
                            DialogUtil.removeDialog(context);
                            break;

                    }
                    break;
            }
        }
    };
    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_order_address, null));
        order_address_new_btn = (Button) findViewById(R.id.order_address_new_btn);
        order_address_list = (ListView) findViewById(R.id.order_address_list);
        order_address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 // If the caller does not pass chooseForResult, it defaults to true, so a tap
                 // returns the address instead of opening it for editing.
                 boolean chooseForResult =    getIntent().getExtras().getBoolean("chooseForResult", true);
                if (chooseForResult){//是否用于返回地址
                    // The row position indexes jsonArray directly, which works because the
                    // adapter's list is copied from this array in the same order.
                    JSONObject item = jsonArray.getJSONObject(position);
                    OrderAddress orderAddress = new OrderAddress();
                    orderAddress.setAddress(item.getString("headAddress"));
                    orderAddress.setCname(item.getString("cname"));
                    orderAddress.setTel(item.getString("tel"));
                    orderAddress.setAddressId(item.getString("addressId"));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("orderAddressInfo", orderAddress);
                    intent.putExtras(bundle);
                    // The caller gets result code 1002 and the OrderAddress under
                    // "orderAddressInfo".
                    setResult(1002, intent);
                    finish();

                }else {
                    JSONObject jsonObject = jsonArray.getJSONObject(position);
                    Intent intent = new Intent(context, OrderAddressDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isAdd", false);

                    // The server's "headAddress" field becomes the detail screen's "address" extra
                    // and its "address" field becomes "street", so these keys are not one-to-one.
                    bundle.putString("address", jsonObject.getString("headAddress"));
                    bundle.putString("street", jsonObject.getString("address"));
                    bundle.putString("personName", jsonObject.getString("cname"));
                    bundle.putString("personPhone", jsonObject.getString("tel"));
                    bundle.putString("code", jsonObject.getString("zipcode"));

                    bundle.putString("provinceId", jsonObject.getString("provinceId"));
                    bundle.putString("cityId", jsonObject.getString("cityId"));
                    bundle.putString("areaId", jsonObject.getString("areaId"));
                    // Any non-zero isDefault counts as default: 1 gives true and 0 gives false.
                    bundle.putBoolean("isDefault", jsonObject.getIntValue("isDefault") == 0 ? false : true);
                    bundle.putString("addressId", jsonObject.getString("addressId"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // The click listener reads context only when a row is tapped, so setting it after the
        // listener is registered still works.
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in initData means each return to this screen fetches the list
        // again.
        loadData();
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        setTitle("管理收货地址");

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void setListener() {
        order_address_new_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_address_new_btn://新增地址
                Intent intent = new Intent(this,OrderAddressDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAdd",true);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
        }
    }


    /**
     * 获取我的收货地址列表
     */
    private void loadData() {

        // The progress dialog is shown here because isShowDialog is false below; handlerData or
        // the failure branch in myHandler removes it.
        DialogUtil.showProgressDialog(context,0,"加载中...");
        HashMap<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("userId", WifiApplication.getInstance().getUserId_2());
        postParams.put("pageNo", pageNo);
        // The page size is sent under the key "page", separate from the pageNo index.
        postParams.put("page", 10);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(postParams, UrlUtil.addressList, new BaseHandler(null) {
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

    /**
     *  处理地址数据
     * @param jsonObj 服务器返回json数据
     */
    private void handlerData(JSONObject jsonObj){

        // With pageNo 1, the response array replaces jsonArray, so a reload on resume discards the
        // old rows.
        if (pageNo == 1) {
            jsonArray = jsonObj.getJSONArray("data");
        } else {
            jsonArray.add(jsonObj.getJSONArray("data"));
        }

        // OrderAddressAdapter takes an ArrayList<JSONObject>, so each array element is copied into
        // one.
        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObjectArrayList.add(jsonObject);
        }
        // The first page gets a fresh adapter. Later pages reuse the existing one and scroll to
        // the last row.
        if (pageNo == 1) {
            adapter = new OrderAddressAdapter(context, jsonObjectArrayList);
            order_address_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
            order_address_list.setAdapter(adapter);
            order_address_list.setSelection(order_address_list.getCount() - 1);
        }
        // The dialog is removed only after the list is bound, so it stays up while rows are built.
        DialogUtil.removeDialog(context);
    }
}
