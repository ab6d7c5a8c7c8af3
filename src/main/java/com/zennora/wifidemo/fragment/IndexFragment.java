/*
 * Builds the app's home screen. It wires the feature tiles and the earnings and notice views, and
 * opens other activities on click. It loads an ad carousel, the earnings figures and the per-tile
 * settings from the network. Every network callback posts a Message to one of two Handlers, and
 * the handler updates the views by message code. The tile settings in mainPageModelList and the ad
 * list are shared between those handlers and the click methods. The views are bound in
 * onActivityCreated, and onStart and onResume then fill them.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.voiceads.IFLYBannerAd;
import com.zennora.wifidemo.CommonTask.CYWXTask;
import com.zennora.wifidemo.CommonTask.WifiVarification;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.AdDetailActivity;
import com.zennora.wifidemo.activity.BankManagerActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.NewsActivity;
import com.zennora.wifidemo.activity.TitleActivity;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.util.images.AbImageLoader;
import com.zennora.wifidemo.util.play.AbSlidingPlayView;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.RequestParams;

/**
 * 主界面
 */
public class IndexFragment extends Fragment implements
        View.OnClickListener, AbSlidingPlayView.AbOnItemClickListener,
        AbSlidingPlayView.AbOnChangeListener {

    /**
     * Carousel of ad pages; drawView clears it and refills it each time an ad list arrives.
     */
    public AbSlidingPlayView mSlidingPlayView = null;
    private static final String TAG = "IndexFragment";
    private LinearLayout ll_Travel, ll_Earning, ll_Market;
    private RelativeLayout ll_news;
    private RelativeLayout rl_Team;
    private LinearLayout ll_PersonCenter;
    private Intent mIntent;
    /**
     * Ads from the last successful ad-list reply, in the same order their pages were added, so a
     * carousel position indexes straight into it.
     */
    private List<AdInfo> list;
    /**
     * Ad picked by the last carousel click; case 13 of myHandler reads it to open the detail
     * screen.
     */
    private AdInfo adInfo;
    private IFLYBannerAd bannerAd;
    private LinearLayout ad_container;
    /**
     * Earnings values from the last earnings reply; all stay null until one arrives, so blance may
     * be null when the detail view is clicked.
     */
    private String blance, score, todayIncome, totalIncome;
    TextView todayEarning, detailEarning, detailTotalEarning;
    Button jifenButton;
    private LinearLayout llGonggaoView;
    private ImageButton gonggaoCloseBtn;

    private ImageView model_team_in_team;

    private AbImageLoader abImageLoader = null;
    /**
     * Per-tile settings from the appSetting reply; while null, isShouldShowModel lets every tile
     * through.
     */
    private JSONArray mainPageModelList;
    
    @Override
    public void onActivityCreated(Bundle args){
    	super.onActivityCreated(args);
    	// getView() returns the layout inflated in onCreateView. Every view is looked up here
    	// because onStart, which runs after this, writes to the earnings views at once.
    	mSlidingPlayView = (AbSlidingPlayView) getView().findViewById(R.id.index_play);

        ll_Travel = (LinearLayout) getView().findViewById(R.id.model_travel);
        ll_Earning = (LinearLayout) getView().findViewById(R.id.model_earning);
        rl_Team = (RelativeLayout) getView().findViewById(R.id.model_team);
        ll_Market = (LinearLayout) getView().findViewById(R.id.model_market);
        ll_news = (RelativeLayout) getView().findViewById(R.id.model_news);
        ll_PersonCenter = (LinearLayout) getView().findViewById(R.id.model_invite_friends);
        ll_Travel.setOnClickListener(this);
        ll_Earning.setOnClickListener(this);
        rl_Team.setOnClickListener(this);
        ll_Market.setOnClickListener(this);
        ll_news.setOnClickListener(this);
        ll_PersonCenter.setOnClickListener(this);
        todayEarning = (TextView) getView().findViewById(R.id.index_today_earning_text_view);
        detailEarning = (TextView) getView().findViewById(R.id.index_earning_detail_text_view);
        detailEarning.setOnClickListener(this);
        detailTotalEarning = (TextView) getView().findViewById(R.id.index_earning_detail_total_text_view);
        jifenButton = (Button) getView().findViewById(R.id.index_jifen_text_view);

        //公告
        llGonggaoView = (LinearLayout) getView().findViewById(R.id.index_gong_gao_view);
        gonggaoCloseBtn = (ImageButton) getView().findViewById(R.id.index_gong_gao_close_button);
        gonggaoCloseBtn.setOnClickListener(this);

        model_team_in_team = (ImageView) getView().findViewById(R.id.model_team_in_team);

        ad_container = (LinearLayout) getView().findViewById(R.id.ad_container);

        // The cast requires the host activity to be a TitleActivity; any other host throws
        // ClassCastException.
        TitleActivity superActivity = (TitleActivity) getActivity();

        // All three background tasks need a connection; the hour-reward upload also needs the
        // login flag to equal "true".
        if(superActivity.isNetworkConnected() && WifiApplication.getInstance().getIsLogin().equals("true")){
            CYWXTask.unUploadHourReward();
        }

        if(superActivity.isNetworkConnected()){
            CYWXTask.DownloadLockAd();
        }

        if(superActivity.isNetworkConnected()){
            CYWXTask.DownloadUnlockRewardHour();
        }
        
        if(!isShouldShowModel("1001")){
        }
        
    }
    
    /**
     * Runs wifi verification for the stored user id, only when the login flag is "true".
     */
    private void varifacationWifi(){
    	if (WifiApplication.getInstance().getIsLogin()
                .equals("true")) {
	        WifiVarification.start(WifiApplication.getInstance().getUserId_2(), getActivity());
        }
    }
    
    private void getAdList(){
    	// Asks for at most 5 ads with state "3" and placeId "1002"; the map is sent as request
    	// parameters.
    	HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("pageSize", 5);
        map.put("userId", WifiApplication.getInstance()
                .getUserId_2());
        map.put("state","3");
        map.put("placeId", "1002");
        
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        // No progress dialog for this background refresh, unlike getEarningsNew.
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonGetRequest(map,UrlUtil.adList,new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Callbacks never touch views directly; they post to myHandler, what 10 carrying
                // the reply JSON and what 11 carrying the failure state.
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

    @Override
    public void onStart() {
        // Logged-in users get a fresh earnings request each time the fragment starts; otherwise
        // the views show zero placeholders.
        super.onStart();
        if (WifiApplication.getInstance().getIsLogin()
                .equals("true")) {
            getEarningsNew();
        } else {
         	todayEarning.setText("0.00");
           	jifenButton.setText("0");
            detailEarning.setText("今日收益:0.0");
            detailTotalEarning.setText("累计收益:0.0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_index, container,
                false);

    }

    @Override
    public void onClick(View v) {
        // Tiles with a model id are checked by isShouldShowModel first; when a tile is switched
        // off, a dialog is shown and nothing is launched. The news tile, the earnings detail and
        // the close button are not checked.
        switch (v.getId()) {
            case R.id.model_travel:
                if (isShouldShowModel("1001")) {
                    startTypeActivity("travel");
                }
                break;
            case R.id.model_news:
                mIntent = new Intent(getActivity(), NewsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.model_team:
                if(isShouldShowModel("1002")){
                    startTypeActivity("team");
                    // 我的团队
                }
                break;
            case R.id.model_earning:
                // 我的收益
                if(!isShouldShowModel("1004")){
                }
                break;
            case R.id.model_invite_friends:
                if (isShouldShowModel("1003")) {
                    // 邀请好友
                    startTypeActivity("invite");
                }
                break;
            case R.id.model_market:
                if(isShouldShowModel("1005")){
                    startTypeActivity("market");
                }
                break;
            case R.id.index_earning_detail_text_view:
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent = new Intent(getActivity(), BankManagerActivity.class);
                // Passes the current balance text, or null if earnings have not loaded yet.
                bundle.putString("balance", blance);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.index_gong_gao_close_button:
            	// Only hides the notice bar for this view; nothing is stored, so a newly created
            	// view shows it again.
            	llGonggaoView.setVisibility(View.GONE); // 隐藏公告栏
            	break;
            default:
                break;
        }

    }
    
    /**
     * Scans the tile settings for the first entry whose modelId equals the argument and whose
     * modelState is "0". On a match it shows a dialog titled with modelDes, or the fallback text
     * when that is null, and returns false. Example: with [{modelId:"1002",modelState:"0"}] the
     * team tile shows the dialog and returns false, while "1001" finds no match and returns true.
     */
    private boolean isShouldShowModel(String modelId){
    	boolean isCanClick = true;
    	if(mainPageModelList != null){
			for (int i = 0; i < mainPageModelList.size(); i++) {
				JSONObject jsonObject = mainPageModelList.getJSONObject(i);
				if (jsonObject.getString("modelId").equals(modelId)
						&& 
						jsonObject.getString("modelState").equals("0")) {
					
					isCanClick = false;
					CustomDialog.Builder outdialog = new CustomDialog.Builder(
							getActivity());
					outdialog
							.setTitle(jsonObject.getString("modelDes") == null ? "敬请期待！"
									: jsonObject.getString("modelDes"));
					outdialog.setNegativeButton("确定", null);
					outdialog.create().show();
					// Stops at the first match so only one dialog is shown.
					break;

				}
			}
		} 
    	return isCanClick;
    }

    private void startTypeActivity(String type) {
        // The tile's type string and a showBack flag of "true" travel as Bundle extras to
        // HomePanel.
        mIntent = new Intent(getActivity(), HomePanel.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("showBack", "true");
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The ads and wifi check need a login, but isJoinGroup runs on every resume, so the tile
        // settings are refreshed before the next click.
        if (WifiApplication.getInstance().getIsLogin()
        		.equals("true")) {
        	getAdList();
        	varifacationWifi();
        }
        isJoinGroup();
    }

    private void isJoinGroup() {
        // Posts type "isJoinGroup" with the user id to the settings endpoint, without a dialog;
        // the reply goes to appSettingHandler as what 10 or 11.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("type", "isJoinGroup");
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(map, UrlUtil.appSetting, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 10;
                appSettingHandler.sendMessage(message);
            }
            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = state;
                appSettingHandler.sendMessage(message);
            }
        });
    }
    
    /**
     * The Handler binds to the Looper of the thread that constructs the fragment, so view updates
     * run there. Code 10 carries the settings JSON and code 11 a failure.
     */
    private Handler appSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    int isJoinGroup = jsonObject.getInteger("isJoinGroup");
                    // Any nonzero isJoinGroup shows the team badge; zero hides it.
                    if(isJoinGroup != 0){
                        model_team_in_team.setVisibility(View.VISIBLE);
                    }else{
                        model_team_in_team.setVisibility(View.GONE);
                    }
                    
                    // Replaces the whole list, so later tile clicks use the newest states; a null
                    // array here turns every check back to allowed.
                    mainPageModelList = jsonObject.getJSONArray("mainPageModelList");
                    
                    break;
                case 11:
                    // On failure only the badge is hidden; the previous tile settings are kept.
                    model_team_in_team.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };
    
    @Override
    public void onClick(int position) {
        // Picks the ad at the clicked position. A null phone info only shows a toast; ckAdImg is
        // still called.
        adInfo = list.get(position);
        TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(getActivity(),"");
        if(phoneInfo == null) ToastUtil.showToast(getActivity(),"手机信息获取失败！");
        ckAdImg(phoneInfo);
    }

    @Override
    public void onChange(int position) {
    }



    @Override
   public void onDestroy(){
    	super.onDestroy();

    }
    
    public LayoutInflater mInflater; 
    private void drawView(List<AdInfo> list){
        // Returns early when detached, because LayoutInflater.from needs a Context.
        if (getActivity() == null) {
            return;
        }
    	// 从xml中定义布局模板
		  mInflater = LayoutInflater.from(getActivity());
        //清除之前的view
        if(mSlidingPlayView!=null){
            // Play is stopped before the old pages are removed and restarted only after every new
            // page is added. Example: 3 ads give 3 pages, and a click on the second reports
            // position 1, which is list.get(1).
            mSlidingPlayView.stopPlay();
            mSlidingPlayView.removeAllViews();
        }
		  for(int i=0;i<list.size();i++){
			  // One page per ad: the description becomes the caption and adContent is loaded as
			  // the image URL through the application's display method.
			  View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
			  ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
			  mPlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
			  TextView mPlayText = (TextView) mPlayView.findViewById(R.id.mPlayText);
              mPlayText.setText(list.get(i).getDescription());
			  String imageUrl = list.get(i).getAdContent();
	          WifiApplication.getInstance().display(imageUrl,mPlayImage);
	          mSlidingPlayView.addView(mPlayView);
		  }
		//开始轮播
          mSlidingPlayView.startPlay();
          // Listeners are set to this fragment, so clicks arrive in onClick(int) and page changes
          // in onChange.
          mSlidingPlayView.setOnItemClickListener(this);
          mSlidingPlayView.setOnPageChangeListener(this);
    }

    private void ckAdImg(TelePhoneInfo phoneInfo){
    	Message msg = new Message();
        msg.what = 13;
    	myHandler.sendMessage(msg);
    }
    
    /**
     * Codes: 10 parses the ad list and redraws, 11 and 12 show a load-failure toast, 13 opens the
     * ad detail, and 14 fills the earnings views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                	JSONObject jsonObject = (JSONObject) msg.obj;
                	// The reply's "data" string is parsed into AdInfo objects; the size check
                	// skips drawing when nothing came back, leaving the old pages in place.
                	list = 	JSON.parseArray(jsonObject.getString("data") ,AdInfo.class);
                	if(list != null && list.size()>0){
                		  drawView(list);
                	} 
                    break;
                case 11:
                	ToastUtil.showToast(getActivity(), "数据加载失败,请稍后再试");
                	
                    break;
                case 12:
                	ToastUtil.showToast(getActivity(), "数据加载失败,请稍后再试");
                 
                	break;
                case 13:
                	adInfo.getAdType();
                	Bundle bundle = new Bundle();
                    // The whole ad is passed as a Serializable extra, so AdInfo must stay
                    // Serializable.
                    bundle.putSerializable("adinfo", adInfo);
                    Log.d(TAG,adInfo.getAdId()+"  "+adInfo.toString());
                    Intent mIntent = new Intent(
                            getActivity(), AdDetailActivity.class);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
               
                    break;
                case 14:
                    //收益
                    JSONObject dataObj = (JSONObject) msg.obj;
                    // Code 14 expects the JSONObject from getEarningsNew, whose "data" string
                    // holds an object with balance, score, todayIncome and totalIncome.
                    JSONObject jsonRe = JSON.parseObject(dataObj.getString("data"));
                    blance = jsonRe.getString("balance");
                    score = jsonRe.getString("score");
                    todayIncome = jsonRe.getString("todayIncome");
                    totalIncome = jsonRe.getString("totalIncome");
                    todayEarning.setText("今日收益: "+ todayIncome);
                    detailEarning.setText(blance);
                    detailTotalEarning.setText("累计收益: " + totalIncome);
                    jifenButton.setText(score);
                default:
                    break;
            }
        }
    };
    
    private void getEarningsNew(){
    	// Posts the user id to the earnings endpoint with a progress dialog; success posts code 14
    	// with the reply and failure posts code 11.
    	HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.getEarnings, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = 14;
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
    
    private void getEarnings(){
        // Sends the same earnings request in an encrypted form through HttpClientUtils instead of
        // BaseNetworkAction.
        RequestParams params = new RequestParams();
        
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("userId", WifiApplication.getInstance().getUserId_2());

        // The parameter map is wrapped as {data:...} before encryption, and its length is sent as
        // "dl".
        String jsonStr = "{data:"+JsonUtil.getJson(map)+"}";
        Log.d(TAG,"================"+jsonStr);
        // The request time is the current millis plus the application's stored time offset; a
        // non-numeric offset throws NumberFormatException.
        Long time = TimeUtil.getCurrentTimeMillis()+Long.parseLong(WifiApplication.getInstance().getTime());
        // time is unboxed, so this is a numeric sum before it becomes a string: time 1000 and a
        // body of length 30 give the seed "1030".
        String keySeed = String.valueOf(time+jsonStr.length());
        String data = AESUtil.encode(jsonStr, keySeed);
        // The key is the MD5 of the time digits concatenated with the ciphertext, taken before URL
        // encoding.
        String key = MD5Util.MD5(time+data);
        try {
			// URL encoding happens after the MD5, so the key covers the raw ciphertext.
			data = URLEncoder.encode(data,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        params.put("dl", String.valueOf(jsonStr.length()));
        
        HttpClientUtils.post(UrlUtil.getEarnings, params,new ResponseHandlerInterface() {
        	
        	@Override
        	public void onFinish() {
        		// The dialog is removed on finish as well as on success and on failure, so it
        		// closes whichever path runs.
        		super.onFinish();
        		DialogUtil.removeDialog(getActivity());
        	}
        	
        	@Override
        	public void onStart() {
        		super.onStart();
        	}
        
        	@Override
        	public void onSuccess(String content) {
        		super.onSuccess(content);
        		DialogUtil.removeDialog(getActivity());
        		 Log.d(TAG,"服务器端返回的数据为："+content);
        		 // The reply's state field picks the branch: 0 is success, 11001 a parameter
        		 // error, anything else unknown.
        		 ResultBean result = JSON.parseObject(content,ResultBean.class);
        		 int state = result.getState();
        		 Message msg = new Message();
        		 switch (state) {
					case 0:
						//请求成功
						long time = result.getTime();
						int len = result.getDl();
						// The reply is decoded the same way the request was built: its dl plus its
						// time, summed as numbers, gives the AES seed.
						String keySeed = String.valueOf(len+time);
						String data = result.getData();
						String jsonStr = AESUtil.decode(data, keySeed);
						// The decrypted text nests twice: its "data" string holds JSON whose own
						// "data" holds the earnings object.
						String resultJson = JSON.parseObject(jsonStr).getString("data");
						AbLogUtil.d(TAG, "解密结果为:"+resultJson);
						JSONObject jsonRe = JSON.parseObject(JSON.parseObject(resultJson).getString("data"));
	                    blance = jsonRe.getString("balance");
						score = jsonRe.getString("score");
						todayIncome = jsonRe.getString("todayIncome");
						totalIncome = jsonRe.getString("totalIncome");
						//消息发送
						msg.what = 14;
						// The four values are stored in the fields before code 14 is posted.
						msg.obj = jsonRe.getString("message");
			    		myHandler.sendMessage(msg);
						break;

					case 11001:
						//参数传递错误
						msg.what = 11;
						msg.obj = "参数传递错误";
			    		myHandler.sendMessage(msg);
						break;	
						
					default:
						//未知错误
						msg.what = 11;
						// Every unknown state also posts code 11, whose toast does not read the
						// message text.
						msg.obj = "未知错误";
			    		myHandler.sendMessage(msg);
						break;
				}
        	}
        	
        	@Override
        	public void onFailure(Throwable error, String content) {
        		super.onFailure(error, content);
        		// Network failure posts code 11 with the response body, which leads to the same
        		// generic toast.
        		DialogUtil.removeDialog(getActivity());
        		 Message msg = new Message();
         		 msg.what = 11;
        		 msg.obj = content;
 	    		 myHandler.sendMessage(msg);
        	}
        	
         });
    	
    }
}
