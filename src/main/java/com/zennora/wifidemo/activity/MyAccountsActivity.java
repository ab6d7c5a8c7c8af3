/*
 * Loads a user's cash records for a date range, optionally filtered by cash type, from a server
 * and shows them page by page in a pull-to-refresh list of income and expenditure rows. findViewId
 * reads the range and type from the intent extras and starts the first load; onRefresh resets to
 * page 1 and onLoadMore advances the page. getMyBankList encrypts and signs the request and, in
 * its callback, decrypts the reply and sends a Message to myHandler, which updates the list and
 * adapter and ends the refresh or load-more gesture. The shared page counter decides whether
 * results replace or extend the list.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.Adapter;
import com.zennora.wifidemo.model.CashInfo;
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
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
* 我的账户
*
*/
public class MyAccountsActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener {
	
	private static final String TAG = "MyAccountsActivity";
	
	private PullToRefreshLayout refreshLayout;
	private ListView lv_Cash;
	private MyAdapter adapter;
	/**
	 * Holds the first page's records, replaced on each refresh; later pages are appended to it in
	 * the handler.
	 */
	private List<CashInfo> list;
	/**
	 * 1-based page number: onRefresh sets it to 1, onLoadMore increments it, and finishLoading
	 * steps it back after a failed load-more.
	 */
	private int page = 1;
	private String str_Begain;
	private String str_End;
    /**
     * 0 means no type filter, so cashType is left out of the request.
     */
    private int type_index;

	/**
	 * Message codes: 10 is success (records in list or msg.obj), 11 and 12 are errors carrying a
	 * String message for a toast.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.removeDialog(MyAccountsActivity.this);
			
			switch (msg.what) {
			case 10:
				// The emptiness check is on the accumulated list, not on the page just received in
				// msg.obj.
				if (list != null && list.size() > 0) {
					if (page == 1) {
						refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						adapter = new MyAdapter(MyAccountsActivity.this, list);
						lv_Cash.setAdapter(adapter);
					} else {
						refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						// Pages after the first arrive in msg.obj instead of overwriting list, so
						// earlier rows are kept.
						List<CashInfo> list2 = (List<CashInfo>) msg.obj;
						list.addAll(list2);
						adapter.notifyDataSetChanged();
						lv_Cash.setAdapter(adapter);
						// Jumps to the last row so the newly appended records come into view.
						lv_Cash.setSelection(lv_Cash.getCount() - 1);
					}
				} else {
					finishLoading(PullToRefreshLayout.SUCCEED);
					ToastUtil.showToast(MyAccountsActivity.this, "暂无数据");
				}
				break;
			case 11:
				finishLoading(PullToRefreshLayout.FAIL);
				ToastUtil.showToast(MyAccountsActivity.this, (String)msg.obj);
				break;
			// Handled the same way as code 11.
			case 12:
			    finishLoading(PullToRefreshLayout.FAIL);
			    ToastUtil.showToast(MyAccountsActivity.this, (String)msg.obj);
			    break;
			default:
				break;
			}
		}
	};

	/**
	 * Ends whichever gesture is active based on page; a failed load-more rolls page back so the
	 * next pull retries it, e.g. page 3 fails, page becomes 2, and the next onLoadMore asks for 3
	 * again.
	 */
	private void finishLoading(int result) {
		if (page == 1) {
			refreshLayout.refreshFinish(result);
		} else {
			refreshLayout.loadmoreFinish(result);
			if (result == PullToRefreshLayout.FAIL)
				page--;
		}
	}

	@Override
	protected void findViewId() {
		addView(View.inflate(MyAccountsActivity.this, R.layout.myaccounts_activity, null));
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.bankrefresh_view);
		lv_Cash = (ListView) findViewById(R.id.bankcontent_view);

		Bundle bundle = getIntent().getExtras();
		str_Begain = bundle.getString("begain");
		str_End = bundle.getString("end");
        type_index = bundle.getInt("cashType");
		refreshLayout.setOnRefreshListener(MyAccountsActivity.this);
		// Called after the listener is set, so the first page loads through the same path as a
		// pull-down.
		onRefresh(refreshLayout);// 第一次加载数据
	}

	@Override
	protected void initView() {
		setTitle("我的账户");
		ivLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
	}

	/**
	 *
	 * @param userId 用户id
	 * @param stDate    开始时间
	 * @param endDate   结束时间
	 * @param pageNo    请求的页数
     */
	private void getMyBankList(String userId, String stDate, String endDate,int pageNo) {

		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("startDate", stDate);
		map.put("endDate", endDate);
        map.put("pageNo", pageNo);
		if(type_index!=0) {
            map.put("cashType", type_index);
        }
		// The payload is wrapped under a data key before encryption.
		String json = "{data:"+JsonUtil.getJson(map)+"}";
		Log.d(TAG, "================" + json);
		// Server time offset from the application is added to local time; a non-numeric getTime()
		// value makes parseLong throw.
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        // Numeric sum, not concatenation: time 5000 with a 42-character json gives the key seed
        // "5042".
        String keySeed = String.valueOf(time + json.length());
		String data = AESUtil.encode(json, keySeed);
		// The signature covers the decimal time followed by the ciphertext before URL encoding.
		String md5Str = MD5Util.MD5(time + data);

		try {
			// If encoding fails, the unencoded ciphertext is sent.
			data =URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", md5Str);
		// Sending the plaintext length lets the server rebuild the key seed from time plus dl.
		params.put("dl", String.valueOf(json.length()));// 加密前明文长度
		HttpClientUtils.post(UrlUtil.getBankList, params, new ResponseHandlerInterface() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(MyAccountsActivity.this, 0, "数据加载中......");
			}

			// 完成后调用，失败，成功
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(MyAccountsActivity.this);
			}

			// 返回预期字符串
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
                DialogUtil.removeDialog(MyAccountsActivity.this);
				AbLogUtil.d("MyAccountsActivity", "==============获取的用户信息为=============="+content);
				ResultBean intDataBean = JSON.parseObject(content, ResultBean.class);
				long time = intDataBean.getTime();
				int dl = intDataBean.getDl();
				// Mirrors the request scheme: dl 30 and time 5000 give the decryption key "5030".
				String key = String.valueOf(dl + time);
				int state = intDataBean.getState();

				Message msg = new Message();
				// State 0 is success, 11008 maps to message 12, and 11012 and every other state
				// map to message 11.
				switch (state) {
				case 0:
					String data = intDataBean.getData();
				    // 对返回结果进行解密
					String decrypted = AESUtil.decode(data, key);

                    JSONObject parse = JSON.parseObject(decrypted);
					// Only logged; the records are read from data.list below.
					String datas = parse.getString("data");
					AbLogUtil.d("MyAccountsActivity","最终解析结果为："+datas);
					// The first page is written straight into list from the callback, while later
					// pages go through msg.obj for the handler to append.
					if (page == 1)
						list = JSON.parseArray(parse.getJSONObject("data").getString("list"), CashInfo.class);
					else
						msg.obj = JSON.parseArray(parse.getJSONObject("data").getString("list"), CashInfo.class);
					msg.what = 10;
					myHandler.sendMessage(msg);
					break;
				case 11008:
					//参数传递出现错误
					msg.what = 12;
					msg.obj = "参数传递错误！";
					myHandler.sendMessage(msg);
					break;
				case 11012:
					msg.what = 11;
					msg.obj = "记录不存在！";
					myHandler.sendMessage(msg);
					break;
				default:
					msg.what = 11;
					msg.obj = "未知错误！";
					myHandler.sendMessage(msg);
				}
			}

			// 返回网络错误
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				DialogUtil.removeDialog(MyAccountsActivity.this);
				Message msg = new Message();
				// An empty failure body is replaced by a generic connection message.
				if (StringUtil.isNullOrEmpty(content)) {
					msg.obj = "连接服务器失败";
				} else {
					msg.obj = content;
				}
				msg.what = 11;
				myHandler.sendMessage(msg);
			}

		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With either date missing, no request is sent.
		if(StringUtil.isNullOrEmpty(str_Begain)|| StringUtil.isNullOrEmpty(str_End)){
			ToastUtil.showToast(MyAccountsActivity.this,"开始日期或者结束日期为空！");
		}else {
			page = 1;
			getMyBankList(WifiApplication.getInstance().getUserId_2(), str_Begain, str_End,page);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Incremented before the request; finishLoading undoes this if the load fails.
		page++;
		getMyBankList(
				WifiApplication.getInstance().getUserId_2(),
				str_Begain, str_End,page);
	}

	private class MyAdapter extends Adapter<CashInfo> {

		public MyAdapter(Context context, List<CashInfo> list) {
			super(context, list);
		}

		@Override
		protected View ourView(int position, View convertView, ViewGroup parent) {
			CashInfo bean = list.get(position);
			ViewHolder viewHolder;
			// New rows are inflated and their TextViews cached in a ViewHolder tag; recycled rows
			// reuse the holder and are cleared first.
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.activity_cashitem, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_Date = (TextView) convertView.findViewById(R.id.cashitem_date);
				viewHolder.tv_Description = (TextView) convertView.findViewById(R.id.cashitem_desc);
				viewHolder.tv_Money = (TextView) convertView.findViewById(R.id.cashitem_money);
				viewHolder.tv_Type = (TextView) convertView.findViewById(R.id.cashitem_type);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
				resetViewHolder(viewHolder);
			}
			viewHolder.tv_Date.setText(bean.getCashTime());
			viewHolder.tv_Description.setText(bean.getDescription());
			viewHolder.tv_Money.setText(bean.getCash());
			// A cashType of "1" is shown as income; any other value is shown as expenditure.
			if(bean.getCashType().equals("1"))
				viewHolder.tv_Type.setText("收入");
			else
				viewHolder.tv_Type.setText("支出");

			return convertView;
		}
	}

	/**
	 * Clears all four texts so a recycled row shows nothing stale before it is rebound.
	 */
	protected void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.tv_Date.setText(null);
		p_ViewHolder.tv_Description.setText(null);
		p_ViewHolder.tv_Money.setText(null);
		p_ViewHolder.tv_Type.setText(null);
	}
	
	/**
	 * Caches the four TextViews of a row so recycled views skip findViewById.
	 */
	private static class ViewHolder {
		private TextView tv_Date;
		private TextView tv_Description;
		private TextView tv_Money;
		private TextView tv_Type;
	}

}
