/*
 * Shows nearby scenic spots as a pull-to-refresh list and as map markers on two pages of a pager
 * that cannot be swiped, switched by two tab labels with a sliding underline. initView registers
 * two broadcast receivers and starts the first list request; each request sends the coordinates,
 * page number and city id AES-encrypted with an MD5 signature, decrypts the reply and posts a
 * message to myHandler, which binds the list, redraws the markers and picks the nearest spot. The
 * spot list, the nearest spot and the audio player are fields shared by the HTTP callbacks, the
 * play button and both receivers. Location-change broadcasts recompute the nearest spot and switch
 * its audio clip while playback is on, and the stop broadcast ends playback.
 */
package com.zennora.wifidemo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.SenicAdapter;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.MD5Util;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;
import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.viewpage.NonScrollViewPager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class TraveActivity extends TitleActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Number of tabs; the screen width is divided by it to give the underline's width and its step
	 * per tab.
	 */
	static int tabCount = 2;
	private static final String TAG = "OldTravelFragment";
	DisplayMetrics dm;
	private Context context;
	private TextView senicMainListTextView;
	private TextView senicMainMapTextView;
	private ListView listView;
	private SenicAdapter adapter;
	/**
	 * Current spot list; it is replaced on refresh, appended to by load-more and cleared when the
	 * server reports no records, and is null until the first successful response.
	 */
	private List<Senic> senics;
	private ImageView underlineImageView;// “游标”
	private NonScrollViewPager viewPager;// viewpager 禁止滑动
	private ArrayList<View> views;
	private View senicView;
	private View senicMapView;
	// 移动标识量
	private int currIndex = 0;
	// 移动基本单位
	private int moveOffset = 0;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private PullToRefreshLayout refreshLayout;
	/**
	 * Last page number merged into the list; set to 1 on refresh and raised by one only when a
	 * load-more page brings rows.
	 */
	private int pageNum;

	private TextView seniceTitleTextView;
	private TextView currentLocationTextView;

	private ImageButton playButton;

	/**
	 * At most one live player; it is null when nothing is loaded, and every path that replaces it
	 * stops and releases the old one first.
	 */
	MediaPlayer mp;
	/**
	 * Whether audio is switched on; while true, a location change may start or swap the clip of
	 * the nearest spot.
	 */
	private boolean isShouldPlayAudio = false;

	private ImageButton editLocationButton;
	private String currentCityName = "";
	/**
	 * City chosen on the edit-location screen; an empty id is sent as is, and both values stay
	 * empty until that screen returns.
	 */
	private String currentCityId = "";


	/**
	 * Intent actions for the two receivers registered in initView and unregistered in onDestroy.
	 */
	public static final String BROADCAST_ACTION_GEO_CHANGE = "BROADCAST_ACTION_GEO_CHANGE";
	public static final String BROADCAST_ACTION_STOP_AUDIO = "BROADCAST_ACTION_STOP_AUDIO";
	private GeoChangeBroadcastReceiver mGeoChangeBroadcastReceiver;
	private StopAudioBroadcastReceiver mStopAudioBroadcastReceiver;
	
	/**
	 * Spot nearest to the last known location, recomputed by findNearestSenic and used for the map
	 * caption and the audio URL.
	 */
	private Senic theNearestSenic;

	/**
	 * Handler created with the activity on the thread that builds it, so HTTP callbacks post here
	 * to touch views; 10 binds the list and map, 11 and 12 show msg.obj as a toast.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(context);
			super.handleMessage(msg);

			switch (msg.what) {
			case 10:
				adapter = new SenicAdapter(context, senics);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> p, View v, int i,
							long l) {
						adapter.onItemClick(p, v, i, l);
					}

				});

				// With no spots the map is just cleared, so markers from an earlier city or page
				// never remain.
				if (senics.size()>0) {
					refreshMapOverlays();
				} else {
					mBaiduMap.clear();
				}

				// Runs after every list rebind, so the caption and the audio target follow the
				// newest data.
				findNearestSenic();

				break;
			case 11:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void findViewId() {
		// Inflates the screen body into the container that the parent title activity provides.
		addView(View.inflate(this, R.layout.activity_old_travel_index, null));
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		setTitle("景区导览");
		ivLeft.setVisibility(View.VISIBLE);

		context = this;
		
		// Screen metrics are read before initImageView, which needs the width to size the
		// underline.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		initTextView();
		initViewPager();
		initImageView();

		// Both receivers must stay registered for the life of the activity; onDestroy unregisters
		// the same two instances.
		mGeoChangeBroadcastReceiver = new GeoChangeBroadcastReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(BROADCAST_ACTION_GEO_CHANGE);
		registerReceiver(mGeoChangeBroadcastReceiver, intentFilter1);

		mStopAudioBroadcastReceiver = new StopAudioBroadcastReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(BROADCAST_ACTION_STOP_AUDIO);
		registerReceiver(mStopAudioBroadcastReceiver, intentFilter2);

		refreshLayout = (PullToRefreshLayout) senicView.findViewById(R.id.travelrefresh_view);
		refreshLayout.setOnRefreshListener(this);
		// Starts the first list load right away instead of waiting for a pull gesture; it shows a
		// progress dialog until the reply arrives.
		onRefresh(refreshLayout);

		// Fills the location label with an address for the application's current coordinates.
		getReverseGeo();
	}

	/**
	 * Reverse-geocodes the application's stored coordinates and writes the address, or a failure
	 * text, to the location label when the result arrives asynchronously.
	 */
	private void getReverseGeo() {
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					currentLocationTextView.setText(result.getAddress());
				} else {
					currentLocationTextView.setText("位置查询失败");
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					currentLocationTextView.setText("位置查询失败");
				}
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		// The stored latitude and longitude are strings parsed as Float, so a non-numeric value
		// throws here.
		LatLng latLng = new LatLng(Float.valueOf(WifiApplication.getmCurrLocal_Lat()), Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
	}

	@Override
	protected void setListener() {

	}

	/**
	 * Pager adapter over a fixed list of pre-inflated pages; each page's View is itself the key
	 * object, so isViewFromObject is an identity check.
	 */
	public static class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inserted at index 0 of the container and returned as the key matched in
			// isViewFromObject and removed again in destroyItem.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The player is stopped and released here, since it may still be playing when the screen
		// is closed.
		if (mp != null) {
			mp.stop();
			mp.release();
		}

		mMapView.onDestroy();

		// Undoes the two registerReceiver calls made in initView.
		unregisterReceiver(mGeoChangeBroadcastReceiver);
		unregisterReceiver(mStopAudioBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	private void initViewPager(){

		// Builds both pages, the list page and the map page, in that order; their positions 0 and
		// 1 must match the tab indexes given to MyOnClickListener and checked in onPageSelected.
		viewPager = (NonScrollViewPager)this.findViewById(R.id.senic_main_view_pager);
		viewPager.setScanScroll(false);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		senicView = inflater.inflate(R.layout.activity_travel, null);

		listView = (ListView) senicView.findViewById(R.id.travel_list);

		senicMapView = inflater.inflate(R.layout.activity_senic_main_map, null);

		mMapView = (MapView) senicMapView.findViewById(R.id.senic_main_map_view);
		playButton = (ImageButton) senicMapView.findViewById(R.id.senic_main_play_button);

		// Toggles playback of the nearest spot's clip; the play or stop image always shows what
		// the next tap will do.
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Audio on: release the player and show the play image.
				if (isShouldPlayAudio) {
					playButton.setBackgroundResource(R.drawable.playaudio);
					if (mp != null) {
						mp.stop();
						mp.release();
						mp = null;
					}
				} else {
					// Starting needs a nearest spot with a non-empty voice URL.
					if(theNearestSenic != null && theNearestSenic.getVoiceUrl()!= null && !theNearestSenic.getVoiceUrl().equals("")) {
						playButton.setBackgroundResource(R.drawable.stopaudio);
						
						// prepare() loads the clip synchronously before start(); an IO or state
						// error is only printed, and the flag below still flips to on.
						mp = new MediaPlayer();
						try {
							mp.setDataSource(theNearestSenic.getVoiceUrl());
							mp.prepare();
							mp.start();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// Release on completion, but reset the field and button only if this
						// player is still the current one, since a location change may have
						// swapped in another.
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						    @Override
						    public void onCompletion(MediaPlayer mp) {
						        mp.release();
						        if (TraveActivity.this.mp == mp) {
						            TraveActivity.this.mp = null;
						            isShouldPlayAudio = false;
						            playButton.setBackgroundResource(R.drawable.playaudio);
						        }
						    }
						});
					} else {
						ToastUtil.showToast(context, "无录音文件");
						// Returning here skips the flag flip, so a tap with no clip leaves audio
						// off.
						return;
					}
				}
				// Flipped last, after the player was created or released, so the flag matches the
				// button image.
				isShouldPlayAudio = !isShouldPlayAudio;
			}
		});

		// Opens the location editor with request code 1001; onActivityResult reads the chosen city
		// name and id from its result.
		editLocationButton = (ImageButton) senicView.findViewById(R.id.edit_location_button);
		editLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(context, EditLocationActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1001);
			}
		});

		currentLocationTextView = (TextView) senicView.findViewById(R.id.current_location_label);
		currentLocationTextView.setText(currentCityName);

		seniceTitleTextView = (TextView) senicMapView.findViewById(R.id.senic_main_text_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		
		// Centres the map on the application's last known location if one exists; direction is a
		// fixed value.
		BDLocation location = WifiApplication.getmLocation();
		if (location != null) {
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng point = new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));

			// 定义地图状态
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u);
		}
		mBaiduMap.setMapType(1);
		// A marker tap opens the detail screen with the marker's own bundle, which holds the Spot
		// under "data", plus its id parsed to an int as "senicId".
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Log.d("marker", "marker clicked");
				Bundle bundle = marker.getExtraInfo();
				Senic senic = (Senic) bundle.getSerializable("data");
				bundle.putInt("senicId", Integer.valueOf(senic.getSenicId()));

				Intent intent = new Intent(context, SenicDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
				return true;
			}

		});

		views.add(senicView);
		views.add(senicMapView);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(currIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化游标
	 */
	private void initImageView() {
		underlineImageView = (ImageView) this.findViewById(R.id.travel_main_cursor);
		// Underline width is one tab's share of the screen; for example 1080 px over 2 tabs gives
		// 540 px, also the step used by the page-change animation.
		moveOffset = dm.widthPixels / tabCount;// 获取分辨率宽度
		Bitmap bmp = CreateBmp(moveOffset, 2);
		underlineImageView.setImageBitmap(bmp);
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		underlineImageView.setImageMatrix(matrix);// 设置动画初始位置

		setTabColors(currIndex);
	}

	//绘制游标背景
	public Bitmap CreateBmp(Integer w, Integer h) {
		// Fills a w by h pixel array with the blue colour and copies it into a new ARGB bitmap;
		// for 540 by 2 that is 1080 pixels, all the same colour.
		int width = w, height = h;
		int Color = getResources().getColor(R.color.blue);
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				argb[y * width + x] = Color;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(argb, 0, width, 0, 0, width, height);
		return bitmap;
	}
	
	/**
	 * Highlights the selected tab in blue and the other in black; any index other than 0 or 1
	 * changes nothing.
	 */
	public void setTabColors(int idx) {
		if (idx == 0) {
			senicMainListTextView.setTextColor(getResources().getColor(R.color.blue));
			senicMainMapTextView.setTextColor(getResources().getColor(R.color.black));
		} else if (idx == 1) {
			senicMainListTextView.setTextColor(getResources().getColor(R.color.black));
			senicMainMapTextView.setTextColor(getResources().getColor(R.color.blue));
		}
	}
	
	/**
	 * 初始化标题
	 */
	private void initTextView() {
		// textView
		senicMainListTextView = (TextView) this.findViewById(R.id.senic_main_list_text_view);
		senicMainMapTextView = (TextView) this.findViewById(R.id.senic_main_map_text_view);

		senicMainListTextView.setOnClickListener(new MyOnClickListener(0));
		senicMainMapTextView.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Each tab label carries its page index and jumps the pager to it, which triggers
	 * onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {

			// Built before currIndex is overwritten so it slides from the old tab to the new one;
			// from tab 0 to tab 1 with a 540 px step it moves 0 to 540, and setFillAfter keeps it
			// there.
			Animation animation = new TranslateAnimation(moveOffset*currIndex, moveOffset*index, 0, 0);
			currIndex = index;
			animation.setFillAfter(true);
			animation.setDuration(300);
			underlineImageView.startAnimation(animation);

			setTabColors(currIndex);

			// Opening the map page redraws every spot as a marker with a semi-transparent label,
			// replacing anything drawn earlier.
			if (index == 1) {
				if (senics != null && senics.size()>0) {
					mBaiduMap.clear();
					for (Senic senic:senics) {
						LatLng pointStart = new LatLng(Double.valueOf(senic.getLat()), Double.valueOf(senic.getLon()));				
						BitmapDescriptor bitmapStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
						OverlayOptions oStart = new MarkerOptions().position(pointStart)
								.icon(bitmapStart).title(senic.getSenicName()).draggable(false);
						Marker marker = (Marker) mBaiduMap.addOverlay(oStart);
						Bundle bundle = new Bundle();
						bundle.putSerializable("data", senic);
						marker.setExtraInfo(bundle);
						
						// Text label placed at the same point as the marker, showing the spot
						// name.
						OverlayOptions textOption = new TextOptions()
								.bgColor(0xAAFFFF00)
								.fontSize(18)
								.fontColor(R.color.black)
								.text(senic.getSenicName())
								.position(pointStart);
						mBaiduMap.addOverlay(textOption);
					}
				}
			}
		}
	};

	/**
	 * Reloads page 1 for the current coordinates and city and replaces the whole list with the
	 * reply.
	 */
	private void refreshTravelList() {
		pageNum = 1;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
		map.put("page", 20);
		map.put("pageNo", pageNum);
		map.put("cityId", currentCityId);

		// 请求数据加密并签名
		String dataString = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + dataString);
		// Current milliseconds plus the application's stored time value, parsed as a long; the
		// result is sent as "time".
		Long temp = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		// Numeric sum, not concatenation: a temp of 1000 and a 50-character body give the key
		// "1050".
		String keyString = String.valueOf(temp + dataString.length());
		String dataEncrypted = AESUtil.encode(dataString, keyString);
		// String concatenation here: a temp of 1000 yields MD5 of "1000" followed by the
		// ciphertext, sent as the signature "key".
		String keyEncrypted = MD5Util.MD5(temp + dataEncrypted);
		try {
			// The ciphertext is URL-encoded only after the signature is taken, so the signature
			// covers the raw ciphertext; on failure the raw text is sent.
			dataEncrypted = URLEncoder.encode(dataEncrypted, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", dataEncrypted);
		params.put("time", String.valueOf(temp));
		params.put("key", keyEncrypted);
		// The plaintext length is sent too, since the key above is the timestamp plus that length.
		params.put("dl", String.valueOf(dataString.length()));

		client.get(UrlUtil.senicList, params, new ResponseHandlerInterface() {

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(context);
			}

			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(context, 0, "数据加载中...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.removeDialog(context);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				// The outer reply holds a state code and, on success, encrypted data with its own
				// time and length.
				ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
				int state = resultBean.getState();
				Message msg = new Message();

				// Ends the pull animation for any state the server returns.
				refreshLayout.refreshFinish(0);
				switch (state) {
				case 0:
					// Response key mirrors the request key: reply time plus reply length, summed
					// as numbers.
					long rt = resultBean.getTime();
					int rl = resultBean.getDl();
					String key = String.valueOf(rl + rt);
					String data = resultBean.getData();
					String deresult = AESUtil.decode(data, key);
					String resultstr = JSON.parseObject(deresult).getString("data");
					AbLogUtil.d(TAG, "解密结果为:" + resultstr);
					JSONObject jsonObject = JSON.parseObject(resultstr);
					// Decrypted JSON is nested: the outer "data" string holds an object whose
					// "data" array is the spot list.
					senics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
					msg.what = 10;
					msg.obj = jsonObject.getString("message");
					myHandler.sendMessage(msg);
					break;
				case 11001:
					msg.what = 11;
					msg.obj = "参数传递错误";
					myHandler.sendMessage(msg);
					
					break;
				// No records clears the list in place, or creates an empty one, and reuses message
				// 10 so the list and map empty out.
				case 11012:
					if (senics != null) {
						senics.clear();
					} else {
						senics = new ArrayList<Senic>();
					}

					msg.what = 10;
					msg.obj = "记录不存在";
					myHandler.sendMessage(msg);
					
					break;
				default:
					msg.what = 11;
					msg.obj = "未知错误";
					myHandler.sendMessage(msg);
					
					break;
				}
			}

			// Network failure ends the pull with the failed state and shows the failure content as
			// a toast.
			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				refreshLayout.refreshFinish(1);
				DialogUtil.removeDialog(context);

				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the page after pageNum with the same encryption and signature as refreshTravelList
	 * and appends the rows; no progress dialog is shown.
	 */
	private void refreshTravelMoreList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
		map.put("page", 20);
		// Asks for the next page without changing pageNum, which moves forward only if rows come
		// back.
		map.put("pageNo", pageNum+1);
		map.put("cityId", currentCityId);

		String dataString = "{data:" + JsonUtil.getJson(map) + "}";
		Log.d(TAG, "================" + dataString);
		Long temp = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
		String keyString = String.valueOf(temp + dataString.length());
		String dataEncrypted = AESUtil.encode(dataString, keyString);
		String keyEncrypted = MD5Util.MD5(temp + dataEncrypted);
		try {
			dataEncrypted = URLEncoder.encode(dataEncrypted, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("data", dataEncrypted);
		params.put("time", String.valueOf(temp));
		params.put("key", keyEncrypted);
		params.put("dl", String.valueOf(dataString.length()));

		client.get(UrlUtil.senicList, params, new ResponseHandlerInterface() {

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.removeDialog(context);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.removeDialog(context);
				Log.d(TAG, "服务器端返回的数据为：" + content);
				ResultBean resultBean = JSON.parseObject(content, ResultBean.class);
				int state = resultBean.getState();
				Message msg = new Message();

				refreshLayout.refreshFinish(0);
				switch (state) {
				case 0:
					long rt = resultBean.getTime();
					int rl = resultBean.getDl();
					String key = String.valueOf(rl + rt);
					String data = resultBean.getData();
					String deresult = AESUtil.decode(data, key);
					String resultstr = JSON.parseObject(deresult).getString("data");
					AbLogUtil.d(TAG, "解密结果为:" + resultstr);
					JSONObject jsonObject = JSON.parseObject(resultstr);
					List<Senic> moreSenics = JSON.parseArray(jsonObject.getString("data"), Senic.class);
					// An empty page only shows a toast; rows are merged only when a list and
					// adapter already exist from a refresh.
					if (moreSenics.size() == 0) {
						ToastUtil.showToast(context, "无更多数据");
					} else if (senics != null && adapter != null) {
						// Advanced here so a failed or empty load-more retries the same page next
						// time.
						pageNum = pageNum + 1 ;
						senics.addAll(moreSenics);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						// Scrolls to the last old row: 20 old plus 20 new rows gives 40, and 40 -
						// 1 - 20 = 19.
						listView.setSelection(listView.getCount() - 1 - moreSenics.size());

						refreshMapOverlays();

						DialogUtil.removeDialog(context);
					}
					break;
				case 11001:
					msg.what = 11;
					msg.obj = "参数传递错误";
					myHandler.sendMessage(msg);
					break;
				// Unlike refresh, no records here keeps the current list and just reports no more
				// data.
				case 11012:
					msg.what = 11;
					msg.obj = "无更多数据";
					myHandler.sendMessage(msg);
					break;
				default:
					msg.what = 11;
					msg.obj = "未知错误";
					myHandler.sendMessage(msg);
					break;
				}
			}

			@Override
			public void onFailure(Throwable arg0, String content) {
				super.onFailure(arg0, content);
				refreshLayout.refreshFinish(1);
				DialogUtil.removeDialog(context);
				Message msg = new Message();
				msg.what = 11;
				msg.obj = content;
				myHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Handles the location editor's result; city name and id are read from its extras.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1001:
			currentCityName = data.getExtras().getString("CityName");
			currentCityId = data.getExtras().getString("CityId");
			// An empty city name returns to the device location, so the label is reverse-geocoded
			// again.
			if (currentCityName.equals("")) {
				getReverseGeo();
			} else {
				currentLocationTextView.setText(currentCityName);
			}
			// Reloads from page 1 with the new city id.
			onRefresh(refreshLayout);
			break;
		}
	}
	
	/**
	 * Redraws every spot as a marker with a bundle carrying the Spot for the tap handler, plus a
	 * name label on an opaque background.
	 */
	private void refreshMapOverlays() {
		mBaiduMap.clear();
		for (Senic senic:senics) {
			LatLng point = new LatLng(Double.valueOf(senic.getLat()), Double.valueOf(senic.getLon()));				
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.redpoint);
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).title(senic.getSenicName()).draggable(false);
			Marker marker = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", senic);
			marker.setExtraInfo(bundle);

			OverlayOptions textOption = new TextOptions()
					.bgColor(0xFFFFFF00)
					.fontSize(18)
					.fontColor(R.color.black)
					.text(senic.getSenicName())
					.position(point);
			Text text = (Text) mBaiduMap.addOverlay(textOption);
		}
	}

	/**
	 * Sets the map's own-location dot from the application's location and picks the spot with the
	 * smallest straight-line distance from it; with no location nothing changes.
	 */
	private void findNearestSenic() {
		BDLocation location = WifiApplication.getmLocation();
		if (location == null) {
			return;
		}
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);

		// Start value bigger than any real distance, so the first valid spot always wins.
		double minDistance = 1e18;

		theNearestSenic = null;
		if (senics != null) {
			for (Senic senic:senics) {
				LatLng pointCurrent = new LatLng(locData.latitude, locData.longitude);
				// A spot whose coordinates fail to parse keeps (0,0) and is still measured.
				LatLng pointSenic = new LatLng(0,0);
				try {
					pointSenic = new LatLng(Double.valueOf(senic.getLat()), Double.valueOf(senic.getLon()));
				} catch (Exception e) {
					Log.d(TAG, e.getLocalizedMessage());
				}

				Double distance = DistanceUtil.getDistance(pointCurrent, pointSenic);
				// Distances of 1e17 or more are skipped before the minimum test.
				if (distance < 1e17) {
					if (distance < minDistance) {
						theNearestSenic = senic;
						minDistance = distance;
					}
				}
			}
		}

		// With no spot found the caption is left as it was; the geo-change receiver shows the
		// no-spot text itself.
		if (theNearestSenic != null) {
			seniceTitleTextView.setText(theNearestSenic.getSenicName());
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		refreshTravelList();
	}

	/**
	 * Pull-up gesture loads the next page.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refreshTravelMoreList();
	}

	/**
	 * On each location change it recomputes the nearest spot and, while audio is on, starts or
	 * swaps the clip so it follows that spot.
	 */
	public class GeoChangeBroadcastReceiver extends BroadcastReceiver {
		public static final String GeoTAG = "GeoChangeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(GeoTAG, "intent:" + intent);
			
			// The previous nearest spot's URL is kept so the clip is restarted only when the
			// nearest spot's audio changes.
			String recentUrl = "";
			
			if (theNearestSenic != null) {
				recentUrl = theNearestSenic.getVoiceUrl();
			}
			
			findNearestSenic();
			
			//findNearestSenic will match nearest senic, then theNearest senic will be set

			if (theNearestSenic != null) {
				seniceTitleTextView.setText(theNearestSenic.getSenicName());

				// Audio on: with no player a new one starts; with a player, a different URL stops
				// and releases it and starts the new clip, and the same URL keeps playing.
				if (isShouldPlayAudio) {
					String voiceUrl = theNearestSenic.getVoiceUrl();
					if (voiceUrl != null && !voiceUrl.equals("")) {
						if (mp == null) {
							mp = new MediaPlayer();
							try {
								mp.setDataSource(voiceUrl);
								mp.prepare();
								mp.start();
							} catch (Exception e) {
								Log.d(TAG, e.getLocalizedMessage());
							}
						} else {
							// Matching URLs mean the same clip, so playback continues without
							// restarting.
							if (!voiceUrl.equals(recentUrl)) {
								if (mp != null) {
									mp.stop();
									mp.release();
								}

								mp = new MediaPlayer();
								try {
									mp.setDataSource(voiceUrl);
									mp.prepare();
									mp.start();
								} catch (Exception e) {
									Log.d(TAG, e.getLocalizedMessage());
								}
							}
						}
					} else {
						ToastUtil.showToast(context, "无录音文件");
					}
				}
			} else {
				seniceTitleTextView.setText("附近无景区");
			}
		}
	}

	/**
	 * Stops and releases any player, turns audio off and resets the button, whatever the current
	 * state.
	 */
	public class StopAudioBroadcastReceiver extends BroadcastReceiver {
		public static final String StopAudioTAG = "StopAudioReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w(StopAudioTAG, "intent:" + intent);
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
			// Cleared even when no player exists, so later location changes do not restart audio.
			isShouldPlayAudio = false;
			playButton.setBackgroundResource(R.drawable.playaudio);
		}
	}
}
