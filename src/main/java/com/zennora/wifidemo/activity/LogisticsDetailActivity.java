/*
 * Shows the shipping status of one order passed in as the "order" extra. initData checks that the
 * order has a logistics company and a tracking code, then getLogisticsInfo sends an encrypted
 * request. The response is decrypted and unwrapped into an OrderDetailInfo kept in detailInfo, and
 * message 10 tells myHandler to call drawView. drawView fills the header from the order and the
 * tracking list from the response. Errors become toast messages through the same handler.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.EmSinfo;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.LogisticsInfo;
import com.zennora.wifidemo.model.OrderDetailInfo;
import com.zennora.wifidemo.model.OrderInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.Utility;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.RequestParams;

/**
 * 物流信息详情界面类
 */
public class LogisticsDetailActivity extends TitleActivity
{

	/** 自定义Adapter */
	private myAdapter adapter;
	/** TAG */
	private static final String TAG = "LogisticsDetailActivity";
	/** 快递公司名称 */
	private TextView tv_Company;
	/** 订单号 */
	private TextView tv_OrderNum;
	/** 物流编号 */
	private TextView tv_Number;
	/** 商品名称 */
	private TextView tv_GoodsName;
	/** 商品价格 */
	private TextView tv_Price;
	/** 商品数量 */
	private TextView tv_goodsNumber;
	/** 商品图片 */
	private ImageView iv_Goods;
	/** 物流信息列表 */
	private ListView lv_Logistics;
	/** 物流订单详情信息 */
	private OrderDetailInfo detailInfo;
	/** 订单信息 */
	private OrderInfo orderInfo;

	/**
	 * 10：显示物流信息；11、12：提示msg.obj中的文字
	 */
	private Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Every message removes the progress dialog first, whichever case follows.
			DialogUtil.removeDialog(LogisticsDetailActivity.this);
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 10:
				//显示物流相关信息界面
				if (detailInfo != null)
				{
					drawView(detailInfo);
				}
				break;
			case 11:
				ToastUtil.showToast(LogisticsDetailActivity.this, (String) msg.obj);
				break;
			// Codes 11 and 12 behave the same, showing msg.obj as the toast text.
			case 12:
				ToastUtil.showToast(LogisticsDetailActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void findViewId()
	{
		// The layout is attached through addView before the lookups, since the activity-level
		// findViewById only finds views already in its hierarchy.
		addView(View.inflate(this, R.layout.activity_logisticsmain, null));
		tv_Company = (TextView) findViewById(R.id.logistics_kind);
		tv_OrderNum = (TextView) findViewById(R.id.logistics_ordernum);
		tv_Number = (TextView) findViewById(R.id.logistics_num);
		tv_GoodsName = (TextView) findViewById(R.id.logistics_goodsName);
		tv_Price = (TextView) findViewById(R.id.logistics_price);
		tv_goodsNumber = (TextView) findViewById(R.id.logistics_goodsNum);
		iv_Goods = (ImageView) findViewById(R.id.logistics_img);
		lv_Logistics = (ListView) findViewById(R.id.logistics_list);

	}

	@Override
	protected void initView()
	{
		setTitle("物流详情");
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData()
	{
		// The starting intent must carry extras with a Serializable OrderInfo under "order",
		// because nothing here checks for its absence.
		orderInfo = (OrderInfo) getIntent().getExtras().getSerializable("order");
		String company = orderInfo.getLogisticsCompany();
		String code = orderInfo.getLogisticsCode();
		// Company is checked before code, so when both are empty only the company toast shows. In
		// either case no request is sent and the screen stays unfilled.
		if (StringUtil.isNullOrEmpty(company))
		{
			ToastUtil.showToast(this, "物流公司ID为空！");
		}
		else if (StringUtil.isNullOrEmpty(code))
		{
			ToastUtil.showToast(this, "物流编号ID为空！");
		}
		else
		{
			getLogisticsInfo(company, code);
		}

	}

	@Override
	protected void setListener()
	{
	}

	/**
	 * 获取物流信息
	 * 
	 * @param logisticsCompany 物流公司ID
	 * @param logisticsCode 物流编号
	 */
	private void getLogisticsInfo(String logisticsCompany, String logisticsCode)
	{
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("logisticsCompany", logisticsCompany);
		map.put("logisticsCode", logisticsCode);
		// The plaintext is the map's JSON wrapped as "{data:...}", and its length feeds both the
		// key seed and the "dl" parameter.
		String jsonStr = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + jsonStr);
		// The timestamp is the local clock plus an offset kept in the application as a numeric
		// string. A non-numeric value there makes parseLong throw.
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());
		// The seed is the sum written in decimal. For example, time 1000 and a 50-character
		// plaintext give the seed "1050".
		String keySeed = String.valueOf(time + jsonStr.length());
		String data = AESUtil.encode(jsonStr, keySeed);
		// Since time is a Long, this concatenates its digits with the ciphertext before hashing,
		// so the hash covers the ciphertext before URL encoding.
		String key = MD5Util.MD5(time + data);
		try
		{
			data = URLEncoder.encode(data, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		params.put("dl", String.valueOf(jsonStr.length()));
		HttpClientUtils.post(UrlUtil.getLogistics, params, new ResponseHandlerInterface()
		{
			/**
			 * 请求结束时关闭加载对话框
			 */
			@Override
			public void onFinish()
			{
				super.onFinish();
				DialogUtil.removeDialog(LogisticsDetailActivity.this);
			}

			@Override
			public void onStart()
			{
				super.onStart();
				DialogUtil.showProgressDialog(LogisticsDetailActivity.this, 0, "数据加载中...");
			}

			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				ResultBean result = JSON.parseObject(content, ResultBean.class);
				long time = result.getTime();
				int len = result.getDl();
				// The response seed follows the same rule, using the server's dl plus its time.
				String keySeed = String.valueOf(len + time);
				JSONObject json = null;
				String resultJson = null;
				int state = result.getState();
				Message msg = new Message();
				if (state == 0)
				{
					String data = result.getData();
					String jsonStr = AESUtil.decode(data, keySeed);
					json = JSON.parseObject(jsonStr);
					resultJson = json.getString("data");
					JSONObject jsonObject = JSON.parseObject(resultJson);
					AbLogUtil.d(TAG, "最终解析数据为：" + jsonObject.getString("data"));
					json = JSON.parseObject(jsonObject.getString("data"));
					// errcode -1 shows a failure toast, and 0 builds the detail. Any other errcode
					// sends no message, so the dialog closes through onFinish and nothing is
					// drawn.
					int code = Integer.parseInt(json.getString("errcode"));
					switch (code)
					{
					case -1:
						msg.what = 11;
						msg.obj = "获取物流信息失败";
						myHandler.sendMessage(msg);
						break;
					case 0:
						EmSinfo emSinfo = JSON.parseObject(json.getString("ems_info"),
								EmSinfo.class);
						JSONObject json2 = JSON.parseObject(json.getString("track_data"));
						List<LogisticsInfo> list = JSON.parseArray(json2.getString("data"),
								LogisticsInfo.class);
						// detailInfo is assigned here before message 10 is sent, and case 10 reads
						// it and skips drawing while it is still null.
						detailInfo = new OrderDetailInfo();
						detailInfo.setEms_info(emSinfo);
						detailInfo.setLogisticsInfos(list);
						myHandler.sendEmptyMessage(10);
						break;
					default:
						break;
					}
				}
				else if (state == 11009)
				{
					msg.what = 11;
					msg.obj = "用户已存在！";
					myHandler.sendMessage(msg);
				}
				else if (state == 11008)
				{
					msg.what = 11;
					msg.obj = "参数传递错误！";
					myHandler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// The error toast shows the response content as its text.
				DialogUtil.removeDialog(LogisticsDetailActivity.this);
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
		});

	}

	private void drawView(OrderDetailInfo bean)
	{


		// Company name, order number and goods come from the order passed in, and only the
		// tracking number comes from the server's ems_info.
		tv_Company.setText(orderInfo.getLogisticsName());
		tv_OrderNum.setText(orderInfo.getFlowCode());//设置订单号
		tv_Number.setText(bean.getEms_info().getNum());//设置物流编号
		GoodsInfo goodsInfo = orderInfo.getGoodsInfo();
		if (goodsInfo != null)
		{
			// The goods image is requested only for a non-empty URL, and the goods fields are
			// skipped entirely when the order has no GoodsInfo.
			if (!StringUtil.isNullOrEmpty(goodsInfo.getIconUrl()))
			{
				WifiApplication.getInstance().display(goodsInfo.getIconUrl(), iv_Goods);
			}
		
			tv_GoodsName.setText(goodsInfo.getGoodsName());
			tv_Price.setText(goodsInfo.getSalePrice());
			tv_goodsNumber.setText("X" + orderInfo.getGoodsCount());
		}
		List<LogisticsInfo> list = bean.getLogisticsInfos();
		if (list != null)
		{
			// A new adapter is built on each draw, and the list is filled only when track_data
			// parsed to a list.
			adapter = new myAdapter(this, list);
			lv_Logistics.setAdapter(adapter);
			Utility.setListViewHeightBasedOnChildren(lv_Logistics);
		}

	}

	/**
	 * 物流信息Adapter
	 */
	private class myAdapter extends Adapter<LogisticsInfo>
	{
		/**
		 * 构造函数
		 * @param context 上下文
		 * @param list 数据列表
		 */
		public myAdapter(Context context, List<LogisticsInfo> list)
		{
			super(context, list);
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent)
		{
			// list and context are inherited from the Adapter base class.
			LogisticsInfo logisticsInfo = list.get(position);
			ViewHolder viewHolder;
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.activity_logisticitem, null);
				viewHolder = new ViewHolder();
				viewHolder.tvIndexItemValue = (TextView) convertView
						.findViewById(R.id.logisticsitem_info);
				viewHolder.iv_Pop = (ImageView) convertView.findViewById(R.id.logisticsitem_pop);
				viewHolder.tv_Date = (TextView) convertView.findViewById(R.id.logisticsitem_date);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
				// Recycled rows are cleared before reuse, so a row keeps no text or image from its
				// previous position.
				resetViewHolder(viewHolder);
			}
			// Only the first entry gets the highlight colour and the shoppop icon. Other rows set
			// no image, so a recycled row shows none after the reset.
			if (position == 0)
			{
				viewHolder.tvIndexItemValue.setTextColor(getResources().getColor(R.color.newlogic));
				viewHolder.iv_Pop.setImageResource(R.drawable.shoppop);
			}

			viewHolder.tvIndexItemValue.setText(logisticsInfo.getInfo());
			viewHolder.tv_Date.setText(logisticsInfo.getDatetime());
			return convertView;
		}
	}

	/**
	 * 初始化ViewHolder
	 * @param p_ViewHolder ViewHolder
	 */
	protected void resetViewHolder(ViewHolder p_ViewHolder)
	{
		// Clears both texts and the image of a recycled row. Text colour is not touched.
		p_ViewHolder.tvIndexItemValue.setText(null);
		p_ViewHolder.iv_Pop.setImageDrawable(null);
		p_ViewHolder.tv_Date.setText(null);
	}

	/**
	 * ViewHolder封装类
	 */
	private static class ViewHolder
	{
		/** 物流动态 */
		private TextView tvIndexItemValue;
		/** 物流状态图片 */
		private ImageView iv_Pop;
		/** 物流时间 */
		private TextView tv_Date;
	}

}
