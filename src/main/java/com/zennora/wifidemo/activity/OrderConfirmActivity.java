/*
 * Order-confirmation screen: it takes a goods item passed in the launching intent, shows it with a
 * quantity stepper and a delivery-address block, then posts the order and opens the order detail
 * screen when it succeeds. findViewId binds every view that initData and setListener later use, so
 * it has to run before them. The quantity (str_Number), unit price and running total are shared
 * fields: the stepper updates them and addOrder reads them. A network callback reports its result
 * to myHandler as message code 10 or 11, and myHandler updates the UI.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.OrderAddress;
import com.zennora.wifidemo.model.OrderInfo;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

//订单确认页
public class OrderConfirmActivity extends TitleActivity {
	private ImageView iv_Add, iv_Less,iv_Img;
	private EditText ed_Num,orderconfim_liuyan;
	private TextView tv_Totle, tv_Price, tv_Name, tv_Count,orderconfim_sub_title;
	private TextView orderconfim_no_order_address_shouhuoren,orderconfim_no_order_address_shouhuo_mobile,orderconfim_no_order_address_shouhuo_address;
	private Button btn_Submit;
	private String str_Name,str_Phone,str_Address;
	/**
	 * str_Number is the purchase quantity and starts at 1; goodsCount is the stock count parsed in
	 * initData.
	 */
	private int str_Number=1,goodsCount;
	/**
	 * totlePrice is always recomputed as str_Number * price and is sent as the order amount.
	 */
	private double totlePrice,price;
	private GoodsInfo goodsInfo;
	
	private RelativeLayout orderconfim_order_address,orderconfim_no_order_address;
	private List<OrderAddress> orderAddressList;
	private OrderAddress orderAddressInfo;
	private OrderInfo orderInfo;
	
	private Context context;
	
	private static final String TAG = "OrderConfirmActivity";

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_orderconfimmain, null));
		this.iv_Add = (ImageView) this.findViewById(R.id.orderconfim_add);
		this.iv_Less = (ImageView) this.findViewById(R.id.orderconfim_less);
		this.ed_Num = (EditText) this.findViewById(R.id.orderconfim_num);
		this.tv_Totle = (TextView) this.findViewById(R.id.orderconfim_totle);
		this.iv_Img = (ImageView)this.findViewById(R.id.orderconfim_img);
		this.tv_Name = (TextView) this.findViewById(R.id.orderconfim_name);
		this.tv_Price = (TextView) this.findViewById(R.id.orderconfim_price);
		this.tv_Count = (TextView) this.findViewById(R.id.orderconfim_count);
		this.btn_Submit = (Button) this.findViewById(R.id.orderconfim_submit);
		
		orderconfim_order_address = (RelativeLayout)findViewById(R.id.orderconfim_order_address);
		orderconfim_liuyan = (EditText)findViewById(R.id.orderconfim_liuyan);
		// Both address blocks open the same picker, so the user can change an already chosen
		// address or pick one when none is set.
		orderconfim_order_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseOrderAddress();
			}
		});
		this.orderconfim_no_order_address_shouhuoren = (TextView)findViewById(R.id.orderconfim_no_order_address_shouhuoren);
		this.orderconfim_no_order_address_shouhuo_mobile = (TextView)findViewById(R.id.orderconfim_no_order_address_shouhuo_mobile);
		this.orderconfim_no_order_address_shouhuo_address = (TextView)findViewById(R.id.orderconfim_no_order_address_shouhuo_address);
		this.orderconfim_sub_title = (TextView)findViewById(R.id.orderconfim_sub_title);
		this.orderconfim_no_order_address = (RelativeLayout)findViewById(R.id.orderconfim_no_order_address);
		orderconfim_no_order_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseOrderAddress();
			}
		});
		
		// Kept so that myHandler, an inner Handler, can show toasts and start activities.
		this.context = this;
	}
	
	//选择订单地址
	private void chooseOrderAddress(){
		Intent intent = new Intent(this,OrderAddressActivity.class);
		Bundle bundle = new Bundle();
		// The chooseForResult flag tells OrderAddressActivity to return a selection instead of
		// only listing addresses.
		bundle.putBoolean("chooseForResult", true);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 1001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode; 1002 is the code the picker returns along
		// with an "orderAddressInfo" extra. On any other result the current address stays
		// unchanged.
		switch (resultCode) {
		case 1002:
			orderAddressInfo = (OrderAddress)data.getExtras().getSerializable("orderAddressInfo");
			if(orderAddressInfo != null){
				orderconfim_order_address.setVisibility(View.VISIBLE);
				orderconfim_no_order_address.setVisibility(View.GONE);
				orderconfim_no_order_address_shouhuoren.setText(orderAddressInfo.getCname());
				orderconfim_no_order_address_shouhuo_mobile.setText(orderAddressInfo.getTel());
				orderconfim_no_order_address_shouhuo_address.setText(orderAddressInfo.getAddress());
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void initView() {
		this.setTitle("确认订单");
		this.ivLeft.setVisibility(View.VISIBLE);

	}

	@Override
	protected void initData() {
		 //商品数据由上一页面通过 "bean" 传入
		this.goodsInfo =  (GoodsInfo) this.getIntent().getExtras().getSerializable("bean");
		// If the "bean" extra is missing, the views keep their layout defaults and only a toast is
		// shown.
		if(this.goodsInfo != null) {
			this.ed_Num.setText(String.valueOf(str_Number));
			// getSalePrice and the stock count are strings and must parse as numbers. With a price
			// of "12.5" and the starting quantity of 1, the total shows "12.5".
			this.price = Double.parseDouble(goodsInfo.getSalePrice());
			this.goodsCount = Integer.parseInt(goodsInfo.getMallGoodsCount().getStockCount());
			this.totlePrice = str_Number*price;
			this.tv_Totle.setText(String.valueOf(totlePrice));
			this.tv_Count.setText("共"+str_Number+"件商品");
			
			orderconfim_sub_title.setText(goodsInfo.getSubTitle());
			
			this.drawView(this.goodsInfo);
		}else{
			ToastUtil.showToast(this, "数据为空！");
		}

	}

	@Override
	protected void setListener() {
		this.iv_Add.setOnClickListener(new OnClickListener() {//递增按钮
			@Override
			public void onClick(View v) {

				// The first add after the minus button was disabled at quantity 1 only re-enables
				// it. The stock check compares goodsCount with the quantity before this click's
				// increment, and the increment still runs on the same click.
				if (iv_Less.isClickable() == false) {
					iv_Less.setClickable(true);
				}else{
					//购买数大于库存数时禁用递增按钮
					if(goodsCount<str_Number){
						iv_Add.setClickable(false);
					}
				}
				str_Number++;
				// With a price of 12.5, going from 2 to 3 sets the total to 37.5, shown as "37.5".
				totlePrice=str_Number*price;
				tv_Totle.setText(String.valueOf(totlePrice));
				ed_Num.setText(String.valueOf(str_Number));
				tv_Count.setText("共"+str_Number+"件商品");
			}
		});
		this.iv_Less.setOnClickListener(new OnClickListener() { //递减按钮
			
			@Override
			public void onClick(View v) {
				// Decrement stops at 1, so the quantity never drops below one. At 1 the minus
				// button disables itself.
				if(str_Number>1){
					iv_Add.setClickable(true);
					str_Number--;
					totlePrice=str_Number*price;
					ed_Num.setText(String.valueOf(str_Number));
					tv_Totle.setText(String.valueOf(totlePrice));
				}else{
					iv_Less.setClickable(false);
				}
				// The count label is refreshed even when the quantity was already 1 and nothing
				// changed.
				tv_Count.setText("共"+str_Number+"件商品");
			}
		});
		this.btn_Submit.setOnClickListener(new OnClickListener() { //提交订单
			
			@Override
			public void onClick(View v) {
					addOrder();		
			}
		});
	}
	//向服务器提交订单内容
		private void addOrder(){
			String addOrderUrl = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The request body is sent as a map: user, goods, total amount, quantity and remarks,
			// plus fields that depend on the exchange type.
			map.put("userId", WifiApplication.getInstance().getUserId_2());
			map.put("goodsId", goodsInfo.getGoodsId());
			map.put("amount", totlePrice);
			map.put("goodsCount", str_Number);
			
			String liuyan = orderconfim_liuyan.getText().toString();
			// An empty remark is replaced by "无" so the remarks field is never blank.
			if(StringUtil.isNullOrEmpty(liuyan)){
				liuyan = "无";
			}
			
			map.put("remarks", liuyan);
			
			//按兑换类型选择下单接口和支付类型，类型 1 需要收货地址
			if(goodsInfo.getExchangeType().equals("1")){
				if(orderAddressInfo == null){
					ToastUtil.showToast(OrderConfirmActivity.this, "请选择收货地址");
					return;
				}
				
				addOrderUrl = UrlUtil.createOrder;
				map.put("addressId", orderAddressInfo.getAddressId());
				map.put("payType", 4);
			}else if(goodsInfo.getExchangeType().equals("2")){
				addOrderUrl = UrlUtil.createVirtualOrder;
				map.put("payType", 5);
			}
			else if(goodsInfo.getExchangeType().equals("3")){
				addOrderUrl = UrlUtil.createVirtualOrder;
				map.put("payType", 6);
			}
			
			BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
			baseNetworkAction.TAG = TAG;
			baseNetworkAction.isShowDialog = true;
			// The callbacks only post messages, so every UI work happens in myHandler: code 10
			// carries the response JSON and code 11 carries the integer failure state.
			baseNetworkAction.commonPostRequest(map, addOrderUrl, new BaseHandler(null){

				@Override
				public void onSuccess(JSONObject jsonObject) {
					Message message = new Message();
					message.obj = jsonObject;
					message.what = 10;
					myHandler.sendMessage(message);
				}

				@Override
				public void onFail(int state) {
					Message message = new Message();
					message.what = 11;
					message.obj = state;
					myHandler.sendMessage(message);
				}
				
			});
		}
		
		/**
		 * A Handler built with no arguments uses the looper of the thread that constructs the
		 * activity, so handleMessage runs on that thread.
		 */
		private Handler myHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					ToastUtil.showToast(context, "订单提交成功");
					JSONObject jsonObject = (JSONObject)msg.obj;
					// The response's "data" string is parsed into an OrderInfo, and its embedded
					// goods are passed on separately as the "goods" extra.
					OrderInfo orderInfo = JSON.parseObject(jsonObject.getString("data"), OrderInfo.class);
					
					//跳转至订单详情页面
					Intent intent = new Intent(context,OrderDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", orderInfo);
					bundle.putSerializable("goods", orderInfo.getGoodsInfo());
					intent.putExtras(bundle);
					context.startActivity(intent);
					
					break;
				case 11:
					Integer state = (Integer)msg.obj;
					// Known server state codes get specific messages, and every other code falls
					// back to a generic transfer-error toast.
					switch (state) {
					case 14002:
						ToastUtil.showToast(context, "商品信息不存在");
						break;
					case 14003:
						ToastUtil.showToast(context, "订单创建失败");
						break;
					case 14016:
						ToastUtil.showToast(context, "商品库存不足");
						break;
					case 14014:
						ToastUtil.showToast(context, "用户余额不足");
						break;
						default:
							ToastUtil.showToast(context, "数据传输错误");
							break;
					}
					break;

				default:
					break;
				}
			}
		};

	//填充页面内容
	private void drawView(GoodsInfo bean) {
		// The image is loaded through the application's display helper into iv_Img, and the sale
		// price is shown as the raw string from the goods data.
		WifiApplication.getInstance().display(bean.getIconUrl(), this.iv_Img);
		this.tv_Name.setText(bean.getGoodsName());
		this.tv_Price.setText(bean.getSalePrice());
		
		customizeOrderAddressView();
	}
	
	/**
	 * Only exchange type "1" shows an address block. Exactly one default address preselects it and
	 * fills the recipient, phone and address text. Zero or several default addresses show the
	 * prompt block so the user can pick one. Other types hide both blocks, which matches addOrder
	 * sending no addressId for them.
	 */
	private void customizeOrderAddressView(){
		if(this.goodsInfo.getExchangeType().equals("1")){
			this.orderAddressList = this.goodsInfo.getDefaultAddress();
			if(orderAddressList.size() == 1){
				orderAddressInfo = this.orderAddressList.get(0);
				orderconfim_order_address.setVisibility(View.VISIBLE);
				orderconfim_no_order_address.setVisibility(View.GONE);
				orderconfim_no_order_address_shouhuoren.setText(orderAddressInfo.getCname());
				orderconfim_no_order_address_shouhuo_mobile.setText(orderAddressInfo.getTel());
				orderconfim_no_order_address_shouhuo_address.setText(orderAddressInfo.getAddress());
			}else{
				orderconfim_order_address.setVisibility(View.GONE);
				orderconfim_no_order_address.setVisibility(View.VISIBLE);
			}
		}else{
			orderconfim_order_address.setVisibility(View.GONE);
			orderconfim_no_order_address.setVisibility(View.GONE);
		}
	}


}
