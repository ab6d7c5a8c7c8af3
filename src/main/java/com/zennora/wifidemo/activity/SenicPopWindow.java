/*
 * Popup that lists nearby spots and lets the user search them, with each row opening
 * SenicDetailActivity. showPopupWindow clears the search box, requests the full list and shows the
 * window at the bottom, or dismisses it if already showing. The search button stores the text in
 * searchString and sends a request with it as search_name. searchString is shared state: onSuccess
 * uses it to pick whether the reply fills senics or searchSenics, and myHandler uses it again to
 * pick which list to show. Emptying the text box resets searchString and puts the full list back
 * without a new request.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.SenicPopAdapter;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.HashMap;
import java.util.List;

/**
 * description: 景区筛选窗口
 */
public class SenicPopWindow extends PopupWindow{
		private static final String TAG = "SenicPopWindow";
		private SenicPopAdapter adapter;
		private List<Senic> senics;
		/**
		 * Last search results, kept apart from senics so the full list can be restored when the
		 * search is cleared.
		 */
		private List<Senic> searchSenics;
		/**
		 * Empty means full-list mode. It is set by the search button and reset by showPopupWindow
		 * and by emptying the text box.
		 */
		private String searchString = "";
		/**
		 * The popup itself, not a Context; it is handed to each adapter.
		 */
		private final SenicPopWindow mContext;
		/**
		 * 添加景区数据
		 */
		private Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					
					// searchString is read when the message is handled, not when the request was
					// sent, so a search started in between changes which list is shown.
					if (searchString.equals("")) {
						
						adapter = new SenicPopAdapter(viewContext, senics, mTravelFragment, mContext);
						senicPopContentList.setAdapter(adapter);
						senicPopContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                        @Override
	                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	                        	// The position indexes senics directly, matching the adapter built
	                        	// on that list just above.
	                        	Senic senic = senics.get(arg2);
	                    		int senicId =Integer.valueOf(senic.getSenicId()).intValue();
	                    		Bundle bundle=new Bundle();
	                    		bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));
	                    		bundle.putString("detailedAddress", senic.getDetailedAddress());
	                			Intent intent=new Intent(viewContext,SenicDetailActivity.class);
	                			intent.putExtras(bundle);
	                    		viewContext.startActivity(intent);
	                        }
	                    });
					} else {
						adapter = new SenicPopAdapter(viewContext, searchSenics, mTravelFragment, mContext);
						senicPopContentList.setAdapter(adapter);
						senicPopContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                        @Override
	                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	                        	// Same as the full-list listener, but it indexes searchSenics to
	                        	// match this adapter.
	                        	Senic senic = searchSenics.get(arg2);
	                    		int senicId =Integer.valueOf(senic.getSenicId()).intValue();
	                    		Bundle bundle=new Bundle();
	                    		bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));
	                    		bundle.putString("detailedAddress", senic.getDetailedAddress());
	                			Intent intent=new Intent(viewContext,SenicDetailActivity.class);
	                			intent.putExtras(bundle);
	                    		viewContext.startActivity(intent);
	                        }
	                    });
					}
					break;
				case 11:
					// obj holds the int state boxed by onFail.
					Integer state = (Integer) msg.obj;
					String toastStr = "";
					Log.d(TAG, "景区列表失败code:" + state);
					switch (state) {
					case 11001:
						toastStr = "参数传递错误";
						break;
					case 11012:
						toastStr = "无更多数据";
						break;
					default:
						toastStr = "未知错误";
						break;
					}
					ToastUtil.showToast(viewContext, toastStr);

					break;
				}
			}
		};
		

	    private final View contentView;
	    LinearLayout senicPopBackground;
	    ListView senicPopContentList;
	    Button senicPopClearButton;
	    EditText senicPopSearch;
	    LinearLayout senicPopContent;
	    
	    private final Context viewContext;
	    private final Button senicPopSearchButton;
	    private final TravelFragment mTravelFragment;

	    /**
	     * Inflates the layout, finds the views, sets up the window and installs every listener; no
	     * request is sent until showPopupWindow or a search.
	     */
	    public SenicPopWindow(final FragmentActivity context, TravelFragment travelFragment) {
	    	
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	mContext = this;
	    	viewContext = context;
	    	mTravelFragment = travelFragment;
	        contentView = inflater.inflate(R.layout.senic_pop, null);
	        senicPopBackground = (LinearLayout) contentView.findViewById(R.id.senic_pop_background);
	        senicPopContentList = (ListView) contentView.findViewById(R.id.senic_pop_content_list);
	        senicPopClearButton = (Button) contentView.findViewById(R.id.senic_pop_clear_button);
	        senicPopSearch = (EditText) contentView.findViewById(R.id.senic_pop_search);
	        senicPopContent = (LinearLayout) contentView.findViewById(R.id.senic_pop_content);
	        senicPopSearchButton = (Button) contentView.findViewById(R.id.senic_pop_search_button);
	        
	        int h=context.getWindowManager().getDefaultDisplay().getHeight()-100;
	        int w=context.getWindowManager().getDefaultDisplay().getWidth();

	        // 设置弹出窗体的View
	        this.setContentView(contentView);
	        // 设置弹出窗体的宽
	        this.setWidth(LayoutParams.MATCH_PARENT);
	        // 设置弹出窗体的高
	        this.setHeight(LayoutParams.MATCH_PARENT);
	        // 设置弹出窗体可点击
	        this.setFocusable(true);
	        this.setOutsideTouchable(true);
	        // PopupWindow needs a background drawable so that outside touches and the back key can
	        // dismiss it.
	        this.setBackgroundDrawable(new BitmapDrawable());  
	        this.update();
	        
	        
	        // The backdrop area around the content closes the window when tapped.
	        senicPopBackground.setOnClickListener( new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dismiss();
	        	}
	        });
	        
	        senicPopSearchButton.setOnClickListener( new View.OnClickListener() {

				public void onClick(View v) {
					// Empty input only shows a toast and sends nothing; the keyboard is hidden in
					// either case.
					if (senicPopSearch.getText().toString()==null||senicPopSearch.getText().toString().equals("")) {
						ToastUtil.showToast(viewContext, "请输入搜索内容");
					}else {
						// Set before the request so that onSuccess stores the reply in
						// searchSenics.
						searchString = senicPopSearch.getText().toString();
						refreshSenicList(searchString);
					}
					InputMethodManager imm = (InputMethodManager) viewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
	        	
	        });
	        
	        senicPopClearButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					// Fires afterTextChanged with empty text, which restores the full list.
					senicPopSearch.setText("");
				}
	        	
	        });
	        
	        senicPopSearch.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {
					// Only empty text rebuilds the adapter over senics. Non-empty text keeps the
					// current adapter and only shows the clear button.
					if (s.toString().equals("")) {
						searchString = senicPopSearch.getText().toString();
						adapter = new SenicPopAdapter(viewContext, senics, mTravelFragment, mContext);
						senicPopClearButton.setVisibility(View.INVISIBLE);
					}else {
						senicPopClearButton.setVisibility(View.VISIBLE);
					}
					// Runs on every edit, so each keystroke re-attaches whichever adapter the
					// field holds.
					senicPopContentList.setAdapter(adapter);
					senicPopContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        	// The row's own spot, whatever list the adapter shows. Unlike the other
                        	// listeners, it passes only senicId.
                        	Senic senic = (Senic) arg0.getItemAtPosition(arg2);
                    		int senicId =Integer.valueOf(senic.getSenicId()).intValue();
                    		Bundle bundle=new Bundle();
                    		bundle.putInt("senicId", senicId);
                			Intent intent=new Intent(viewContext,SenicDetailActivity.class);
                			intent.putExtras(bundle);
                    		viewContext.startActivity(intent);
                        }
                    });
				}
	        });
	    }
	    
	    /**
	     * 显示popupWindow
	     */
	    public void showPopupWindow(View parent) {
	        // setText("") fires afterTextChanged, so the clear button is hidden and the full-list
	        // adapter is attached before the request returns.
	        searchString = "";
	        senicPopSearch.setText(searchString);
	        // Acts as a toggle: a call while the window is showing only closes it and sends no
	        // request.
	        if (!this.isShowing()) {
	        	// 在底部显示popupwindow
	        	refreshSenicList(searchString);
	            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	        } else {
	            this.dismiss();
	        }
	    }
	    
	    private void refreshSenicList(String searchParam) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
			map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
			// One request gets the fixed value 100 under "page" with pageNo 1; this window does no
			// paging.
			map.put("page", 100);
			map.put("pageNo", 1);
			// An empty search_name is sent for the full list.
			map.put("search_name", searchParam);
			BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
			baseNetworkAction.TAG = TAG;
			baseNetworkAction.isShowDialog = true;
			baseNetworkAction.commonGetRequest(map, UrlUtil.senicList, new BaseHandler(viewContext) {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// The target list is chosen from searchString when the reply arrives, so a
					// reply to an earlier request can land in the list of a later mode.
					if (searchString.equals("")) {
						senics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
					} else {
						searchSenics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
					}
					Message message = new Message();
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
}
