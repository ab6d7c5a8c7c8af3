/*
 * Lets the user pick a province, then a city, then an area, and returns the choice to the screen
 * that started it. Tapping a level row records that level in currentType and loads its entries
 * with loadLocationData, passing the chosen parent's id. The response goes through mHandler to
 * hanlderData, which keeps it in jsonArray and shows it in the list. Tapping a list row reads
 * jsonArray at that position for the level in currentType, stores the name and id, clears the
 * lower levels and hides the list. The confirm button requires all three ids and returns them,
 * with the joined name, under result code 1002.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.adapter.LocationAdapter;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAddressLocationActivity extends TitleActivity implements View.OnClickListener{

    private static final String TAG="OrderAddressLocationActivity";
    private LinearLayout order_address_location_province;
    private LinearLayout order_address_location_city;
    private LinearLayout order_address_location_area;
    private ListView order_address_location_list;
    private Button order_address_location_sure_btn;

    private TextView order_address_location_province_text;
    private TextView order_address_location_city_text;
    private TextView order_address_location_area_text;

    /**
     * The most recently loaded level. List positions index into it, so it must match what the
     * adapter is showing.
     */
    private JSONArray jsonArray;
    private LocationAdapter adapter;
    // 省市区的分类枚举
    private enum SelectType{
        province,
        city,
        area
    }

    /**
     * Set in onClick before the request is sent, so the item listener knows which level a row
     * belongs to; it is null until a level row is tapped.
     */
    private SelectType currentType;
    /**
     * 0 means "not chosen". The city and area guards and the confirm check rely on this, so a real
     * id of 0 would count as missing.
     */
    private int provinceId=0;
    private int cityId=0;
    private int areaId=0;
    private String provinceName;
    private String cityName;
    private String areaName;

    private Context context;

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_order_address_location, null));
        order_address_location_province=(LinearLayout)findViewById(R.id.order_address_location_province);
        order_address_location_city=(LinearLayout)findViewById(R.id.order_address_location_city);
        order_address_location_area=(LinearLayout)findViewById(R.id.order_address_location_area);
        order_address_location_list=(ListView)findViewById(R.id.order_address_location_list);
        order_address_location_sure_btn=(Button)findViewById(R.id.order_address_location_sure_btn);

        order_address_location_province_text=(TextView)findViewById(R.id.order_address_location_province_text);
        order_address_location_city_text=(TextView)findViewById(R.id.order_address_location_city_text);
        order_address_location_area_text=(TextView)findViewById(R.id.order_address_location_area_text);

        order_address_location_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries of every level use the keys "cityName" and "cityId", whatever the level.
                switch (currentType){
                    case province:
                        JSONObject jsonObject=jsonArray.getJSONObject(position);
                        order_address_location_province_text.setText(jsonObject.getString("cityName"));
                        provinceName=jsonObject.getString("cityName");
                        provinceId=jsonObject.getInteger("cityId");
                        // A new province makes the old city and area invalid. Their ids go back to
                        // 0 and their texts are blanked, so confirm is refused until both are
                        // chosen again. Their names are not cleared, but names are only used once
                        // all ids are non-zero.
                        order_address_location_city_text.setText("");
                        cityId=0;
                        order_address_location_area_text.setText("");
                        areaId=0;
                        // Hiding the list ends this pick; the next tap on a level row loads the
                        // list and shows it again.
                        order_address_location_list.setVisibility(View.GONE);
                        break;
                    case city:
                        JSONObject jsonObject1= jsonArray.getJSONObject(position);
                        order_address_location_city_text.setText(jsonObject1.getString("cityName"));
                        cityName=jsonObject1.getString("cityName");
                        cityId=jsonObject1.getInteger("cityId");
                        // A new city likewise resets only the area.
                        order_address_location_area_text.setText("");
                        areaId=0;
                        order_address_location_list.setVisibility(View.GONE);
                        break;
                    case area:
                        JSONObject jsonObject2=jsonArray.getJSONObject(position);
                        order_address_location_area_text.setText(jsonObject2.getString("cityName"));
                        areaName=jsonObject2.getString("cityName");
                        areaId=jsonObject2.getInteger("cityId");
                        order_address_location_list.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    protected void initView() {
        setTitle("选择地址");
        ivLeft.setVisibility(View.VISIBLE);
        context=this;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        order_address_location_province.setOnClickListener(this);
        order_address_location_city.setOnClickListener(this);
        order_address_location_area.setOnClickListener(this);
        order_address_location_sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 选择省份
            case R.id.order_address_location_province:
                currentType=SelectType.province;
                // The province list is requested with the fixed parent id 101, cities with the
                // province id, and areas with the city id.
                loadLocationData(101);
                break;
            // 选择城市
            case R.id.order_address_location_city:
                // Right after opening, provinceId is 0, so tapping the city row only shows this
                // toast and loads nothing.
                if(provinceId==0){
                    ToastUtil.showToast(context,"请先选择省份！");
                    return;
                }
                currentType=SelectType.city;
                loadLocationData(provinceId);
                break;
            // 选择区域
            case R.id.order_address_location_area:
                if(cityId==0){
                    ToastUtil.showToast(context,"请先选择城市！");
                    return;
                }
                currentType=SelectType.area;
                loadLocationData(cityId);
                break;
            // 确认选择
            case R.id.order_address_location_sure_btn:
                // For example, just after a new province is picked, cityId and areaId are 0 again,
                // so this shows the toast and the screen stays open.
                if(provinceId==0||cityId==0||areaId==0){
                    ToastUtil.showToast(context,"请选择完整的地址信息");

                }else {
                    Bundle bundle = new Bundle();
                    // The names are joined with "-" for display, e.g. "A-B-C". The ids are put as
                    // strings because the detail screen reads them with getString.
                    bundle.putString("address", provinceName + "-" + cityName + "-" + areaName);
                    bundle.putString("provinceId", String.valueOf(provinceId));
                    bundle.putString("cityId", String.valueOf(cityId));
                    bundle.putString("areaId", String.valueOf(areaId));
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // 1002 is the result code that OrderAddressDetailActivity's onActivityResult
                    // looks for.
                    setResult(1002, intent);
                    finish();
                }
                break;
            default:
        }
    }

    private void loadLocationData(int parentId){
        HashMap<String,Object> map=new HashMap<String,Object>();
        map.put("parentId",parentId);
        BaseNetworkAction baseNetworkAction=new BaseNetworkAction();
        baseNetworkAction.TAG=TAG;
        baseNetworkAction.isShowDialog=true;
        // Uses the same message pattern as the detail screen: what 10 carries the JSON and what 11
        // carries the integer state.
        baseNetworkAction.commonPostRequest(map, UrlUtil.getAllProvince, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message=new Message();
                message.obj=jsonObject;
                message.what=10;
                mHandler.sendMessage(message);
            }

            @Override
            public void onFail(int state) {
                Message message=new Message();
                message.what=11;
                message.obj=state;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; it
     * handles responses for every level. On failure only state 10001 shows a toast.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    hanlderData(jsonObj);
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

        ;
    };

    /**
     * Expects a "list" array in the response. Its entries are copied one by one into a list for
     * LocationAdapter, and the array itself is kept for onItemClick. A new adapter replaces the
     * previous level's adapter.
     */
    private void hanlderData(JSONObject jsonObj){
        ArrayList<JSONObject> jsonObjectArrayList=new ArrayList<JSONObject>();
        jsonArray = jsonObj.getJSONArray("list");
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonObjectArrayList.add(jsonArray.getJSONObject(i));
        }
        adapter=new LocationAdapter(context,jsonObjectArrayList);
        order_address_location_list.setVisibility(View.VISIBLE);
        order_address_location_list.setAdapter(adapter);
    }
}
