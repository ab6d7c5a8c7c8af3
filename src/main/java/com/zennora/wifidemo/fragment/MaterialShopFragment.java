/*
 * Shows a grid of goods for the category passed in as the "typeId" argument, with pull-down
 * refresh and pull-up load-more. Each refresh or load-more calls getGoodsList, which sends an
 * AES-encrypted, MD5-signed GET request; its callback decrypts the reply, fills goodsList and
 * pageBean, and posts a message to myHandler, which binds or updates the adapter and shows toasts.
 * The page counter is shared by the refresh callbacks and finishLoading. onActivityCreated must
 * run before any load, because it finds the views and reads typeId.
 */
package com.zennora.wifidemo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.GoodsDetailActivity;
import com.zennora.wifidemo.adapter.GoodsListAdapter;
import com.zennora.wifidemo.model.GoodsInfo;
import com.zennora.wifidemo.model.PageBean;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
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

public class MaterialShopFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

	private static final String TAG = "MaterialShopFragment";
	private GridView goods_GD;
	private GoodsListAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    
    private List<GoodsInfo> goodsList;
    private PageBean pageBean;
    /**
     * One-based number of the most recently requested page. onRefresh resets it to 1, onLoadMore
     * raises it before sending, and finishLoading lowers it again when a later page fails, so the
     * next pull asks for the same page.
     */
    private int page = 1;
    
    private String typeId;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_goodstypeitem, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		goods_GD = (GridView) getView().findViewById(R.id.goodstype_grid);
		refreshLayout=((PullToRefreshLayout) getView().findViewById(R.id.goodstyperefresh_view));
		refreshLayout.setOnRefreshListener(this);
		
		// getArguments() returns null when no arguments were set, so the fragment must always be
		// created with a Bundle holding "typeId".
		typeId = getArguments().getString("typeId");
		AbLogUtil.d(TAG, "当前类型ID为：" + typeId);
		
		// Starts the first page-1 load at once, without waiting for the user to pull.
		onRefresh(refreshLayout);
		
		
		/**
		 * 商品点击事件
		 */
		goods_GD.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row id, not the position, is used as the index into goodsList, so this
				// relies on the adapter's ids matching list positions.
				GoodsInfo goodsInfo = goodsList.get((int) id);
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", goodsInfo.getGoodsId());
				bundle.putString("title", goodsInfo.getGoodsName());
				
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});;
	}
	
	
	private Handler myHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The request may finish after the fragment is detached; getActivity() is then null
			// and the message is dropped.
			if (getActivity() == null) {
				return;
			}
			DialogUtil.removeDialog(getActivity());
			switch (msg.what) {
			case 10:
				// On page 1 goodsList was replaced by a new list, so a new adapter is built; later
				// pages append to the same list in place.
				if(page == 1 || adapter == null){
					// 首次加载
					adapter = new GoodsListAdapter(getActivity(), goodsList);
					adapter.setWindowManager(getActivity().getWindowManager());
					goods_GD.setAdapter(adapter);
				}else{
					// 加载更多；通知adapter进行更新，并滚动列表
					adapter.notifyDataSetChanged();
					goods_GD.setAdapter(adapter);
					// Scrolls to the last item so the newly appended rows come into view.
					goods_GD.setSelection(goods_GD.getCount() - 1);
				}
				
				// 非首页且数据已全部加载时提示
				if ((Integer.parseInt(pageBean.getPageNo()) > 1) && ("完毕".equals((String) msg.obj))) {
					ToastUtil.showToast(getActivity(), "没有更多数据了！");
				}
				break;
				
			case 11:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				break;
				
			case 12:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				break;
				
			default:
				ToastUtil.showToast(getActivity(), (String)msg.obj);
				break;
			}
		}
		
	};
    
    /**
     * 根据ID和页码查询商品列表
     */
	private void getGoodsList(String typeId, final String pageIndex) {
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("catId", typeId);
		map.put("page", pageIndex);
		
		String dataJson = JsonUtil.getJson(map);
		// The JSON is wrapped as {data:...} before encryption.
		dataJson = "{data:" + dataJson +"}";
		
		// Uses device time plus the offset from WifiApplication. The AES key seed is the numeric
		// sum of that time and the body length: time 1000 with a 30-character body gives "1030".
		Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		String keySeed = String.valueOf(time + dataJson.length());
		// 加密结果
		String data = AESUtil.encode(dataJson, keySeed);
		// MD5摘要
		String key = MD5Util.MD5(time + data);
		
		// The MD5 key was computed over the raw ciphertext before this URL encoding. If encoding
		// fails, the unencoded value is sent.
		try {
			data = URLEncoder.encode(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		params.put("data", data);
		params.put("time", String.valueOf(time));
		params.put("key", key);
		// The plaintext length is sent so the receiver can rebuild the same time-plus-length key
		// seed.
		params.put("dl", String.valueOf(dataJson.length()));
		
		HttpClientUtils.get(UrlUtil.goodslistbyType, params, new ResponseHandlerInterface() {
			
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(getActivity(), 0, "数据加载中...");
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				
				ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
				long time = resultBean.getTime();
				int dl = resultBean.getDl();
				// The reply's key seed is built the same way, as the numeric sum of dl and time.
				String keySeed = String.valueOf(dl + time);
				int state = resultBean.getState();
				// Any non-zero state ends the spinner, and for a later page it also steps page
				// back.
				if (state != 0) {
					finishLoading(pageIndex);
				}
				
				Message msg = new Message();
				switch (state) {
				case 0:
					String resultData = resultBean.getData();
					resultData = AESUtil.decode(resultData, keySeed);
					// The decrypted text is nested: its "data" string holds an object whose own
					// "data" array, "page" object and "message" are read below.
					resultData = JSON.parseObject(resultData).getString("data");
					AbLogUtil.d(TAG, "最终解析结果为：" + resultData);
					
					JSONObject data = JSON.parseObject(resultData);
					
					if (Integer.parseInt(pageIndex) == 1) {
						goodsList = JSON.parseArray(data.getString("data"), GoodsInfo.class);
						// 结束下拉刷新
						refreshLayout.refreshFinish(0);
					}else{
						List<GoodsInfo> list = JSON.parseArray(data.getString("data"), GoodsInfo.class);
						// goodsList is still null if no first page ever succeeded.
						if (goodsList == null) {
							goodsList = list;
						} else {
							goodsList.addAll(list);
						}
						// 结束上拉加载更多
						refreshLayout.loadmoreFinish(0);
						
						// A page of fewer than 10 items is taken as the last one.
						if (list.size() < 10) {
							msg.obj = "完毕";
						}else{
							msg.obj = data.getString("message");
						}
					}
					
					pageBean = JSON.parseObject(data.getString("page"), PageBean.class);
					refreshLayout.refreshFinish(0);
					msg.what = 10;
					myHandler.sendMessage(msg);
					
					break;
					
				// Codes 11003 and 11002 show their own texts via what 11; 11008 and every unknown
				// state show the same parameter-error text via what 12.
				case 11003: // 密码错误
					msg.what = 11;
					msg.obj = "密码错误！";
					myHandler.sendMessage(msg);
					break;

				case 11002: // 用户不存在
					msg.what = 11;
					msg.obj = "用户不存在！";
					myHandler.sendMessage(msg);
					
					break;
					
				case 11008: // 参数传递错误
					msg.what = 12;
					msg.obj = "参数传递错误！";
					myHandler.sendMessage(msg);
					
					break;
					
				default:
					msg.what = 12;
					msg.obj = "参数传递错误！";
					myHandler.sendMessage(msg);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// The spinner is cleared here and again in onFinish.
				finishLoading(pageIndex);
				DialogUtil.removeDialog(getActivity());
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(getActivity());
			}
		});
	}
	
	
	/**
	 * Ends the matching animation with 1 instead of the 0 used on success. Only a failed later
	 * page rolls page back; a failed page 1 leaves it at 1.
	 */
	private void finishLoading(String pageIndex) {
		if (Integer.parseInt(pageIndex) == 1) {
			refreshLayout.refreshFinish(1);
		} else {
			page--;
			refreshLayout.loadmoreFinish(1);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getGoodsList(typeId, String.valueOf(page));
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The increment happens before the request, so concurrent pulls each ask for a new page
		// number.
		page ++;
		getGoodsList(typeId, String.valueOf(page));
		
	}

}
