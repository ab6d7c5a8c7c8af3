/*
 * Lets the user create a new delivery address, or edit and delete an existing one, depending on
 * the "isAdd" extra read in initData. The province/city/area part is picked in
 * OrderAddressLocationActivity, which is started for a result. Its names and ids come back through
 * onActivityResult into the same fields that the edit extras fill. The confirm button reads the
 * text inputs through validParams, checks them and posts the form, while delete posts only the
 * address id. Network callbacks pass their outcome as messages (what 10 for success, 11 for
 * failure with a state code) to addHandler or delHandler, which show a toast and close the screen
 * on success.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;

public class OrderAddressDetailActivity extends TitleActivity implements View.OnClickListener {

    private static final String TAG = "OrderAddressDetailActivity";
    private LinearLayout order_address_location_choose_location;
    private LinearLayout order_address_location_default;
    private EditText order_address_location_street;
    private EditText order_address_location_person_name;
    private EditText order_address_location_person_phone;
    private EditText order_address_location_code;
    private Button order_address_location_sure_btn;
    private Button order_address_location_no_sure_btn;
    private TextView order_address_location_location_name;
    private ImageView order_address_location_default_image;

    private Context context;
    /**
     * Starts as true and is overwritten from the "isAdd" extra; it decides whether the two buttons
     * add/cancel or edit/delete.
     */
    private boolean isAdd=true;
    /**
     * State of the default-address check box. It changes only through changeDefaultStyle, which
     * flips it and redraws the icon together, and it is sent to the server as 1 or 0.
     */
    private boolean isDefault=false;

    private String address;
    private String provinceId;
    private String cityId;
    private String areaId;
    private String street;
    private String personName;
    private String personPhone;
    private String code;
    /**
     * Filled only in edit mode; it is sent with the edit and delete requests.
     */
    private String addressId;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_order_address_detail, null));
        order_address_location_choose_location=(LinearLayout)findViewById(R.id.order_address_location_choose_location);
        order_address_location_default=(LinearLayout)findViewById(R.id.order_address_location_default);
        order_address_location_street=(EditText)findViewById(R.id.order_address_location_street);
        order_address_location_person_name=(EditText)findViewById(R.id.order_address_location_person_name);
        order_address_location_person_phone=(EditText)findViewById(R.id.order_address_location_person_phone);
        order_address_location_code=(EditText)findViewById(R.id.order_address_location_code);
        order_address_location_sure_btn=(Button)findViewById(R.id.order_address_location_sure_btn);
        order_address_location_no_sure_btn=(Button)findViewById(R.id.order_address_location_no_sure_btn);
        order_address_location_location_name=(TextView)findViewById(R.id.order_address_location_location_name);
        order_address_location_default_image=(ImageView)findViewById(R.id.order_address_location_default_image);
    }

    @Override
    protected void initView() {
        setTitle("管理收货地址");
        ivLeft.setVisibility(View.VISIBLE);
        context=this;

    }

    @Override
    protected void initData() {
        // 获取传递过来的参数
        Bundle bundle=getIntent().getExtras();
        // Callers must pass extras that include at least "isAdd". Bundle.getBoolean returns false
        // for a missing key, and false opens edit mode.
        assert bundle != null;
        isAdd=bundle.getBoolean("isAdd");
        if(!isAdd) {
            address = bundle.getString("address");
            provinceId = bundle.getString("provinceId");
            cityId = bundle.getString("cityId");
            areaId = bundle.getString("areaId");
            street = bundle.getString("street");
            order_address_location_street.setText(street, TextView.BufferType.EDITABLE);
            personName = bundle.getString("personName");
            order_address_location_person_name.setText(personName, TextView.BufferType.EDITABLE);
            personPhone = bundle.getString("personPhone");
            order_address_location_person_phone.setText(personPhone, TextView.BufferType.EDITABLE);
            code = bundle.getString("code");
            order_address_location_code.setText(code, TextView.BufferType.EDITABLE);
            order_address_location_location_name.setText(address);
            order_address_location_no_sure_btn.setText("删除");
            // The incoming flag is inverted here because changeDefaultStyle below flips it again
            // while drawing the icon. An incoming true becomes false, then true again, and the
            // checked image is shown.
            isDefault=!bundle.getBoolean("isDefault");
            addressId=bundle.getString("addressId");
            changeDefaultStyle();

        }else{
            // In add mode there is no stored address to delete, so the second button is hidden.
            order_address_location_no_sure_btn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListener() {
        order_address_location_choose_location.setOnClickListener(this);
        order_address_location_sure_btn.setOnClickListener(this);
        order_address_location_no_sure_btn.setOnClickListener(this);
        order_address_location_default.setOnClickListener(this);
    }

    // 改变是否默认地址的图标样式
    private void changeDefaultStyle(){
        // Flipping first means each call both changes the state and shows it; two calls restore
        // the original state.
        isDefault=!isDefault;
        if(isDefault){
            order_address_location_default_image.setImageResource(R.drawable.daixuankuang_click);
        }else{
            order_address_location_default_image.setImageResource(R.drawable.daixuankuang);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 选择地址
            case R.id.order_address_location_choose_location:
                Intent intent=new Intent(this,OrderAddressLocationActivity.class);
                // Request code 1001 is not checked on return; onActivityResult dispatches on the
                // result code 1002 that the location screen sets.
                startActivityForResult(intent,1001);
                break;
            // 改变是否是默认地址的状态
            case R.id.order_address_location_default:
                changeDefaultStyle();
                break;
            // 添加或者编辑地址
            case R.id.order_address_location_sure_btn:
                if(isAdd){
                    addOrderAddress();
                }else{
                    editOrderAddress();
                }
                break;
            // 取消或者删除
            case R.id.order_address_location_no_sure_btn:
                if(isAdd){
                    finish();
                }else{
                    // 删除地址
                    deleteOrderAddress();
                }
                break;
            default:
        }
    }

    // 删除目前的地址
    private void deleteOrderAddress(){
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("addressId",addressId);
        BaseNetworkAction baseNetworkAction=new BaseNetworkAction();
        baseNetworkAction.TAG=TAG;
        baseNetworkAction.isShowDialog=true;
        // The callbacks do not touch views. They wrap the JSON result (what 10) or the integer
        // failure state (what 11) in a Message for delHandler.
        baseNetworkAction.commonPostRequest(map, UrlUtil.delAddress, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message=new Message();
                message.obj=jsonObject;
                message.what=10;
                delHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message=new Message();
                message.what=11;
                message.obj=state;
                delHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, and
     * handleMessage can show toasts and finish. On failure only state 10001 produces a toast; any
     * other state is ignored and the screen stays open.
     */
    private Handler delHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    ToastUtil.showToast(context,"删除成功！");
                    finish();
                    break;
                case 11:
                    Integer state = (Integer) msg.obj;
                    switch (state) {
                        case 10001:
                            ToastUtil.showToast(context,"删除失败，请稍后再试");
                            break;
                    }
                    break;
            }
        }
    };

    // 添加地址信息
    private Handler addHandler=new Handler(){
        // Receives the results of both the add and the edit requests, so a successful edit also
        // shows the "new address added" toast and closes the screen.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10:
                    ToastUtil.showToast(context,"新增收货地址成功");
                    finish();
                    break;
                case 11:
                    Integer state = (Integer) msg.obj;
                    switch (state) {
                        case 10001:
                            ToastUtil.showToast(context,"没有任何收货地址信息");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Edit variant of addOrderAddress(). It runs the same checks and builds the same form plus the
     * address id, and posts through orderAddressRequest to the same endpoint as a new address.
     */
    private void addOrderAddress(String addressId) {
        // validParams returns true when something is missing. It also reloads street, name, phone
        // and code from the inputs, so the checks below see the current text.
        if(validParams()){
            ToastUtil.showToast(context,"请填写完整的收货地址信息！");
            return;
        }

        // A code of "1234567" (7 characters) is rejected here; this check does not look at whether
        // the characters are digits.
        if(code.length()>6){
            ToastUtil.showToast(context,"邮政编码不能大于6位！");
            return;
        }

        if(!StringUtil.isTelPhoneNumber(personPhone)){
            ToastUtil.showToast(context,"手机号码格式错误！");
            return;
        }

        // 正式请求添加的地址信息
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("provinceId",provinceId);
        map.put("cityId",cityId);
        map.put("areaId",areaId);
        map.put("address",street);
        map.put("cname",personName);
        map.put("tel",personPhone);
        map.put("zipcode",code);
        // The boolean is sent as the integer 1 or 0.
        map.put("isDefault",isDefault?1:0);
        map.put("addressId",addressId);
        orderAddressRequest(map);
    }

    private void addOrderAddress(){

        if(validParams()){
            ToastUtil.showToast(context,"请填写完整的收货地址信息！");
            return;
        }

        if(code.length()>6){
            ToastUtil.showToast(context,"邮政编码不能大于6位！");
            return;
        }

        if(!StringUtil.isTelPhoneNumber(personPhone)){
            ToastUtil.showToast(context,"手机号码格式错误！");
            return;
        }

        // 正式请求添加的地址信息
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("provinceId",provinceId);
        map.put("cityId",cityId);
        map.put("areaId",areaId);
        map.put("address",street);
        map.put("cname",personName);
        map.put("tel",personPhone);
        map.put("zipcode",code);
        map.put("isDefault",isDefault?1:0);
        orderAddressRequest(map);
    }

    /**
     * Shared by add and edit. Each success becomes message 10 and each failure becomes message 11
     * with the state, both sent to addHandler.
     */
    private void orderAddressRequest(HashMap<String,Object> map){
        BaseNetworkAction baseNetworkAction=new BaseNetworkAction();
        baseNetworkAction.TAG=TAG;
        baseNetworkAction.isShowDialog=true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.addAddress, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message=new Message();
                message.obj=jsonObject;
                message.what=10;
                addHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message=new Message();
                message.what=11;
                message.obj=state;
                addHandler.sendMessage(message);
            }
        });
    }

    /**
     * Checks for empty fields, then delegates to addOrderAddress(String), which repeats that check
     * before its zip-code and phone checks.
     */
    private void editOrderAddress(){
        if(validParams()){
            ToastUtil.showToast(context,"请填写完整的收货地址信息！");
            return;
        }
        addOrderAddress(addressId);
    }

    /**
     * Returns true when any required value is null or empty, so true means invalid. address is not
     * read from an input; it is set only by the edit extras or the location result, so a new
     * address fails here until a location has been picked.
     */
    private boolean validParams(){
        street=order_address_location_street.getText().toString();
        personName=order_address_location_person_name.getText().toString();
        personPhone=order_address_location_person_phone.getText().toString();
        code=order_address_location_code.getText().toString();
        return StringUtil.isNullOrEmpty(address)||StringUtil.isNullOrEmpty(street)||
                StringUtil.isNullOrEmpty(personName)||StringUtil.isNullOrEmpty(personPhone)||
                StringUtil.isNullOrEmpty(code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode. Leaving the location screen with back
        // keeps the default cancelled result, so nothing changes.
        switch (resultCode){
            case 1002:
                locationActivityReturn(data);
                break;
            default:
        }
    }

    private void locationActivityReturn(Intent data){
        // Reached only for result 1002, which the location screen sets together with its extras.
        // The ids arrive as decimal strings and are stored as they are for the request.
        Bundle bundle=data.getExtras();
        address=bundle.getString("address");
        provinceId=bundle.getString("provinceId");
        cityId=bundle.getString("cityId");
        areaId=bundle.getString("areaId");
        order_address_location_location_name.setText(address);
    }
}
