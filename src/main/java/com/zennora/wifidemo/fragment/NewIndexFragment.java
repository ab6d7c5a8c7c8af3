/*
 * Builds the home screen: it binds the tiles and user panel from activity_index_new, loads the
 * user's account, asks the server about the current location, and fills a horizontal list with
 * nearby places. Each network request reports back through a callback or BaseHandler. The
 * BaseHandler requests post a Message to one of three Handlers, with what 10 for success and 11
 * for failure (the failure carries the error code in obj). Shared state ties the steps together:
 * onResume reloads the list only while the static canReload is true, each reload flips type
 * between the two list kinds, and mainPageModelList, filled by the settings request, drives
 * isShouldShowModel.
 */
package com.zennora.wifidemo.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTask.CYWXTask;
import com.zennora.wifidemo.CommonTask.WifiVarification;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BaseDocActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.IntegralWallListActivity;
import com.zennora.wifidemo.activity.NewsActivity;
import com.zennora.wifidemo.activity.SpecialtyGoodsActivity;
import com.zennora.wifidemo.activity.TitleActivity;
import com.zennora.wifidemo.adapter.SenicIndexAdapter;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;

public class NewIndexFragment extends Fragment implements View.OnClickListener {
	
	
	private static final String TAG = "IndexFragment";
	public LayoutInflater mInflater;
	private Intent mIntent;
    /**
     * Set true when the GPS lookup succeeds and false when it fails with code 12004; other
     * failures leave it unchanged.
     */
    private boolean isInSenic = false;
    
    private LinearLayout rl_hotels;
    private LinearLayout linearLayout_Earning;
    private LinearLayout linearLayout_news;
    private LinearLayout linearLayout_mall;
    private LinearLayout linearLayout_tourLocation;
    private RoundedImageView roundedImageView_userHeadIcon;
    private TextView textView_nickName;
    private TextView textView_balance;
    private TextView textView_bindingAmount;
    private LinearLayout linearLayout_userInfo;
    private JSONObject senicData;
    private List<Senic> senics;
    private HListView new_index_senic_list;
    private SenicIndexAdapter adapter;
    /**
     * Static, so the value is shared by every instance; the hotel, earning, mall and tour tiles
     * set it to true so the next onResume refreshes the list.
     */
    public static boolean canReload = true;
    private TextView textView_title;
    private Senic senicIndex;
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// All views are looked up through getView(), which is already inflated by onCreateView at
		// this point in the fragment lifecycle.
		super.onActivityCreated(savedInstanceState);
        	//TODO 个人信息区域元素加载
        linearLayout_userInfo = (LinearLayout) getView().findViewById(R.id.linearLayout_userInfo);
        roundedImageView_userHeadIcon = (RoundedImageView) getView().findViewById(R.id.roundedImageView_userHeadIcon);
        textView_nickName = (TextView) getView().findViewById(R.id.textView_nickName);
        textView_balance = (TextView) getView().findViewById(R.id.textView_balance);
        textView_bindingAmount = (TextView) getView().findViewById(R.id.textView_bindingAmount);
        // The panel stays disabled until initUserInfo stores userJson and re-enables it, so the
        // click handler below serialises userJson only after a successful load.
        linearLayout_userInfo.setEnabled(false);
        linearLayout_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                Intent intent = new Intent(getActivity(), BaseDocActivity.class);
                mBundle.putString("json",userJson.toString());
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
        linearLayout_Earning = (LinearLayout)getView().findViewById(R.id.linearLayout_Earning);
        linearLayout_news = (LinearLayout)getView().findViewById(R.id.linearLayout_news);
        rl_hotels = (LinearLayout)getView().findViewById(R.id.new_model_hotel);
        linearLayout_mall = (LinearLayout)getView().findViewById(R.id.linearLayout_mall);
        linearLayout_tourLocation = (LinearLayout)getView().findViewById(R.id.linearLayout_tourLocation);
        new_index_senic_list = (HListView) getView().findViewById(R.id.new_index_senic_list);
        textView_title = (TextView) getView().findViewById(R.id.textView_title);

        rl_hotels.setOnClickListener(this);
        // Unlike the news tile, each of the earning, mall and tour tiles sets canReload, so
        // returning from them refreshes the nearby list in onResume.
        linearLayout_Earning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntegralWallListActivity.class);
                startActivity(intent);
                canReload = true;
            }
        });

        linearLayout_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SpecialtyGoodsActivity.class);
                startActivity(intent);
                canReload = true;
            }
        });

        // Opens HomePanel in "team" mode with a back button; the hotel tile opens the same screen
        // in "travel" mode through onClick.
        linearLayout_tourLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomePanel.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("type", "team");
                mBundle.putString("showBack","true");
                intent.putExtras(mBundle);
                startActivity(intent);
                canReload = true;
            }
        });

        linearLayout_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                Intent intent = new Intent(getActivity(),NewsActivity.class);

                startActivity(intent);
            }
        });

        //加载 用户信息
        initUserInfo();
        // Both requests start in parallel; their results arrive later through the HttpRequest
        // listener and myHandler respectively.
        loadGpsSenic();
		// Casts the host to TitleActivity, so this fragment must be hosted by that activity or a
		// subclass. The hour-reward upload also requires the login flag; the two downloads need
		// only a connection.
		TitleActivity activity=(TitleActivity)getActivity();
		if(activity.isNetworkConnected()&&WifiApplication.getInstance().getIsLogin().equals("true")){
			CYWXTask.unUploadHourReward();
		}
		if(activity.isNetworkConnected()){
			CYWXTask.DownloadLockAd();
		}
		if(activity.isNetworkConnected()){
			CYWXTask.DownloadUnlockRewardHour();
		}
		// Before any settings response has set mainPageModelList, this call finds no list and
		// returns true without showing a dialog.
		isShouldShowModel("1001");
		
	}
    /**
     * Holds the parsed userAccount object; stays null until the first successful user-info
     * response.
     */
    private org.json.JSONObject userJson;
    private void initUserInfo(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("userId",WifiApplication.getInstance().getUserId_2());
        // Posts the user id to UrlUtil.userInfo with the application's stored time value; the
        // response is handled in the listener below.
        final HttpRequest httpRequest = new HttpRequest(this.getActivity(), UrlUtil.userInfo,params,WifiApplication.getInstance().getTime(),false,null);
        httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {
            @Override
            public void OnRequestResult(boolean result, String httpResult) {
                if (result) {
                	try {
						org.json.JSONObject temjson = new org.json.JSONObject(httpResult);
						// The raw response is parsed once, passed through DecodeResult2, and the
						// returned string is parsed again as the real payload.
						org.json.JSONObject jsonObject2 = new org.json.JSONObject(httpRequest.DecodeResult2(temjson));
						// Only state 0 fills the panel; any other state, or any missing key or
						// parse error caught below, leaves the panel disabled and only prints the
						// stack trace.
						if (jsonObject2.getInt("state") == 0) {
							userJson = new org.json.JSONObject(jsonObject2.getString("userAccount"));
							WifiApplication.getInstance().getImageLoader().displayImage( userJson.getString("headUrl"),roundedImageView_userHeadIcon, R.drawable.image_default);
	                        textView_nickName.setText(userJson.getString("nickName"));
	                        textView_balance.setText(userJson.getString("balance"));
	                        textView_bindingAmount.setText(userJson.getString("score"));
	                        linearLayout_userInfo.setEnabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                else
                {
                    // A failed request shows a toast and leaves the panel disabled.
                    Toast.makeText(getActivity(), "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpRequest.doPost();
    }
    // 已登录时启动wifi认证
    private void varifacationWifi(){
    	// Starts Wi-Fi verification only when the login flag is the string "true".
    	if(WifiApplication.getInstance().getIsLogin().equals("true")){
    		WifiVarification.start(WifiApplication.getInstance().getUserId_2(),getActivity());
    	}
    }
   @Override
	public void onStart() {
		super.onStart();
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_index_new, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the hotel tile is registered with this listener; it opens HomePanel in "travel"
            // mode with openHotelList set so the hotel list is shown directly.
            case R.id.new_model_hotel:
                mIntent = new Intent(getActivity(), HomePanel.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("type", "travel");
                mBundle.putString("showBack","true");
                mBundle.putBoolean("openHotelList",true);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                canReload = true;
                break;
            default:
                break;
        }
    }
    /**
     * Filled by appSettingHandler from the settings response; null until the first successful
     * response.
     */
    private JSONArray mainPageModelList;
    /**
     * Scans the module list for a matching modelId; a match whose modelState is "0" shows a dialog
     * titled with modelDes (or a fallback text when modelDes is null) and returns false. No match,
     * any other state, or a null list returns true.
     */
    public boolean isShouldShowModel(String modelId){
    	if(mainPageModelList!=null)
    	for(int i=0;i<mainPageModelList.size();i++){
    		JSONObject jo = mainPageModelList.getJSONObject(i);
    		if(jo.getString("modelId").equals(modelId)){
    			if(jo.getString("modelState").equals("0")){
    				CustomDialog.Builder outdialog = new CustomDialog.Builder(getActivity());
    		    	outdialog.setTitle(jo.getString("modelDes")==null?"敬请期待！":jo.getString("modelDes"));
    		    	outdialog.setNegativeButton("确定", null);
    		    	outdialog.create().show();
    		    	return false;
    			}
    		}
    	}
    	return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The login check is repeated inside varifacationWifi, so the outer test only skips the
        // call.
        if (WifiApplication.getInstance().getIsLogin().equals("true")) {
       	 varifacationWifi();
        }
        // Refreshes mainPageModelList on every resume, whether or not the list is reloaded.
        isJoinGroup();
        if(canReload){
        	reLoad();
        	
        }
    }

    /**
     * Each call flips type and its title before fetching. With the initial type 1, the first call
     * sets type 0 and the scenic-area title; a second call sets type 1 and the hotel title, so
     * successive reloads alternate the two lists.
     */
    public void reLoad(){
    	if(type == 0 ){
    		type = 1;
    		textView_title.setText("附近酒店");
    	}else if(type == 1 ){
    		type = 0;
    		textView_title.setText("附近景区");
    	}
    	// An empty search name asks for the whole nearby list of the current type.
    	refreshSenicList("");    
    }
    /**
     * Only what 10 is handled: it stores mainPageModelList from the settings object. Failures
     * (what 11) fall to default and change nothing.
     */
    private Handler appSettingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				JSONObject jo = (JSONObject)msg.obj;
				jo.getInteger("isJoinGroup").intValue();
				mainPageModelList = jo.getJSONArray("mainPageModelList");
				break;
			default:
				break;
			}
		};

	};
    
	private void isJoinGroup() {
		HashMap<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("userId",WifiApplication.getInstance().getUserId_2());
		parmas.put("type", "isJoinGroup");
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = TAG;
		// Runs silently: no progress dialog, and BaseHandler gets no activity.
		baseNetworkAction.isShowDialog = false;

		baseNetworkAction.commonPostRequest(parmas, UrlUtil.appSetting,
				new BaseHandler(null) {
					@Override
					public void onSuccess(JSONObject jo) {
						Message message = new Message();
						message.obj = jo;
						message.what = 10;
						appSettingHandler.sendMessage(message);

					}

					@Override
					public void onFail(int code) {
						Message message = new Message();
						message.what = 11;
						message.obj = code;// 返回出错值
						appSettingHandler.sendMessage(message);
					}

				});
	}
    // 定位景区信息
  	private void loadGpsSenic() {
  		HashMap<String, Object> parmas = new HashMap<String, Object>();
  		parmas.put("lon",WifiApplication.getmCurrLocal_Lng());
  		parmas.put("lat",WifiApplication.getmCurrLocal_Lat());
  		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
  		baseNetworkAction.TAG = TAG;
  		// Shows a progress dialog, which myHandler removes on both outcomes.
  		baseNetworkAction.isShowDialog = true;
  		baseNetworkAction.commonPostRequest(parmas, UrlUtil.senicGps,
  				new BaseHandler(getActivity()) {
  					@Override
  					public void onSuccess(JSONObject jo) {
  						Message message = new Message();
  						message.obj = jo;
  						message.what = 10;
  						myHandler.sendMessage(message);

  					}

  					@Override
  					public void onFail(int code) {
  						Message message = new Message();
  						message.what = 11;
  						message.obj = code;
  						myHandler.sendMessage(message);
  					}

  				});
  	}
  	private Handler myHandler = new Handler() {
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			// Removes the progress dialog first, so it closes whether the GPS lookup succeeded or
  			// failed.
  			DialogUtil.removeDialog(getActivity());
  			JSONObject jsonObj;
  			switch (msg.what) {
  			case 10:
  				isInSenic = true;
  				jsonObj = (JSONObject) msg.obj;
  				senicData = jsonObj.getJSONObject("data");
  				break;
  			case 11:
  				// When location is unavailable, the dialog's positive button opens the location
  				// settings and then the Wi-Fi settings, two screens started one after the other.
  				if (WifiApplication.canLocation() == false) {
  					new AlertDialog.Builder(getActivity())
  							.setTitle("警告")
  							.setIcon(android.R.drawable.ic_dialog_alert)
  							.setMessage(
  									"您没有授予连网客定位权限，将影响软件的正常使用，请连接网络并授予连网客定位权限!")
  							.setPositiveButton("前往设置",
  									new DialogInterface.OnClickListener() {
  										@Override
  										public void onClick(
  												DialogInterface dialogInterface,
  												int i) {
  											startActivity(new Intent(
  													android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  											startActivity(new Intent(
  													android.provider.Settings.ACTION_WIFI_SETTINGS));
  										}
  									}).setNegativeButton("稍后设置", null).create()
  							.show();
  				}
  				// The failure code was boxed into obj by onFail; only 12004 marks the user as
  				// outside a scenic area, and other codes leave isInSenic as it was.
  				switch ((Integer) msg.obj) {					
  				case 12004:
  					isInSenic = false;
  					break;
  				}
  				break;
  			}
  		};
  	};  
  	
  private int type = 1;//0：附近景区 1：附近酒店
    	private	void refreshSenicList(String search_name){
    		HashMap<String,Object> parmas = new HashMap<String,Object>();
    		parmas.put("lon", WifiApplication.getmCurrLocal_Lng());
    		parmas.put("lat", WifiApplication.getmCurrLocal_Lat());
    		// Requests the first page with a page value of 100, together with the current type and
    		// coordinates.
    		parmas.put("page", 100);
    		parmas.put("pageNo", 1);
    		parmas.put("search_name",search_name);
		parmas.put("type", type);
    		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
    		baseNetworkAction.TAG = TAG;
    		baseNetworkAction.isShowDialog = false;
    		baseNetworkAction.commonGetRequest(parmas, UrlUtil.senicList,
    				new BaseHandler(getActivity()) {
    					@Override
    					public void onSuccess(JSONObject jo) {
    						senics = JSON.parseArray(jo.getString("data"), Senic.class);
    						// When the first entry has type 0, a deep copy of it is kept in
    						// senicIndex, so later changes to the list do not alter it. Otherwise
    						// senicIndex keeps any previous value.
    						if(senics != null && senics.size()>0 && senics.get(0).getType() == 0){
    							senicIndex = (Senic) senics.get(0).deepClone();
    						}
    						Message message = new Message();
    						message.what = 10;
    						senicHandler.sendMessage(message);
    					}
    					@Override
    					public void onFail(int code) {
    						Message message = new Message();
    						message.what = 11;
    						message.obj = code;
    						senicHandler.sendMessage(message);
    					}
    					
    				});
    	}
    	/**
    	 * Success builds a new adapter over the latest senics list on every reload instead of
    	 * updating the old one.
    	 */
    	private Handler senicHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			case 10:
    				adapter =new SenicIndexAdapter(getActivity(), senics);
    				new_index_senic_list.setAdapter(adapter);
    				break;
    			case 11:
    				Integer code = (Integer)msg.obj;
    				String msgString;
    				
    				Log.d(TAG, "景区列表失败code:"+code);
    				// Turns the failure code into a toast; for example 11012 shows the
    				// no-more-data text and 11001 the parameter-error text, while any other code
    				// shows the unknown-error text.
    				switch (code) {
    				case 11001:
    					msgString = "参数传递错误";
    					break;
    				
    				case 11012:
    					msgString = "无更多数据";
    					break;
    				default:
					msgString = "未知错误";
    					break;
    				}
    				ToastUtil.showToast(getActivity(), msgString);
    				break;
    			}
    		};
    	};
    	
}
