/*
 * Shows a searchable, paged list of scenic spots with ticket prices, loaded from the scenic-list
 * endpoint and sorted by nothing but what the server returns. initData, refreshData and
 * loadMorData each build the same query (location, page size, page index, search text), decode the
 * encrypted reply and parse its "data" array into ScenicListDataSet rows. The first two replace
 * dataList, while load-more appends to it. All three share currentPageIndex and searchKey, and
 * they report back to the pull-to-refresh layout in different ways. Row taps open the detail
 * screen, and buy-ticket messages posted to the handler open fast ticket purchase.
 */
package com.zennora.wifidemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.CustomView.PullableListView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.ScenicTicketListAdapter;
import com.zennora.wifidemo.entity.ScenicListDataSet;
import com.zennora.wifidemo.util.ImageLoader;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScenicTicketListActivity extends Activity {
	private EditText editText_searchKey;
	private ImageView imageView_search;
	private  ImageView imageView_clearSearchKey;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listView;
	/**
	 * Backing rows for the adapter. It is only cleared and refilled, never reassigned, so the
	 * instance handed to the adapter in onCreate stays the one being updated.
	 */
	private List<ScenicListDataSet> dataList;
	private ScenicTicketListAdapter scenicTicketListAdapter;
	private ImageLoader imageLoader;

	/**
	 * One-based page index sent as "pageNo". It is reset to 1 on search or refresh, raised before
	 * each load-more, and rolled back if that load fails.
	 */
	private int currentPageIndex=1;
	/**
	 * Page size. Note that it is sent under the key "page", not "pageNo".
	 */
	private int pageNum=20;
	/**
	 * Mirrors the search box on every edit, so refresh and load-more use whatever text is typed
	 * even if the search button was never pressed.
	 */
	private String searchKey="";
	/**
	 * Message code that makes the handler open the fast-ticket screen. It is public so code
	 * outside this activity can post it.
	 */
	public final static int BUY_TICKET_NOTIFACATION=1;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==BUY_TICKET_NOTIFACATION){
				// 点击购票后，跳转到该景区的快速购票页面
				int senicId = (int)msg.obj;
				Intent intent = new Intent(ScenicTicketListActivity.this, FastTicketsActivity.class);
				intent.putExtra("scenicId", dataList.get(senicId).getScenicId());
				startActivity(intent);
			}
		}

    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_titcket_list);
		
		// The views must be looked up before the adapter and listeners below are attached to them.
		initViews();
		dataList=new ArrayList<ScenicListDataSet>();
		imageLoader=new ImageLoader(this,R.drawable.image_default9);
		scenicTicketListAdapter=new ScenicTicketListAdapter(this,dataList,handler,imageLoader);
		listView.setAdapter(scenicTicketListAdapter);
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				refreshData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				loadMorData();
			}
		});
		
		editText_searchKey.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				searchKey=s.toString();
				
			}
		});
		
		imageView_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(editText_searchKey.getText().toString().equals("")){
					// An empty search box stops the search, so the list keeps its current rows.
					Toast.makeText(ScenicTicketListActivity.this, "请先输入关键字!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// 收起键盘
				InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText_searchKey.getWindowToken(), 0);
				
				// initData restarts at page 1 with the current searchKey, replacing whatever rows
				// were shown.
				initData();
				
				
			}
		});
		
		imageView_clearSearchKey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 清空所有的搜索置项和搜搜请求值
				editText_searchKey.setText("");
				searchKey="";
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ScenicTicketListActivity.this,SenicDetailActivity.class);
				// position indexes dataList directly, so it assumes list rows and data rows line
				// up one to one.
				intent.putExtra("scenicId", dataList.get(position).getScenicId());
				startActivity(intent);
			}
		});
		// Runs the first load with an empty searchKey, which lists spots near the stored location.
		initData();

	}

	// 加载网络数据
	private void initData(){
		// A new search always starts from the first page, so later load-more requests continue
		// from page 2.
		currentPageIndex=1;
		
		
		// 加载列表
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("lon", WifiApplication.getmCurrLocal_Lng());
		params.put("lat", WifiApplication.getmCurrLocal_Lat());
		params.put("page", pageNum);
		params.put("pageNo", currentPageIndex);
		params.put("search_name",searchKey);
		
		// This is the only one of the three requests that passes true plus a text message. refresh
		// and load-more pass false and null instead.
		final HttpRequest httpRequest=new HttpRequest(ScenicTicketListActivity.this, UrlUtil.senicList, params,WifiApplication.getInstance().getTime(),true,"加载中..." );
		httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requsetIsSuccess,String result) {
				if(requsetIsSuccess){
            		try {
    					JSONObject secretJson=new JSONObject(result);
    					
    					JSONObject resultJsonObject=new JSONObject(httpRequest.DecodeResult2(secretJson));
    					// The list is replaced only after all items are parsed. If parsing fails
    					// partway, the list and the adapter keep the old rows.
    					JSONArray jsonArray=new JSONArray(resultJsonObject.getString("data"));
    					// An empty result clears the list but leaves the layout's no-data flag as
    					// it was. refreshData is the one that sets that flag.
    					if(jsonArray.length()==0){
    						dataList.clear();
    						scenicTicketListAdapter.notifyDataSetChanged();
    						return ;
    					}
    					else{
    						pullToRefreshLayout.setNodata(false);
    						List<ScenicListDataSet> pageList=new ArrayList<ScenicListDataSet>();
    						JSONObject object=null;
    						for(int i=0;i<jsonArray.length();i++){
    							object=new JSONObject(jsonArray.get(i).toString());
    							pageList.add(new ScenicListDataSet(object.getInt("senicId"), 
    									object.getString("detailedAddress"),
    									object.getString("senicLogo"), 
    									object.getString("senicName"), 
    									object.getString("distanceNear"),
    									Double.parseDouble(object.getString("price"))));
    						}
    						dataList.clear();
    						dataList.addAll(pageList);
    						scenicTicketListAdapter.notifyDataSetChanged();
    					}

 
    				} catch (Exception e) {
    					// The parse failure is only shown as a toast, and the pull layout is not
    					// told. This path is not tied to a pull gesture.
    					Toast.makeText(ScenicTicketListActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
    					e.printStackTrace();
    				}
            	}
            	else{
            		Toast.makeText(ScenicTicketListActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
            	}
				
			}
		});
		httpRequest.doGetEncrypt();
	}
	
	// 刷新数据
	private void refreshData(){
		// A pull-down always goes back to page 1, dropping any pages appended by load-more.
		currentPageIndex=1;
		// 加载列表
		HashMap<String,Object> params=new HashMap<String,Object>();
		params.put("lon", WifiApplication.getmCurrLocal_Lng());
		params.put("lat", WifiApplication.getmCurrLocal_Lat());
		params.put("page", pageNum);
		params.put("pageNo", currentPageIndex);
        params.put("search_name",searchKey);
		
		final HttpRequest httpRequest=new HttpRequest(ScenicTicketListActivity.this, UrlUtil.senicList, params,WifiApplication.getInstance().getTime(),false,null );
		httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
			@Override
			public void OnRequestResult(boolean requsetIsSuccess,String result) {
				if(requsetIsSuccess){
            		try {
                        JSONObject secretJson=new JSONObject(result);
    					
    					JSONObject resultJsonObject=new JSONObject(httpRequest.DecodeResult2(secretJson));
    					JSONArray jsonArray=new JSONArray(resultJsonObject.getString("data"));
    					if(jsonArray.length()==0){
    						dataList.clear();
    						// Flags the layout as having no data, and then ends the refresh as
    						// succeeded, because an empty list is a valid answer.
    						pullToRefreshLayout.setNodata(true);
    						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    						scenicTicketListAdapter.notifyDataSetChanged();
    						return ;
    					}
    					else{
    						pullToRefreshLayout.setNodata(false);
    						List<ScenicListDataSet> pageList=new ArrayList<ScenicListDataSet>();
    						JSONObject object=null;
    						for(int i=0;i<jsonArray.length();i++){
    							object=new JSONObject(jsonArray.get(i).toString());
    							pageList.add(new ScenicListDataSet(object.getInt("senicId"),
    									object.getString("detailedAddress"),
    									object.getString("senicLogo"),
										object.getString("senicName"),
										object.getString("distanceNear"),
										Double.parseDouble(object.getString("price"))));
    						}
    					dataList.clear();
    					dataList.addAll(pageList);
    					scenicTicketListAdapter.notifyDataSetChanged();
    					// The refresh is marked finished only after the adapter has been notified,
    					// so the header closes over the new rows.
    					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
    					}

    				} catch (Exception e) {
    					// A parse or decode failure ends the refresh as failed and leaves the old
    					// rows in place.
    					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
    					e.printStackTrace();
    				}
            	}
            	else{
            		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            		Toast.makeText(ScenicTicketListActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
            	}
				
			}
		});
		httpRequest.doGetEncrypt();
	}
	
	
	//加载更多
		private void loadMorData(){
			// The index is raised before the request so that the request asks for the next page.
			// Both failure branches undo this increment, so a retry asks for the same page again.
			currentPageIndex++;
			
			// 加载列表
			HashMap<String,Object> params=new HashMap<String,Object>();
			params.put("lon", WifiApplication.getmCurrLocal_Lng());
			params.put("lat", WifiApplication.getmCurrLocal_Lat());
			params.put("page", pageNum);
			params.put("pageNo", currentPageIndex);
	        params.put("search_name", searchKey);

			
			final HttpRequest httpRequest=new HttpRequest(ScenicTicketListActivity.this, UrlUtil.senicList, params,WifiApplication.getInstance().getTime(),false,null );
			httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
				@Override
				public void OnRequestResult(boolean requsetIsSuccess,String result) {
					if(requsetIsSuccess){
	            		try {
	            			
	            			JSONObject secretJson=new JSONObject(result);
	    					
	    					JSONObject resultJsonObject=new JSONObject(httpRequest.DecodeResult2(secretJson));
	    					JSONArray jsonArray=new JSONArray(resultJsonObject.getString("data"));
	    					// An empty page means the end of the results. No rows are added, and
	    					// currentPageIndex stays raised.
	    					if(jsonArray.length()==0){
	    						pullToRefreshLayout.setNodata(true);
	    						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	    						scenicTicketListAdapter.notifyDataSetChanged();
	    						return ;
	    					}
	    					else{
	    						pullToRefreshLayout.setNodata(false);
	    						List<ScenicListDataSet> pageList=new ArrayList<ScenicListDataSet>();
	    						JSONObject object=null;
	    						for(int i=0;i<jsonArray.length();i++){
	    							object=new JSONObject(jsonArray.get(i).toString());
	    							pageList.add(new ScenicListDataSet(object.getInt("senicId"), 
	    									object.getString("detailedAddress"),
	    									object.getString("senicLogo"), 
	    									object.getString("senicName"), 
	    									object.getString("distanceNear"),
	    									Double.parseDouble(object.getString("price"))));
	    						}
	    					    // Appends instead of replacing, so earlier pages stay in the list.
	    					    dataList.addAll(pageList);
	    					    scenicTicketListAdapter.notifyDataSetChanged();
	    		            	// 将listview滚动到加载后的第一位置
	    					    int positon=currentPageIndex-1;
	    						if(positon<0)
	    							positon=0;
	    						// Scrolls to the previous page's row count plus one. For example,
	    						// after page 2 loads, positon is 1 and the target is 1*20+1 = 21.
	    						listView.smoothScrollToPosition(positon*pageNum+1);
	    						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	    					}
	    					 
	    				} catch (Exception e) {
	    					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
	    					// Undoes the increment made above, never dropping below 1, so that the
	    					// next pull retries the same page.
	    					currentPageIndex--;
	    					if(currentPageIndex<1)
	    						currentPageIndex=1;
    					    e.printStackTrace();
	    				}
	            	}
	            	else{
	            		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
	            		currentPageIndex--;
	            		if(currentPageIndex<1)
    						currentPageIndex=1;
	            		Toast.makeText(ScenicTicketListActivity.this, "请求服务器失败!", Toast.LENGTH_SHORT).show();
	            	}
					
				}
			});
			httpRequest.doGetEncrypt();
			
		}


	//控件初始化
	private void initViews(){
		editText_searchKey=(EditText) findViewById(R.id.editText_searchKey);
		imageView_search=(ImageView) findViewById(R.id.imageView_search);
		imageView_clearSearchKey=(ImageView) findViewById(R.id.imageView_clearSearchKey);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullToRefreshLayout);
		listView = (PullableListView) findViewById(R.id.listView);

		// The back view just closes this activity, with no result set.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               finish();
			}
		});
	}
	
	

	

}
