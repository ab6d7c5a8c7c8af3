/*
 * Fragment that drives a map screen for scenic areas. On startup it centres the map on the cached
 * user position, asks the server which scenic area surrounds that point, and shows or hides the
 * in-area buttons depending on the reply. Later choices pick a scenic area, an in-area item, a
 * hotel broadcast from elsewhere or a team member; each choice draws markers, plans a driving or
 * walking route and keeps a floating distance marker current. Server replies from
 * BaseNetworkAction and every periodic Timer post Message codes to one of three Handlers, which
 * run the UI work. Marker lists, Timer fields and boolean mode flags are shared across methods,
 * and the clear/close methods and onDestroy cancel the timers and remove the markers.
 */
package com.zennora.wifidemo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNRoutePlanNode.CoordinateType;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.BNDemoGuideActivity;
import com.zennora.wifidemo.activity.FastTicketsActivity;
import com.zennora.wifidemo.activity.HomePanel;
import com.zennora.wifidemo.activity.HotelListPopWindow;
import com.zennora.wifidemo.activity.LoginPopWindow;
import com.zennora.wifidemo.activity.ScenicListPopWindow;
import com.zennora.wifidemo.activity.SelectSenicAroundPopWindow;
import com.zennora.wifidemo.activity.SenicDetailActivity;
import com.zennora.wifidemo.activity.SenicItemDetailActivity;
import com.zennora.wifidemo.activity.TourGuidePopWindow;
import com.zennora.wifidemo.activity.TravelHelpActivity;
import com.zennora.wifidemo.activity.TravelLineActivity;
import com.zennora.wifidemo.adapter.TeamGroupListAdapter;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.ImageHandler;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that one onClick can dispatch every button by view id; the same
 * instance is also handed as the listener to the login and scenic popups and to the no-team button
 * inside the team popup.
 */
public class TravelFragment extends Fragment implements OnClickListener {

	/**
	 * Used as the log tag and copied into each BaseNetworkAction request.
	 */
	private static String TAG = "TravelFragment";

	/**
	 * Intent action that GeoChangeBroadcastReceiver listens for; the receiver is registered with
	 * the host activity in onActivityCreated and unregistered in onDestroy.
	 */
	public static final String BROADCAST_ACTION_GEO_CHANGE = "BROADCAST_ACTION_GEO_CHANGE";

	/**
	 * Created just before registration in onActivityCreated; onDestroy unregisters it, so the two
	 * lifecycle calls must stay paired.
	 */
	private GeoChangeBroadcastReceiver mGeoChangeBroadcastReceiver;

	/**
	 * Looked up from the activity in connectViews, and forwarded onPause, onResume and onDestroy
	 * so the map view follows the fragment lifecycle.
	 */
	private MapView mMapView; // 展示地图所用的 MapView
	private BaiduMap mBaiduMap; // 地图实例 ，负责管理地图相关操作
	private Context context;
	private OverlayManager lineOverLay;

	/**
	 * Markers for the selected scenic area or hotel; showSenic and clearSenic remove every entry
	 * from the map before clearing the list.
	 */
	private List<Marker> currentSenicMarker = new ArrayList<Marker>();
	private Senic currentSelectSenic;
	/**
	 * Floating label at the user's position that shows the straight-line distance to
	 * currentSelectSenic. It is created lazily and then only moved and re-iconed;
	 * clearSenicCurrentLine removes it and sets it back to null.
	 */
	private Marker currentToSenicDistanceMarker;
	private String groupName;
	private Marker currentToSenicItemDistanceMarker;
	/**
	 * Markers for in-area items: the item chosen through showItem or showSenicPopTypeItem, or
	 * every item returned by the type 2 and type 4 buttons. Their extra info carries the item
	 * JSON, which the marker click listener parses.
	 */
	private List<Marker> currentSenicItemMarker = new ArrayList<Marker>();
	/**
	 * Markers drawn with isSenicItem false, such as the nearest item of a type from
	 * drawTypeOverlays; clearMapViewItems removes them.
	 */
	private List<Marker> currentItemMarker = new ArrayList<Marker>();
	/**
	 * Team member markers; clearMapViewUserItems removes them before every redraw.
	 */
	private List<Marker> currentUserMarker = new ArrayList<Marker>();

	/**
	 * Index into mainSenicItemList of the item shown last; the periodic 100035 message redraws
	 * that position.
	 */
	private int currentSelectSenicItemPosition;

	/**
	 * True once a member has been picked in the team grid; showMyTeam uses it to drop member
	 * markers and stop member polling before it opens the popup again.
	 */
	private boolean isSelectTeamMembers;

	private Overlay currentLine;
	private Marker startMarker;
	private Marker endMarker;

	private LinearLayout selectItemsLayout;

	/**
	 * Replaced by a new RoutePlanSearch on every route request, so only the latest search's
	 * listener stays referenced here.
	 */
	private RoutePlanSearch mSearch; // 搜索模块

	private ImageView travel_btn_select_senic_nav_text_img;
	private TextView travel_btn_select_senic_nav_text;

	private Button typeButton2;
	private Button typeButton4;
	/**
	 * 99 means no type button is active; a type number here means that type's nearest item is
	 * drawn.
	 */
	private int currentType = 99;

	/**
	 * 0 means no team member is selected. A non-zero id is sent as currId when loading member
	 * positions, limits the drawing to that member, and lets a tap on a member marker place a
	 * call.
	 */
	private int choosUserId = 0;

	/**
	 * Both update timers fire every 10 seconds and only redraw the selected marker. They are
	 * created only when the field is null and are cancelled by clearSenic and clearSenicItems.
	 */
	private Timer updateSenicDistanceTimer;
	private Timer updateSenicItemDistanceTimer;
	private DrivingRouteOverlay senicDistanceOverlay;
	private WalkingRouteOverlay senicItemDistanceOverlay;

	private TeamGroupListAdapter groupListAdapter;

	private LinearLayout travel_team_has_team_base;

	/**
	 * The flow-to-distance timers post FlowToSenicDistanceTimer and FlowToSenicItemDistanceTimer.
	 * They are cancelled in clearSenicCurrentLine, clearSenicItemCurrentLine and onDestroy.
	 */
	private Timer flowToSenicDistanceTimer;
	private Timer flowToSenicItemDistanceTimer;

	/**
	 * One-second follow-me timer that the navigation button starts; closeNavUserTimer cancels it.
	 */
	private Timer navUserTimer;

	/**
	 * Set once a distance label is on the map, so that GeoChangeBroadcastReceiver refreshes the
	 * label on each location change; the clear methods reset them to false.
	 */
	private boolean isShowCurrentToSenicDistanceMarker = false;
	private boolean isShowCurrentToSenicItemDistanceMarker = false;

	private MediaPlayer mediaPlayer;

	private LinearLayout selectSenicsLayout;

	/**
	 * All items of the current scenic area in server order; sort indices, route indices and marker
	 * "index" extras all refer to positions in this array.
	 */
	private JSONArray senicItemList;

	private RelativeLayout senicArea;

	private Button helpButton;

	private Button teamButton;

	private RelativeLayout travel_senic_select_header;
	private TextView travel_senic_select_header_discription;
	private TextView travel_senic_select_header_distance;
	private ImageView travel_senic_select_header_close;

	private FrameLayout travel_senic_item_select_header;
	private TextView travel_senic_item_select_header_title;
	private TextView travel_senic_item_select_header_discription;
	private TextView travel_senic_item_select_header_distance;
	private ImageView travel_senic_item_select_header_close;
	private ImageView travel_senic_item_select_header_voice;

	private LinearLayout travel_btn_select_senic_nav;

	private TextView travel_senic_title_item_text;
	/**
	 * 999 stands for no nearest car or washroom item chosen; drawTypeOverlays overwrites these
	 * with the index of the nearest item of that class.
	 */
	private int selectCarIndex = 999;
	private int selectWcIndex = 999;

	private Button travel_type_btn_0;

	/**
	 * Set true by a successful area lookup and false by state 12004; the ticket, help and item
	 * buttons show a dialog instead of acting while it is false.
	 */
	private boolean isInSenic = false;
	private JSONArray senicRoadList;
	private JSONArray senicVoiceList;
	/**
	 * The whole "data" object of the last successful area lookup; it holds the area id, name, help
	 * phone and ticket flag, and is null until the first success.
	 */
	private JSONObject senicData;

	private LinearLayout travel_senic_list_ticket;
	private RelativeLayout travel_senic_not_in_list_area;
	private LinearLayout selectSenicAround;

	private PopupWindow mPopupWindow;

	/**
	 * Split of senicItemList by itemClass, rebuilt on every lookup: 0 goes to mainSenicItemList, 1
	 * to wcItems and 3 to carItems.
	 */
	private JSONArray mainSenicItemList;
	private JSONObject currentSelectSenicItem;
	private JSONArray wcItems;
	private JSONArray carItems;

	/**
	 * True while the follow-me timer runs; the navigation button's label and image follow this
	 * flag.
	 */
	private boolean isNav = false;
	private boolean isPlayVoice = false;

	/**
	 * Chooses what the navigation button does: true after showSenicHeader launches turn-by-turn
	 * navigation, false after showSenicItemHeader toggles follow-me mode.
	 */
	private boolean isSelectSenicNav;
	/**
	 * Guards against launching the navigator twice; it is cleared before the launch and set back
	 * by the route plan callbacks or by startNav when the navigator is not ready.
	 */
	private boolean isSenicNavEnable = true;

	private LinearLayout travel_senic_around_main;
	private LinearLayout travel_senic_around_back;
	private WebView travel_senic_around_webview;

	/**
	 * Created with the fragment and registered for the "HOTEL_NAVIGATION" action in
	 * onActivityCreated.
	 */
	private HotelNavBroadcastReceiver hotelNavBroadcastReceiver = new HotelNavBroadcastReceiver();

	private LinearLayout travel_senic_logout;
	private LinearLayout travel_senic_logout_login;

	private LoginPopWindow loginPopWindow;

	/**
	 * isShowAllUsers picks all members or only choosUserId; isShowUsers lets a member-position
	 * reply redraw the markers at all.
	 */
	private boolean isShowAllUsers = true;
	private boolean isShowUsers = false;

	private TourGuidePopWindow tourGuidePopWindow;
	private JSONArray groupUserlist;
	private HotelListPopWindow hotelListPopWindow;

	private Button noTeamButton;

	private RelativeLayout noTeamBg;
	private Button closeNoTeamBtn;
	private LinearLayout hasTeamBg;
	private Button closeTeamBtn;

	private ScenicListPopWindow scenicListPopWindow;

	/**
	 * Message codes for myHandler. The handler's switch spells the first four as their literal
	 * values, so a change here must be repeated there.
	 */
	private static final int HandleSenicDistance = 100032;
	private static final int HandleSenicDistanceView = 100033;
	private static final int HandleSenicItemDistance = 100034;
	private static final int HandleSenicItemDistanceView = 100035;

	private static final int FlowToSenicDistanceTimer = 2000122;
	private static final int FlowToSenicItemDistanceTimer = 2000123;
	private static final int NavUserTimer = 2000124;

	private GridView hasTeamGridView;
	private TextView hasTeamTitleText;

	private boolean myTeamStatus = false;

	private SelectSenicAroundPopWindow selectSenicAroundPopWindow;

	/**
	 * Copied from the team lookup reply; member polling starts only when it is true.
	 */
	private boolean isShareGps;// 是否允许共享位置

	
	/**
	 * Receives the result of myTeamStatusRequest: what 10 carries the reply JSON, and what 11
	 * carries the integer failure state.
	 */
	private Handler teamHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 10:

				JSONObject jsonObj = (JSONObject) msg.obj;
				myTeamStatus = true;
				// On success the group name, member list and share flag are cached and member
				// positions are requested right away.
				groupName = jsonObj.getJSONObject("data").getString("groupName");
				groupUserlist = jsonObj.getJSONObject("data").getJSONArray("groupUserList");
				isShareGps = jsonObj.getJSONObject("data").getBoolean("shareGps");
				loadGroupListGps();

				break;

			case 11:
				Integer state = (Integer) msg.obj;
				// Every failure resets the team button image; only state 16002 marks the user as
				// having no team, and other states just show an error toast.
				teamButton.setBackgroundResource(R.drawable.travel_noteam);
				switch (state) {

				case 16002:
					myTeamStatus = false;
					break;

				default:
					ToastUtil.showToast(context, "异常错误");
					break;
				}

				break;
			}
		}
	};

	/**
	 * Receives the result of loadGroupListGps. The success path reads the key "groupUserlist" from
	 * the reply, while teamHandler reads "groupUserList".
	 */
	private Handler teamGpsHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 10:

				JSONObject jsonObj = (JSONObject) msg.obj;
				groupUserlist = jsonObj.getJSONObject("data").getJSONArray("groupUserlist");
				
				// Markers are redrawn only after a member was picked in the team grid, so
				// background replies do not put members on the map.
				if(isShowUsers==true){
					showUserLocation();
				}

				break;

			// Each known failure state shows its own toast; any other state falls to a generic
			// error toast.
			case 11:
				Integer state = (Integer) msg.obj;
				switch (state) {

				case 10001:
					ToastUtil.showToast(context, "参数错误");
					break;

				case 16002:
					ToastUtil.showToast(context, "该用户没有任何组团信息");
					break;

				case 16005:
					ToastUtil.showToast(context, "此时段，该团不允许共享位置信息");
					break;

				default:
					ToastUtil.showToast(context, "异常错误");
					break;
				}

				break;
			}
		}
	};

	/**
	 * Main UI handler for area lookups, marker refresh ticks, member polling and follow-me ticks.
	 * It dismisses the loading dialog on every message, including timer ticks.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DialogUtil.removeDialog(context);

			switch (msg.what) {

			// Successful area lookup: mark the user as inside the area, show the area panel and
			// the in-area buttons, and cache the area data.
			case 10:
				showButtons();
				isInSenic = true;
				senicArea.setVisibility(View.VISIBLE);
				travel_senic_not_in_list_area.setVisibility(View.GONE);
				JSONObject jsonObj = (JSONObject) msg.obj;

				senicData = jsonObj.getJSONObject("data");
				senicItemList = jsonObj.getJSONObject("data").getJSONArray("senicItemList");

				// The ticket flag arrives as a string and only the exact text "true" shows the
				// ticket button; the button becomes INVISIBLE rather than GONE so the layout keeps
				// its space.
				if (senicData.getString("isSaleTicket") != null && senicData.getString("isSaleTicket").equals("true")) {
					travel_senic_list_ticket.setVisibility(View.VISIBLE);
				} else {
					travel_senic_list_ticket.setVisibility(View.INVISIBLE);
				}

				// Fresh arrays each time prevent items from a previous area lingering. Items whose
				// itemClass is not 0, 1 or 3 stay only in senicItemList.
				mainSenicItemList = new JSONArray();
				wcItems = new JSONArray();
				carItems = new JSONArray();
				for (int i = 0; i < senicItemList.size(); i++) {
					JSONObject jObj = (JSONObject) senicItemList.get(i);

					if (jObj.getInteger("itemClass") == 0) {
						mainSenicItemList.add(jObj);
					}

					if (jObj.getInteger("itemClass") == 1) {
						wcItems.add(jObj);
					}

					if (jObj.getInteger("itemClass") == 3) {
						carItems.add(jObj);
					}

				}

				senicRoadList = jsonObj.getJSONObject("data").getJSONArray("senicRoadList");
				senicVoiceList = jsonObj.getJSONObject("data").getJSONArray("senicVoiceList");

				travel_senic_title_item_text.setText("当前位置:" + senicData.getString("senicName"));

				// Zooms to level 17 without moving the centre, which customizeMapView already set.
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(17.0f);
				mBaiduMap.animateMapStatus(mapStatusUpdate);

				break;

			// Posted once the scenic marker is drawn; startUpdateSenicDistanceTimer ignores the
			// message when a timer is already running.
			case 100032:
				startUpdateSenicDistanceTimer();
				break;

			// Periodic tick that redraws the scenic marker with shouldMove false: the marker and
			// its distance text are refreshed, but the header, route search and camera move are
			// skipped.
			case 100033:
				showSenic(currentSelectSenic, false);
				break;

			case 100034:
				startUpdateSenicItemDistanceTimer();
				break;

			// Same refresh for the selected in-area item, using the position stored when it was
			// first shown.
			case 100035:
				showItem(currentSelectSenicItemPosition, false);
				break;

			case 11:

				Integer state = (Integer) msg.obj;
				switch (state) {

				// State 12004 is the server's not-in-area answer: nearest-item markers are removed
				// and the in-area buttons hidden. Any other failure state only dismisses the
				// dialog.
				case 12004:// 不在景区内
					isInSenic = false;
					clearMapViewItems();

					typeButton2.setVisibility(View.INVISIBLE);
					typeButton4.setVisibility(View.INVISIBLE);

					helpButton.setVisibility(View.INVISIBLE);

					senicArea.setVisibility(View.GONE);
					travel_senic_not_in_list_area.setVisibility(View.VISIBLE);
					MapStatusUpdate mapStatusUpdate1 = MapStatusUpdateFactory.zoomTo(17.0f);
					mBaiduMap.animateMapStatus(mapStatusUpdate1);

					break;

				}

				break;

			// Posted every 10 seconds by flowUserLocationTimer; the reply goes to teamGpsHandler,
			// which redraws member markers.
			case 13:
				loadGroupListGps();
				break;
			case FlowToSenicDistanceTimer:
				showMyLocationToSenicDsitance();
				break;
			case FlowToSenicItemDistanceTimer:
				showMyLocationToSenicItemDsitance();
				break;

			// Follow-me tick, posted every second while isNav is true. It moves the location dot
			// and recentres the map on the cached coordinates, and skips the tick while no
			// location object exists yet.
			case NavUserTimer:
				BDLocation location = WifiApplication.getmLocation();
				if (location != null) {
					// Heading is fixed at 100, and latitude and longitude come from the cached
					// coordinate strings, not from the location object; the location object only
					// supplies the accuracy radius.
					MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
							.direction(100).latitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()))
							.longitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lng())).build();
					mBaiduMap.setMyLocationData(locData);
					LatLng point = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
							Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
					mBaiduMap.animateMapStatus(u);
				}

				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up later through getActivity().findViewById in connectViews, so this
		// layout must already be attached to the activity when onActivityCreated runs.
		return inflater.inflate(R.layout.activity_travel_index, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: connectViews sets context, mMapView and every view field used by
		// customizeMapView, addClickListener and the request that loadGpsSenic sends.
		connectViews();
		customizeMapView();
		addClickListener();
		loadGpsSenic();

		// Login state is a string compared with "true". A logged-out user gets the logout overlay
		// and no team request; a logged-in user gets the team status lookup.
		if (!WifiApplication.getInstance().getIsLogin().equals("true")) {

			travel_senic_logout.setVisibility(View.VISIBLE);

		} else {

			travel_senic_logout.setVisibility(View.GONE);
			myTeamStatusRequest();
		}

		mGeoChangeBroadcastReceiver = new GeoChangeBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION_GEO_CHANGE);
		// Both receivers are registered on the host activity, not the fragment, so onDestroy must
		// unregister them on that same activity.
		getActivity().registerReceiver(mGeoChangeBroadcastReceiver, intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("HOTEL_NAVIGATION");
		getActivity().registerReceiver(hotelNavBroadcastReceiver, intentFilter1);
	}

	private void openSystemLocationSetting() {
		Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every timer is cancelled and nulled so no task keeps posting to myHandler after the map
		// and views are gone.
		mMapView.onDestroy();
		getActivity().unregisterReceiver(mGeoChangeBroadcastReceiver);
		getActivity().unregisterReceiver(hotelNavBroadcastReceiver);
		if (flowUserLocationTimer != null) {
			flowUserLocationTimer.cancel();
			flowUserLocationTimer = null;
		}

		if (updateSenicItemDistanceTimer != null) {
			updateSenicItemDistanceTimer.cancel();
			updateSenicItemDistanceTimer = null;
		}

		if (updateSenicDistanceTimer != null) {
			updateSenicDistanceTimer.cancel();
			updateSenicDistanceTimer = null;
		}

		if (flowToSenicDistanceTimer != null) {
			flowToSenicDistanceTimer.cancel();
			flowToSenicDistanceTimer = null;
		}

		if (flowToSenicItemDistanceTimer != null) {
			flowToSenicItemDistanceTimer.cancel();
			flowToSenicItemDistanceTimer = null;
		}

		if (navUserTimer != null) {
			navUserTimer.cancel();
			navUserTimer = null;
		}

		// Releases any MediaPlayer that is still preparing or playing.
		stopPlayVoice();

		closeNavUserTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map is hidden before being paused and shown again in onResume before it resumes.
		mMapView.setVisibility(View.INVISIBLE);
		mMapView.onPause();

	}

	@Override
	public void onResume() {
		mMapView.setVisibility(View.VISIBLE);
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Sends the cached longitude and latitude, parsed to Float, to the scenic lookup URL. Success
	 * posts what 10 with the reply and failure posts what 11 with the state to myHandler;
	 * isShowDialog shows a loading dialog that myHandler dismisses.
	 */
	private void loadGpsSenic() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
		map.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));

		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = TAG;
		baseNetworkAction.isShowDialog = true;
		baseNetworkAction.commonPostRequest(map, UrlUtil.senicGps, new BaseHandler(context) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 10;
				myHandler.sendMessage(message);

				// On either outcome the hotel list popup also opens when HomePanel's static
				// instance asks for it.
				if (HomePanel.homePanel.isOpenHotelList()) {
					showHotelList();
				}
			}

			@Override
			public void onFail(int state) {
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				myHandler.sendMessage(message);

				if (HomePanel.homePanel.isOpenHotelList()) {
					showHotelList();
				}
			}
		});
	}

	private void connectViews() {
		context = getActivity();
		mMapView = (MapView) getActivity().findViewById(R.id.senic_main_map_view);
		mBaiduMap = mMapView.getMap();
		// Marker taps are dispatched by the Bundle attached as extra info; returning true consumes
		// the tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Log.d("marker", "marker clicked");
				boolean handled = true;
				Bundle bundle = marker.getExtraInfo();
				if (bundle != null) {
					String type = bundle.getString("type");
					// Scenic and hotel markers carry a Serializable Senic under "data" plus type
					// "senic"; all other markers carry the item or member JSON as a string.
					if (type != null && type.equals("senic")) {
						Senic senic = (Senic) bundle.getSerializable("data");
						Intent intent = new Intent();
						Bundle senicBundle = new Bundle();
						// A Senic without an id opens nothing, but the tap still counts as
						// handled.
						if (senic.getSenicId() != null) {
							senicBundle.putInt("senicId", Integer.parseInt(senic.getSenicId()));
							senicBundle.putString("detailedAddress", senic.getDetailedAddress());
							intent.setClass(getActivity(), SenicDetailActivity.class);
							intent.putExtras(senicBundle);
							startActivity(intent);
						}
					} else {
						String jsonStr = (String) bundle.getSerializable("data");
						JSONObject jsonObject = JSONObject.parseObject(jsonStr);
						// A main sight (itemClass 0) opens its detail screen with the marker's
						// Bundle. The choice that screen returns is handled in onActivityResult
						// under result code 1003.
						if (jsonObject.getInteger("itemClass") != null && jsonObject.getInteger("itemClass") == 0) {
							Intent intent = new Intent(context, SenicItemDetailActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1003);
						} else if(jsonObject.getString("userId") != null){
							
							//此时处于选择组团成员状态下
							if(choosUserId != 0 ){
								String mobile = jsonObject.getString("mobile");
								
								if (mobile != null && StringUtil.isTelPhoneNumber(mobile)) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
									context.startActivity(intent);
								}
							}
							
							
						}else{
							// Markers that match none of the branches, such as route start and end
							// markers without itemClass 0 or userId, return false so the map
							// applies its default handling.
							handled = false;
						}
					}
				}

				return handled;
			}
		});

		// These ids are looked up in the activity's view tree, which includes this fragment's
		// inflated layout.
		senicArea = (RelativeLayout) getActivity().findViewById(R.id.travel_senic_list_area);
		typeButton2 = (Button) getActivity().findViewById(R.id.travel_type_btn_2);
		typeButton4 = (Button) getActivity().findViewById(R.id.travel_type_btn_4);
		selectItemsLayout = (LinearLayout) getActivity().findViewById(R.id.travel_btn_select_senic_item);
		selectSenicAround = (LinearLayout) getActivity().findViewById(R.id.travel_btn_select_senic_around);
		selectSenicsLayout = (LinearLayout) getActivity().findViewById(R.id.travel_btn_select_senic);
		helpButton = (Button) getActivity().findViewById(R.id.travel_btn_help);
		teamButton = (Button) getActivity().findViewById(R.id.travel_my_team);
		travel_btn_select_senic_nav = (LinearLayout) getActivity().findViewById(R.id.travel_btn_select_senic_nav);
		travel_senic_list_ticket = (LinearLayout) getActivity().findViewById(R.id.travel_senic_list_ticket);
		travel_senic_title_item_text = (TextView) getActivity().findViewById(R.id.travel_senic_title_item_text);
		travel_type_btn_0 = (Button) getActivity().findViewById(R.id.travel_type_btn_0);
		travel_senic_select_header = (RelativeLayout) getActivity().findViewById(R.id.travel_senic_select_header);

		travel_senic_select_header_discription = (TextView) getActivity()
				.findViewById(R.id.travel_senic_select_header_discription);
		travel_senic_select_header_distance = (TextView) getActivity()
				.findViewById(R.id.travel_senic_select_header_distance);
		travel_senic_select_header_close = (ImageView) getActivity()
				.findViewById(R.id.travel_senic_select_header_close);

		travel_senic_item_select_header = (FrameLayout) getActivity()
				.findViewById(R.id.travel_senic_item_select_header);
		travel_senic_item_select_header_title = (TextView) getActivity()
				.findViewById(R.id.travel_senic_item_select_header_title);
		travel_senic_item_select_header_discription = (TextView) getActivity()
				.findViewById(R.id.travel_senic_item_select_header_discription);
		travel_senic_item_select_header_distance = (TextView) getActivity()
				.findViewById(R.id.travel_senic_item_select_header_distance);
		travel_senic_item_select_header_close = (ImageView) getActivity()
				.findViewById(R.id.travel_senic_item_select_header_close);
		travel_senic_item_select_header_voice = (ImageView) getActivity()
				.findViewById(R.id.travel_senic_item_select_header_voice);

		travel_btn_select_senic_nav_text_img = (ImageView) getActivity()
				.findViewById(R.id.travel_btn_select_senic_nav_text_img);
		travel_btn_select_senic_nav_text = (TextView) getActivity()
				.findViewById(R.id.travel_btn_select_senic_nav_text);

		travel_senic_not_in_list_area = (RelativeLayout) getActivity()
				.findViewById(R.id.travel_senic_not_in_list_area);

		travel_senic_around_main = (LinearLayout) getActivity().findViewById(R.id.travel_senic_around_main);
		travel_senic_around_back = (LinearLayout) getActivity().findViewById(R.id.travel_senic_around_back);
		travel_senic_around_webview = (WebView) getActivity().findViewById(R.id.travel_senic_around_webview);

		travel_senic_logout_login = (LinearLayout) getActivity().findViewById(R.id.travel_senic_logout_login);
		travel_senic_logout = (LinearLayout) getActivity().findViewById(R.id.travel_senic_logout);

	}

	private void addClickListener() {
		// Each view routes to onClick. The no-team button is wired later in myTeam because it
		// lives in a popup layout.
		senicArea.setOnClickListener(this);

		travel_type_btn_0.setOnClickListener(this);
		typeButton2.setOnClickListener(this);
		typeButton4.setOnClickListener(this);
		selectItemsLayout.setOnClickListener(this);
		selectSenicsLayout.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		teamButton.setOnClickListener(this);
		travel_btn_select_senic_nav.setOnClickListener(this);
		travel_senic_select_header.setOnClickListener(this);
		travel_senic_item_select_header.setOnClickListener(this);
		selectSenicAround.setOnClickListener(this);
		travel_senic_list_ticket.setOnClickListener(this);
		travel_senic_around_back.setOnClickListener(this);
		travel_senic_logout_login.setOnClickListener(this);
		travel_senic_logout.setOnClickListener(this);
	}

	/**
	 * Sets up map controls and centres the map once on the cached position; when no location
	 * object exists yet, the map keeps its default centre.
	 */
	private void customizeMapView() {
		// 不显示缩放按钮
		mMapView.showZoomControls(false);
		// 不显示比例尺
		mMapView.showScaleControl(false);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		BDLocation location = WifiApplication.getmLocation();
		if (location != null) {
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
					.latitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()))
					.longitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lng())).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng point = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u);
		}

		// 地图类型 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	@Override
	public void onClick(View v) {

		if (!WifiApplication.getInstance().getIsLogin().equals("true")) {
			if (loginPopWindow == null) {
				loginPopWindow = new LoginPopWindow(getActivity(), this);
			}
			loginPopWindow.showPopupWindow(getView());

		} else {

			switch (v.getId()) {

			// Relies on senicData from a successful area lookup; the panel is only visible after
			// one.
			case R.id.travel_senic_list_area:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("senicId", senicData.getIntValue("senicId"));
				bundle.putString("detailedAddress", senicData.getString("detailedAddress"));
				intent.setClass(getActivity(), SenicDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.travel_senic_list_ticket:
				if (isInSenic == false) {
					showNotInSenicDialog();
				} else {
					Intent intent2 = new Intent(getActivity(), FastTicketsActivity.class);
					intent2.putExtra("scenicId", senicData.getIntValue("senicId"));
					startActivity(intent2);
				}
				break;

			case R.id.travel_my_team:
				showMyTeam();
				break;

			// Loads every item of class 1 near the user (pageSize 10000, page 0). The request
			// replaces the current item markers with one marker per item and highlights button 2;
			// a failed request or a failed parse leaves both buttons unhighlighted.
			case R.id.travel_type_btn_2:

				HashMap<String, Object> params2 = new HashMap<>();
				params2.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
				params2.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
				params2.put("scenicName", "");
				params2.put("itemClass", 1);
				params2.put("pageSize", 10000);
				params2.put("pageNo", 0);

				final HttpRequest httpRequest = new HttpRequest(context, UrlUtil.senicGps, params2, WifiApplication
						.getInstance().getTime(), true, "加载中...");

				httpRequest.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

					@Override
					public void OnRequestResult(boolean requestSuccess, String resultData) {
						if (requestSuccess) {
							try {
								// The raw reply is JSON wrapping encoded data: DecodeResult
								// unwraps it, org.json parses the inner text, and the result is
								// parsed again with fastjson so the rest of the class can use its
								// API.
								org.json.JSONObject secretJson = new org.json.JSONObject(resultData);
								String data = httpRequest.DecodeResult(secretJson);
								org.json.JSONObject jsObj = new org.json.JSONObject(data);
								JSONObject jsonObj = JSONObject.parseObject(jsObj.toString());

								JSONArray jsonArray = jsonObj.getJSONArray("senicItemList");

								// Old item markers are removed first so repeated taps do not stack
								// duplicate markers.
								for (int i = 0; i < currentSenicItemMarker.size(); i++) {
									Marker marker = currentSenicItemMarker.get(i);
									marker.remove();
								}

								currentSenicItemMarker.clear();
								changeButtonImage(1, true);
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject jsonObj2 = (JSONObject) jsonArray.get(i);

									drawOverlays(jsonObj2, 1, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
								changeButtonImage(1, false);
							}
						} else {
							Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
							changeButtonImage(1, false);
						}
					}
				});
				httpRequest.doPost();

				break;

			// Same flow as button 2, but for itemClass 3 and button 4.
			case R.id.travel_type_btn_4:

				HashMap<String, Object> loadCarParams = new HashMap<>();
				loadCarParams.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
				loadCarParams.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
				loadCarParams.put("scenicName", "");
				loadCarParams.put("itemClass", 3);
				loadCarParams.put("pageSize", 10000);
				loadCarParams.put("pageNo", 0);

				final HttpRequest httpRequest2 = new HttpRequest(context, UrlUtil.senicGps, loadCarParams, WifiApplication
						.getInstance().getTime(), true, "加载中...");

				httpRequest2.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

					@Override
					public void OnRequestResult(boolean requestSuccess, String resultData) {
						if (requestSuccess) {
							try {
								org.json.JSONObject secretJson = new org.json.JSONObject(resultData);
								String data = httpRequest2.DecodeResult(secretJson);
								org.json.JSONObject jsObj = new org.json.JSONObject(data);
								JSONObject jsonObj = JSONObject.parseObject(jsObj.toString());
								JSONArray jsonArray = jsonObj.getJSONArray("senicItemList");

								for (int i = 0; i < currentSenicItemMarker.size(); i++) {
									Marker marker = currentSenicItemMarker.get(i);
									marker.remove();
								}

								currentSenicItemMarker.clear();
								changeButtonImage(3, true);
								for (int i = 0; i < jsonArray.size(); i++) {
									JSONObject jsonObj2 = (JSONObject) jsonArray.get(i);
									drawOverlays(jsonObj2, 3, true);
								}

							} catch (Exception e) {
								e.printStackTrace();
								changeButtonImage(3, false);
							}
						} else {
							Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
							changeButtonImage(3, false);
						}
					}
				});
				httpRequest2.doPost();
				
				break;

			case R.id.travel_btn_help:
				if (isInSenic == false) {
					showNotInSenicDialog();
				} else {
					showHelpView();
				}
				break;

			case R.id.travel_type_btn_0:
				showMyLocation();

				break;

			case R.id.travel_btn_select_senic:
				showSenics();
				break;

			case R.id.travel_btn_select_senic_item:
				if (isInSenic == false) {
					showNotInSenicDialog();
				} else {
					showSenicItems();
				}
				break;

			case R.id.travel_btn_select_senic_around:
				showHotelList();
				break;

			// The navigation button has two modes. When a scenic area is selected it launches
			// turn-by-turn navigation; when an item is selected it toggles the one-second
			// follow-me timer.
			case R.id.travel_btn_select_senic_nav:
				if (isSelectSenicNav == true) {
					// isSenicNavEnable blocks repeat launches until the navigator callback or
					// startNav turns it back on.
					if (isSenicNavEnable == true) {
						isSenicNavEnable = false;
						startNav();
					}
				} else {
					// Leaving follow-me mode also closes both target headers, which clears
					// markers, routes and timers.
					if (isNav == true) {
						isNav = false;
						closeNavUserTimer();
						closeSenicHeader();
						closeSenicItemHeader();
						travel_btn_select_senic_nav_text_img.setImageResource(R.drawable.travel_btn_select_senic_nav);
						travel_btn_select_senic_nav_text.setText("开始导航");
					} else {
						travel_btn_select_senic_nav_text_img
								.setImageResource(R.drawable.travel_btn_select_senic_nav_exit);
						travel_btn_select_senic_nav_text.setText("取消导航");
						isNav = true;
						// The first tick runs at once and then every 1000 ms; each tick only posts
						// NavUserTimer so the map is moved on the handler's thread.
						navUserTimer = new Timer();
						navUserTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = NavUserTimer;
								myHandler.sendMessage(message);
							}
						}, 0, 1000);
					}
				}
				break;
			case R.id.travel_senic_around_back:
				travel_senic_around_main.setVisibility(View.GONE);
				break;

			case R.id.travel_senic_logout_login:
				if (loginPopWindow == null) {
					loginPopWindow = new LoginPopWindow(getActivity(), this);
				}
				loginPopWindow.showPopupWindow(getView());
				break;
			// Button inside the no-team popup: it restarts HomePanel on its team page with a back
			// button and finishes the current activity.
			case R.id.travel_team_no_team_btn:
				Intent intent3 = new Intent(getActivity(), HomePanel.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("type", "team");
				bundle3.putString("showBack", "true");
				intent3.putExtras(bundle3);
				startActivity(intent3);
				getActivity().finish();
				break;
			}
		}

	}

	/**
	 * Zooms to level 17 first and recentres 300 ms later from a Timer thread, so the two camera
	 * animations do not run at the same moment. Nothing happens when no location object exists
	 * yet.
	 */
	private void showMyLocation() {

		BDLocation location = WifiApplication.getmLocation();
		if (location != null) {
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
					.latitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()))
					.longitude(Double.parseDouble(WifiApplication.getmCurrLocal_Lng())).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng point = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
			final MapStatusUpdate u1 = MapStatusUpdateFactory.zoomTo(17.0f);
			final MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(u1);
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					mBaiduMap.animateMapStatus(u2);
				}
			}, 300);
		}
	}

	/**
	 * When the navigator SDK is not initialised, no route is planned and the button is enabled
	 * again at once.
	 */
	private void startNav() {
		if (BaiduNaviManager.isNaviInited()) {
			routeplanToNavi(CoordinateType.BD09LL);
		} else {
			isSenicNavEnable = true;
		}
	}

	/**
	 * BNRoutePlanNode takes longitude before latitude. Only BD09LL builds the start and end nodes;
	 * any other coordinate type leaves them null and no navigation is launched.
	 */
	private void routeplanToNavi(CoordinateType coType) {
		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;
		switch (coType) {
		case BD09LL: {
			sNode = new BNRoutePlanNode(Double.parseDouble(WifiApplication.getmCurrLocal_Lng()), Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					"我的位置", null, coType);
			// The destination is currentSelectSenic, so a scenic area or hotel must have been
			// shown with shouldMove true beforehand.
			eNode = new BNRoutePlanNode(Double.parseDouble(currentSelectSenic.getLon()), Double.parseDouble(currentSelectSenic.getLat()),
					currentSelectSenic.getSenicName(), null, coType);
			break;
		}

		default:
			break;
		}

		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			BaiduNaviManager.getInstance().launchNavigator(getActivity(), list, 1, true,
					new DemoRoutePlanListener(sNode));
		}
	}

	/**
	 * Hides the logged-out overlay that onActivityCreated shows when no user is logged in.
	 */
	public void hideLogoutView() {
		travel_senic_logout.setVisibility(View.GONE);
	}

	/**
	 * Receives the navigator's route planning outcome for the start node it was built with.
	 */
	public class DemoRoutePlanListener implements RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			// Opens the guidance screen with the start node; re-enables the navigation button and
			// closes the scenic header, which clears the route, markers and timers behind it.
			Intent intent = new Intent(getActivity(), BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("routePlanNode", mBNRoutePlanNode);
			intent.putExtras(bundle);
			startActivity(intent);

			isSenicNavEnable = true;

			closeSenicHeader();

		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(getActivity(), "算路失败", Toast.LENGTH_SHORT).show();
			isSenicNavEnable = true;

		}
	}

	private void showSenics() {
		showSenicListPop();

	}

	/**
	 * A new guide popup is built on each tap, while the hotel list popup below is created once and
	 * reused.
	 */
	private void showSenicItems() {
		tourGuidePopWindow = new TourGuidePopWindow(getActivity(), this);
		tourGuidePopWindow.showPopupWindow(getView());
	}

	private void showHotelList() {
		if (hotelListPopWindow == null) {
			hotelListPopWindow = new HotelListPopWindow(getActivity());
		}
		hotelListPopWindow.showPopupWindow(getView());
	}

	/**
	 * Before opening the team popup, single-member mode is undone: member markers are removed, the
	 * button image is reset and member polling stops.
	 */
	private void showMyTeam() {
		if (isSelectTeamMembers) {
			clearMapViewUserItems();
			teamButton.setBackgroundResource(R.drawable.travel_noteam);

			if (flowUserLocationTimer != null) {
				flowUserLocationTimer.cancel();
				flowUserLocationTimer = null;
			}
		}
		isSelectTeamMembers = false;

		// myTeamStatus comes from teamHandler, so the popup reflects the last team lookup.
		if (myTeamStatus == true) {
			myTeam(R.layout.travel_myteam_pop);
		} else {
			myTeam(R.layout.travel_withoutteam_pop);
		}
	}

	/**
	 * Latitude and longitude are sent as the cached strings here, whereas loadGpsSenic sends them
	 * as Float. Replies are routed to teamHandler without a loading dialog.
	 */
	public void myTeamStatusRequest() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("lat", WifiApplication.getmCurrLocal_Lat());
		map.put("lon", WifiApplication.getmCurrLocal_Lng());

		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = TAG;
		baseNetworkAction.isShowDialog = false;
		baseNetworkAction.commonPostRequest(map, UrlUtil.centerTeam, new BaseHandler(context) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 10;
				teamHandler.sendMessage(message);
			}

			@Override
			public void onFail(int state) {
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				teamHandler.sendMessage(message);
			}
		});
	}

	/**
	 * Requests member positions for the user's group. currId is added only when a single member is
	 * selected; replies go to teamGpsHandler.
	 */
	private void loadGroupListGps() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", WifiApplication.getInstance().getUserId_2());
		map.put("lat", WifiApplication.getmCurrLocal_Lat());
		map.put("lon", WifiApplication.getmCurrLocal_Lng());
		
		if(choosUserId !=0){
			map.put("currId", choosUserId);
		}
		
		BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
		baseNetworkAction.TAG = TAG;
		baseNetworkAction.isShowDialog = false;
		baseNetworkAction.commonPostRequest(map, UrlUtil.gpsTeam, new BaseHandler(context) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Message message = new Message();
				message.obj = jsonObject;
				message.what = 10;
				teamGpsHandler.sendMessage(message);
			}

			@Override
			public void onFail(int state) {
				Message message = new Message();
				message.what = 11;
				message.obj = state;
				teamGpsHandler.sendMessage(message);
			}
		});
	}

	/**
	 * In all-members mode every member is drawn. Otherwise the markers are cleared and only
	 * entries whose userId equals choosUserId are drawn, with the map centred on each match;
	 * choosUserId 0 leaves the map without member markers.
	 */
	private void showUserLocation() {
		if (isShowAllUsers == true) {
			drawUserLocations();
		} else {
			clearMapViewUserItems();
			if (choosUserId != 0) {
				for (int i = 0; i < groupUserlist.size(); i++) {
					JSONObject jsonObject = groupUserlist.getJSONObject(i);
					if (choosUserId == jsonObject.getInteger("userId")) {
						drawUserOverLays(jsonObject);
						LatLng point = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lon"));
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.animateMapStatus(u);
					}
				}
			}
		}
	}

	/**
	 * Clears the old markers, passes the raw member list to CYWXTools.writeTeamMembersGps, then
	 * draws one marker per member.
	 */
	private void drawUserLocations() {
		clearMapViewUserItems();
		CYWXTools.writeTeamMembersGps(groupUserlist.toString());
		for (int i = 0; i < groupUserlist.size(); i++) {
			JSONObject userData = groupUserlist.getJSONObject(i);
			drawUserOverLays(userData);
		}
	}

	/**
	 * Called from handler messages after network replies; the getActivity check skips drawing when
	 * the fragment is no longer attached.
	 */
	private void drawUserOverLays(JSONObject userData) {
		LatLng point = new LatLng(userData.getDouble("lat"), userData.getDouble("lon"));

		if (getActivity() != null) {
			View view = View.inflate(getActivity(), R.layout.marker_user, null);
			TextView nameView = (TextView) view.findViewById(R.id.marker_user_name);
			nameView.setText(userData.getString("nickName"));
			ImageView phoneView = (ImageView) view.findViewById(R.id.marker_user_phone);
			TextView distanceView = (TextView) view.findViewById(R.id.marker_user_distance);
			distanceView.setText(userData.getString("distance"));
			drawUserMarkerWithView(view, point, userData);
		}
	}

	/**
	 * The view is turned into a bitmap to use as the icon. Index -1 and the member JSON in the
	 * extra info let the click listener tell member markers from item markers.
	 */
	private void drawUserMarkerWithView(View view, LatLng point, JSONObject userData) {

		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
		OverlayOptions option = null;
		if (bitmap != null) {
			option = new MarkerOptions().position(point).icon(bitmap).title(userData.getString("nickName"))
					.draggable(false);
		}

		Marker marker = null;
		if (option != null) {
			marker = (Marker) mBaiduMap.addOverlay(option);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", userData.toJSONString());
		bundle.putInt("index", -1);
		if (marker != null) {
			marker.setExtraInfo(bundle);
		}
		currentUserMarker.add(marker);
	}

	/**
	 * Dismisses any earlier team popup, then shows the given layout as a full-display popup
	 * anchored at the bottom. The without-team layout offers the join button, and the other layout
	 * lists members in a grid.
	 */
	private void myTeam(int id) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		View popView = ((LayoutInflater) (getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
				id, null);

		if (id == R.layout.travel_withoutteam_pop) {

			// The previous no-team button loses its listener before the field points to the new
			// popup's button.
			if (noTeamButton != null) {
				noTeamButton.setOnClickListener(null);
				noTeamButton = null;
			}

			noTeamButton = (Button) popView.findViewById(R.id.travel_team_no_team_btn);
			noTeamBg = (RelativeLayout) popView.findViewById(R.id.not_team_bg);
			noTeamBg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			closeNoTeamBtn = (Button) popView.findViewById(R.id.travel_team_no_team_close_btn);
			closeNoTeamBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});

			noTeamButton.setOnClickListener(this);

			mPopupWindow = new PopupWindow(popView, width, height);
			mPopupWindow.setFocusable(true);
			// The background drawable together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
			mPopupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

		} else {

			hasTeamTitleText = (TextView) popView.findViewById(R.id.travel_team_has_team_team_name_text);
			closeTeamBtn = (Button) popView.findViewById(R.id.travel_team_has_team_close_btn);
			closeTeamBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			travel_team_has_team_base = (LinearLayout) popView.findViewById(R.id.travel_team_has_team_base);
			travel_team_has_team_base.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			hasTeamBg = (LinearLayout) popView.findViewById(R.id.travel_team_has_team_base);
			hasTeamBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			hasTeamTitleText.setText(groupName);

			hasTeamGridView = (GridView) popView.findViewById(R.id.travel_team_has_team_list_grid);

			// Members are copied in order into a list for the adapter, so a grid position equals
			// the index in groupUserlist.
			ArrayList<JSONObject> groupList = new ArrayList<JSONObject>();
			for (int i = 0; i < groupUserlist.size(); i++) {
				JSONObject groupUser = groupUserlist.getJSONObject(i);
				groupList.add(groupUser);
			}
			
			groupListAdapter = new TeamGroupListAdapter(getActivity(), groupList,true);
			hasTeamGridView.setAdapter(groupListAdapter);
			// Picking a member switches to single-member mode and highlights the team button; the
			// popup closes whether or not sharing is allowed.
			hasTeamGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject groupUser = groupUserlist.getJSONObject(position);
					choosUserId = groupUser.getInteger("userId");
					isShowAllUsers = false;
					isShowUsers = true;
					isSelectTeamMembers = true;
					teamButton.setBackgroundResource(R.drawable.travel_my_team);
					
					// Polling starts only when the group shares positions; otherwise the flags
					// change but no member markers appear.
					if(isShareGps){
						startFlowUserLocationTimer();
					}
					
					mPopupWindow.dismiss();
				}
			});
			mPopupWindow = new PopupWindow(popView, width, height);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		}
	}

	private Timer flowUserLocationTimer;

	/**
	 * Any running poll is cancelled first so only one is active. The first tick fires at once and
	 * then every 10 seconds, each posting message 13 to myHandler.
	 */
	private void startFlowUserLocationTimer() {
		if (flowUserLocationTimer != null) {
			flowUserLocationTimer.cancel();
			flowUserLocationTimer = null;
		}
		flowUserLocationTimer = new Timer();
		flowUserLocationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 13;
				myHandler.sendMessage(message);
			}
		}, 0, 10000);
	}

	/**
	 * Passes the area's help telephone from senicData to the help screen.
	 */
	private void showHelpView() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TravelHelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("phoneNum", senicData.getString("helpTelephone"));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void showVoiceView() {
		if (currentSenicItemMarker == null || currentSenicItemMarker.size() == 0) {
			ToastUtil.showToast(getActivity(), "请先选择景点");
		} else {
			String jsonStr = (String) currentSenicItemMarker.get(0).getExtraInfo().getSerializable("data");
			JSONArray senicItemArray = JSONObject.parseObject(jsonStr).getJSONArray("itemVoiceList");
			JSONObject chVoiceData = null;
			for (int i = 0; i < senicItemArray.size(); i++) {
				if (senicItemArray.getJSONObject(i).getInteger("voiceType") == 0) {
					chVoiceData = senicItemArray.getJSONObject(i);
				}
			}

			if (chVoiceData != null) {
				stopPlayVoice();
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(chVoiceData.getString("voicePath"));
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						stopPlayVoice();
					}
				});
			} else {
				ToastUtil.showToast(getActivity(), "语音文件不存在");
			}
		}
	}

	/**
	 * Stops only a player that is playing, but always releases it. It also resets the play flag
	 * and the header icon so the next tap starts playback again.
	 */
	private void stopPlayVoice() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlayVoice = false;
		travel_senic_item_select_header_voice.setImageResource(R.drawable.travel_senic_item_select_header_voice_start);
	}

	/**
	 * Road and item arrays are copied into ArrayLists so they can go into the Bundle as
	 * Serializable. fromIndex and desIndex are positions in senicItemList.
	 */
	private void showChooseLine(int fromIndex, int desIndex) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TravelLineActivity.class);
		Bundle bundle = new Bundle();

		ArrayList<JSONObject> senicLineArrayList = new ArrayList<JSONObject>();
		for (int i = 0; i < senicRoadList.size(); i++) {
			JSONObject jsonObject = (JSONObject) senicRoadList.get(i);
			senicLineArrayList.add(jsonObject);
		}

		ArrayList<JSONObject> senicItemArrayList = new ArrayList<JSONObject>();
		for (int i = 0; i < senicItemList.size(); i++) {
			JSONObject jsonObject = (JSONObject) senicItemList.get(i);
			senicItemArrayList.add(jsonObject);
		}

		bundle.putInt("fromIndex", fromIndex);
		bundle.putInt("desIndex", desIndex);
		bundle.putSerializable("lines", senicLineArrayList);
		bundle.putSerializable("items", senicItemArrayList);
		bundle.putString("title", senicData.getString("senicName"));

		intent.putExtras(bundle);
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {

		case 1002:
			Bundle bundle = data.getExtras();
			// A default line is drawn from senicRoadList by its index. A custom line is planned as
			// a walking route between two items, or from the user to an item.
			boolean isDefaultLine = bundle.getBoolean("isDefaultLine");
			if (isDefaultLine == false) {
				int startIndex = bundle.getInt("startIndex");
				int desIndex = bundle.getInt("desIndex");

				Log.d(TAG, "customize Line star index :" + startIndex + "des index :" + desIndex);
				LatLng startLatLng;
				// A start index of 999 means the user's position; the method returns with a toast
				// when no location object is available yet.
				if (startIndex == 999) {
					BDLocation location = WifiApplication.getmLocation();
					if (location == null) {
						ToastUtil.showToast(context, "当前位置获取失败，请稍后再试");
						return;
					}
					startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				} else {
					JSONObject startObj = senicItemList.getJSONObject(startIndex);
					startLatLng = new LatLng(startObj.getDouble("lat"), startObj.getDouble("lon"));
				}

				JSONObject desObj = senicItemList.getJSONObject(desIndex);
				LatLng desLatLng = new LatLng(desObj.getDouble("lat"), desObj.getDouble("lon"));
				// 创建搜索实例

				PlanNode stNode = PlanNode.withLocation(startLatLng);
				PlanNode enNode = PlanNode.withLocation(desLatLng);
				// A new search instance per request; only the walking callback acts, and on
				// success it replaces the current route with the first route line.
				mSearch = RoutePlanSearch.newInstance();
				OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
						Log.d(TAG, "walk result");
						// 获取步行线路规划结果
						if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
							if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
								Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
								clearSenicCurrentLine();
								senicItemDistanceOverlay = new WalkingRouteOverlay(mBaiduMap);
								senicItemDistanceOverlay.setData(result.getRouteLines().get(0));
								senicItemDistanceOverlay.addToMap();
								senicItemDistanceOverlay.zoomToSpan();
							}
						} else {
							Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
						}
					}

					public void onGetTransitRouteResult(TransitRouteResult result) {
						Log.d(TAG, "transit result");
						// 获取公交换乘路径规划结果
					}

					public void onGetDrivingRouteResult(DrivingRouteResult result) {
						Log.d(TAG, "drive result");
						// 获取驾车线路规划结果
					}

					public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
						// 获取骑车路线规划结果
					}
				};
				mSearch.setOnGetRoutePlanResultListener(listener);
				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));

			} else {
				clearSenicCurrentLine();
				drawLine(bundle.getInt("selectIndex"));
			}
			break;
		case 1003:

			// Extra "type" true opens the line chooser with this item as start and index 0 as
			// destination; false plans a walking route from the user to the item.
			Bundle bundle2 = data.getExtras();
			boolean isFrom = bundle2.getBoolean("type");
			int index = bundle2.getInt("index");

			if (isFrom) {
				showChooseLine(index, 0);
			} else {
				BDLocation location = WifiApplication.getmLocation();
				if (location == null) {
					ToastUtil.showToast(context, "当前位置获取失败，请稍后再试");
					return;
				}
				LatLng startLatLng = new LatLng(location.getLatitude(), location.getLongitude());

				JSONObject desObj = senicItemList.getJSONObject(index);
				LatLng desLatLng = new LatLng(desObj.getDouble("lat"), desObj.getDouble("lon"));
				// 创建搜索实例

				PlanNode stNode = PlanNode.withLocation(startLatLng);
				PlanNode enNode = PlanNode.withLocation(desLatLng);
				mSearch = RoutePlanSearch.newInstance();
				OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
						Log.d(TAG, "walk result");
						// 获取步行线路规划结果
						if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
							if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
								Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
								clearSenicCurrentLine();
								senicItemDistanceOverlay = new WalkingRouteOverlay(mBaiduMap);
								senicItemDistanceOverlay.setData(result.getRouteLines().get(0));
								senicItemDistanceOverlay.addToMap();
								senicItemDistanceOverlay.zoomToSpan();
							}
						} else {
							Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
						}
					}

					public void onGetTransitRouteResult(TransitRouteResult result) {
						Log.d(TAG, "transit result");
						// 获取公交换乘路径规划结果
					}

					public void onGetDrivingRouteResult(DrivingRouteResult result) {
						Log.d(TAG, "drive result");
						// 获取驾车线路规划结果
					}

					public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
						// 获取骑车路线规划结果
					}
				};
				mSearch.setOnGetRoutePlanResultListener(listener);

				mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
			}

			break;
		}
	}

	private void typeButtonClickAction(int type) {
		if (isInSenic == true) {
			clearMapViewItems();
			selectCarIndex = 999;
			selectWcIndex = 999;
			if (type != currentType) {
				changeButtonImage(type, true);
				currentType = type;
				drawTypeOverlays(type);
			} else {
				currentType = 99;
				changeButtonImage(type, false);
			}
		} else {
			showNotInSenicDialog();
		}
	}

	/**
	 * Entry point for popups that pick a single item: it clears nearest-item markers, hides and
	 * resets the type buttons, draws the item as the selected item, shows the header without a
	 * voice button and plans a walking route from the cached position.
	 */
	public void showSenicPopTypeItem(int type, JSONObject drawObj) {
		clearMapViewItems();

		typeButton2.setVisibility(View.INVISIBLE);
		typeButton4.setVisibility(View.INVISIBLE);

		currentType = 99;
		typeButton2.setBackgroundResource(R.drawable.travel_function_btn_2_n);
		typeButton4.setBackgroundResource(R.drawable.travel_function_btn_4_n);

		drawOverlays(drawObj, type, true);
		showSenicItemHeader(drawObj, false);

		LatLng from = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
				Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
		LatLng to = new LatLng(drawObj.getDouble("lat"), drawObj.getDouble("lon"));
		searchSenicItemLine(from, to);
	}

	/**
	 * Both buttons are reset first, then only type 1 or type 3 is highlighted; any other type, or
	 * isSelect false, leaves both unhighlighted.
	 */
	private void changeButtonImage(int type, boolean isSelect) {
		typeButton2.setBackgroundResource(R.drawable.travel_function_btn_2_n);
		typeButton4.setBackgroundResource(R.drawable.travel_function_btn_4_n);
		if (isSelect == true) {
			Button button = null;
			int resId = 0;
			switch (type) {
			case 1:
				button = typeButton2;
				resId = R.drawable.travel_function_btn_2_s;
				break;
			case 3:
				button = typeButton4;
				resId = R.drawable.travel_function_btn_4_s;
				break;
			}
			if (button != null) {
				button.setBackgroundResource(resId);
			}
		}
	}

	private void showNotInSenicDialog() {
		CustomDialog.Builder outdialog = new CustomDialog.Builder(getActivity());
		outdialog.setTitle("用户不在景区范围内！");
		outdialog.setNegativeButton("确定", null);
		outdialog.create().show();
	}

	/**
	 * Created only when none is running, so the repeated 100032 messages from each redraw do not
	 * stack timers. The first tick comes after 10 s and then every 10 s, posting 100033.
	 */
	private void startUpdateSenicDistanceTimer() {
		if (updateSenicDistanceTimer == null) {
			updateSenicDistanceTimer = new Timer();

			updateSenicDistanceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = HandleSenicDistanceView;
					myHandler.sendMessage(message);
				}
			}, 10000, 10000);
		}
	}

	/**
	 * Draws only the nearest item of the given class. typeIndex counts matches only. Example for
	 * class 1 items at 800 m, 300 m and 500 m: typeIndex goes 0, 1, 2, the 300 m item wins and
	 * selectWcIndex becomes 1. Items 10,000,000 m or farther are never picked.
	 */
	private void drawTypeOverlays(int type) {

		if (senicItemList == null || senicItemList.size() == 0) {

		} else {

			JSONObject drawObj = null;
			long distance = 10000000;
			int typeIndex = -1;
			for (int i = 0; i < senicItemList.size(); i++) {
				final JSONObject jsonObj = (JSONObject) senicItemList.get(i);

				if (jsonObj.getInteger("itemClass") == type) {
					typeIndex++;
					int tmp = CYWXTools.getDistanceFromMyocationByInt(jsonObj.getDouble("lat"), jsonObj.getDouble("lon"));
					if (tmp < distance) {
						if (type == 1) {
							selectWcIndex = typeIndex;
						}
						if (type == 3) {
							selectCarIndex = typeIndex;
						}
						drawObj = jsonObj;
						distance = tmp;
					}
				}
			}

			if (drawObj != null) {
				drawOverlays(drawObj, type, false);
			}
		}
	}

	/**
	 * Picks the icon by type 0 to 5; any other type leaves the bitmap null, so no marker is placed
	 * on the map.
	 */
	private void drawOverlays(JSONObject jsonObj, final int type, boolean isSenicItem) {
		LatLng point = new LatLng(jsonObj.getDouble("lat"), jsonObj.getDouble("lon"));

		BitmapDescriptor bitmap = null;
		switch (type) {
		case 0:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_1);
			break;
		case 1:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_2);
			break;
		case 2:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_3);
			break;
		case 3:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_4);
			break;
		case 4:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_5);
			break;
		case 5:
			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_type_map_type_6);
			break;
		}

		OverlayOptions option = null;
		if (bitmap != null) {
			option = new MarkerOptions().position(point).icon(bitmap).title(jsonObj.getString("itemName"))
					.draggable(false);
		}

		Marker marker = null;
		if (option != null) {
			marker = (Marker) mBaiduMap.addOverlay(option);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", jsonObj.toJSONString());
		// "index" is the item's position in senicItemList, found by itemId, so a marker maps back
		// to the full list and not to the filtered one.
		bundle.putInt("index", getSenicItemSortIndex(jsonObj.getInteger("itemId")));
		if (marker != null) {
			marker.setExtraInfo(bundle);
		}

		// 记录标记
		if (isSenicItem == false) {
			// Only item markers update currentSelectSenicItem, which the item distance label reads
			// its target from.
			currentItemMarker.add(marker);
		} else {
			currentSelectSenicItem = jsonObj;
			currentSenicItemMarker.add(marker);
		}
	}

	/**
	 * Variant for in-area items whose icon is a rendered view with logo, name and distance; the
	 * result always counts as an item marker.
	 */
	private void drawOverlays(View view, LatLng point, JSONObject senicItemData) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

		String senicItemName = senicItemData.getString("itemName");
		OverlayOptions option = null;
		if (bitmap != null) {
			option = new MarkerOptions().position(point).icon(bitmap).title(senicItemName).draggable(false);
		}

		Marker marker = null;
		if (option != null) {
			marker = (Marker) mBaiduMap.addOverlay(option);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", senicItemData.toJSONString());
		bundle.putInt("index", getSenicItemSortIndex(senicItemData.getInteger("itemId")));
		if (marker != null) {
			marker.setExtraInfo(bundle);
		}
		currentSenicItemMarker.add(marker);
	}

	/**
	 * Scenic markers carry the Senic object and type "senic", which sends taps to the detail
	 * screen.
	 */
	private void drawSenicOverlays(View view, LatLng point, Senic senic) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

		String senicName = senic.getSenicName();
		OverlayOptions option = null;
		if (bitmap != null) {
			option = new MarkerOptions().position(point).icon(bitmap).title(senicName).draggable(false);
		}

		Marker marker = null;
		if (option != null) {
			marker = (Marker) mBaiduMap.addOverlay(option);
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("data", senic);
		bundle.putString("type", "senic");
		if (marker != null) {
			marker.setExtraInfo(bundle);
		}
		currentSenicMarker.add(marker);
	}

	/**
	 * Linear scan by itemId in which the last match wins. An id that is not found returns 0, the
	 * first item's index. Example: ids [7, 9, 12] and itemId 9 give 1; itemId 5 gives 0.
	 */
	private int getSenicItemSortIndex(Integer itemId) {
		int index = 0;
		for (int i = 0; i < senicItemList.size(); i++) {
			if (((JSONObject) senicItemList.get(i)).getInteger("itemId").equals(itemId)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Removes only the nearest-item markers drawn with isSenicItem false.
	 */
	private void clearMapViewItems() {
		for (int i = 0; i < currentItemMarker.size(); i++) {
			Marker marker = currentItemMarker.get(i);
			marker.remove();
		}
		selectCarIndex = 999;
		selectCarIndex = 999;
		currentItemMarker.clear();
	}

	private void clearMapViewUserItems() {
		for (int i = 0; i < currentUserMarker.size(); i++) {
			Marker marker = currentUserMarker.get(i);
			marker.remove();
		}
		currentUserMarker.clear();
	}

	/**
	 * Draws road lineNum from senicRoadList as a polyline with start and end markers. An index
	 * past the end, or a road with fewer than two points, only logs an error.
	 */
	private void drawLine(int lineNum) {

		JSONArray points = null;
		if (senicRoadList != null) {
			if (lineNum < senicRoadList.size()) {
				points = ((JSONObject) senicRoadList.get(lineNum)).getJSONArray("roadGps");
			}

			if (points != null && points.size() >= 2) {
				List<LatLng> mapPoints = new ArrayList<LatLng>();
				for (int i = 0; i < points.size(); i++) {
					JSONObject point = (JSONObject) points.get(i);
					mapPoints.add(new LatLng(point.getDouble("lat"), point.getDouble("lon")));
				}

				OverlayOptions ooPolyline = new PolylineOptions().points(mapPoints).color(Color.rgb(74, 75, 228))
						.width(10);
				currentLine = mBaiduMap.addOverlay(ooPolyline);

				drawLineStartEndPoint(points);
			} else {
				Log.e(TAG, "路线为空或少于两个点");
			}
		}
	}

	/**
	 * The first and last GPS points of the road become the start and end markers; their titles use
	 * each point's itemName.
	 */
	private void drawLineStartEndPoint(JSONArray points) {
		JSONObject startData = ((JSONObject) points.get(0));
		JSONObject endData = ((JSONObject) points.get(points.size() - 1));

		LatLng startPoint = new LatLng(startData.getDouble("lat"), startData.getDouble("lon"));
		LatLng endPoint = new LatLng(endData.getDouble("lat"), endData.getDouble("lon"));
		BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_line_start);
		BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.travel_line_end);

		OverlayOptions startOption = null;
		OverlayOptions endOption = null;
		if (startBitmap != null) {
			startOption = new MarkerOptions().position(startPoint).icon(startBitmap)
					.title(startData.getString("itemName")).draggable(false);

		}

		if (endBitmap != null) {
			endOption = new MarkerOptions().position(endPoint).icon(endBitmap).title(endData.getString("itemName"))
					.draggable(false);

		}

		startMarker = null;
		endMarker = null;
		if (startOption != null) {
			startMarker = (Marker) mBaiduMap.addOverlay(startOption);
		}

		if (endOption != null) {
			endMarker = (Marker) mBaiduMap.addOverlay(endOption);
		}

		Bundle startBundle = new Bundle();
		Bundle endBundle = new Bundle();

		startBundle.putSerializable("data", startData.toJSONString());
		endBundle.putSerializable("data", endData.toJSONString());

		if (startMarker != null) {
			startMarker.setExtraInfo(startBundle);
		}

		if (endMarker != null) {
			endMarker.setExtraInfo(endBundle);
		}
	}

	/**
	 * Clears every route artefact of the scenic selection. Both route overlays are removed, and
	 * the scenic distance label and its flow timer are cleared.
	 */
	private void clearSenicCurrentLine() {

		if (currentLine != null) {
			currentLine.remove();
		}
		if (startMarker != null) {
			startMarker.remove();
		}

		if (endMarker != null) {
			endMarker.remove();
		}

		if (senicDistanceOverlay != null) {
			senicDistanceOverlay.removeFromMap();
		}

		if (senicItemDistanceOverlay != null) {
			senicItemDistanceOverlay.removeFromMap();
		}

		if (currentToSenicDistanceMarker != null) {
			currentToSenicDistanceMarker.remove();
			currentToSenicDistanceMarker = null;
			isShowCurrentToSenicDistanceMarker = false;
		}

		if (flowToSenicDistanceTimer != null) {
			flowToSenicDistanceTimer.cancel();
			flowToSenicDistanceTimer = null;
		}
	}

	/**
	 * On each location change it moves the location dot using the location object's own
	 * coordinates, and refreshes whichever distance labels are showing.
	 */
	public class GeoChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			BDLocation location = WifiApplication.getmLocation();
			if (location != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				if (isShowCurrentToSenicDistanceMarker == true) {
					showMyLocationToSenicDsitance();
				}

				if (isShowCurrentToSenicItemDistanceMarker == true) {
					showMyLocationToSenicItemDsitance();
				}
			}
		}
	}

	/**
	 * position indexes mainSenicItemList. shouldMoveTo true, from a user choice, also shows the
	 * header, plans a walking route and recentres; false, from the periodic refresh, only redraws
	 * the marker with a fresh distance.
	 */
	public void showItem(int position, boolean shouldMoveTo) {

		for (int i = 0; i < currentSenicItemMarker.size(); i++) {
			Marker marker = currentSenicItemMarker.get(i);
			marker.remove();
		}
		currentSenicItemMarker.clear();

		currentSelectSenicItemPosition = position;
		currentSelectSenicItem = mainSenicItemList.getJSONObject(position);

		View view = View.inflate(getActivity(), R.layout.marker_senic_item, null);
		RoundedImageView logoView = (RoundedImageView) view.findViewById(R.id.marker_senic_item_logo);
		TextView titleView = (TextView) view.findViewById(R.id.marker_senic_item_text);
		TextView distanceView = (TextView) view.findViewById(R.id.marker_senic_item_distance_text);
		final JSONObject data = mainSenicItemList.getJSONObject(position);

		if (shouldMoveTo) {
			showSenicItemHeader(data);

			LatLng from = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
			LatLng to = new LatLng(currentSelectSenicItem.getDouble("lat"), currentSelectSenicItem.getDouble("lon"));
			searchSenicItemLine(from, to);
		}

		String senicItemName = data.getString("itemName");

		distanceView.setText("直线距离约:" + CYWXTools.getDistanceFromMyocation(data.getDouble("lat"), data.getDouble("lon")));

		// Names longer than 7 characters are cut to their first 6, while a name of exactly 7 is
		// kept. Example: an 8-character name keeps characters 0 to 5.
		if (senicItemName != null && !senicItemName.equals("") && senicItemName.length() > 7) {
			senicItemName = senicItemName.substring(0, 6);
		}

		titleView.setText(senicItemName);
		final LatLng point = new LatLng(data.getDouble("lat"), data.getDouble("lon"));

		// The marker is drawn only after the logo finishes loading or fails, because fromView
		// copies the view as it is at that moment; drawing earlier would capture an empty logo.
		if (data.getString("itemLogo") != null && !data.getString("itemLogo").equals("")) {
			WifiApplication.getInstance().display(data.getString("itemLogo"), logoView, new ImageHandler() {

				@Override
				public void onSuccess() {
					drawOverlays(view, point, data);
					Message message = new Message();
					message.what = HandleSenicItemDistance;
					myHandler.sendMessage(message);

					if (shouldMoveTo) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.animateMapStatus(u);
					}
				}

				@Override
				public void onFail() {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
					logoView.setImageBitmap(bmp);
					drawOverlays(view, point, data);
					Message message = new Message();
					message.what = HandleSenicItemDistance;
					myHandler.sendMessage(message);

					if (shouldMoveTo) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.animateMapStatus(u);
					}
				}
			});
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
			logoView.setImageBitmap(bmp);
			drawOverlays(view, point, data);
			Message message = new Message();
			message.what = HandleSenicItemDistance;
			myHandler.sendMessage(message);

			if (shouldMoveTo) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}
		}

	}

	/**
	 * Clears the selected item: header, voice and route go only when asked, while the refresh
	 * timer and item markers are always removed.
	 */
	private void clearSenicItems(boolean isNeedToClearHeader) {
		if (isNeedToClearHeader) {
			travel_senic_item_select_header.setVisibility(View.GONE);
			stopPlayVoice();
			clearSenicItemCurrentLine();
		}
		if (updateSenicItemDistanceTimer != null) {
			updateSenicItemDistanceTimer.cancel();
			updateSenicItemDistanceTimer = null;
		}
		for (int i = 0; i < currentSenicItemMarker.size(); i++) {
			Marker marker = currentSenicItemMarker.get(i);
			marker.remove();
		}
		currentSenicItemMarker.clear();
	}

	private void showSenicItemHeader(final JSONObject data) {
		showSenicItemHeader(data, true);
	}

	/**
	 * Shows the item header and puts the navigation button into follow-me mode. With
	 * isShowVoiceButton true, playback starts at once through callOnClick, because isPlayVoice was
	 * just reset.
	 */
	public void showSenicItemHeader(final JSONObject data, boolean isShowVoiceButton) {

		isPlayVoice = false;
		isSelectSenicNav = false;
		showNavButton();
		travel_senic_item_select_header.setVisibility(View.VISIBLE);
		travel_senic_item_select_header_discription.setText("目标位置：" + data.getString("itemName"));
		travel_senic_item_select_header_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSenicItemHeader();
			}
		});

		travel_senic_item_select_header_voice.setVisibility(View.VISIBLE);
		travel_senic_item_select_header_voice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The voice icon toggles playback; the stop image is set before loading so the
				// second tap stops it.
				if (isPlayVoice == true) {
					stopPlayVoice();
				} else {
					travel_senic_item_select_header_voice
							.setImageResource(R.drawable.travel_senic_item_select_header_voice_stop);
					isPlayVoice = true;
					JSONArray voiceList = data.getJSONArray("itemVoiceList");
					JSONObject chVoiceData = null;

					// The last voiceType 0 entry wins when there are several. Without one, the
					// voice icon hides and a toast says the item has no audio.
					for (int i = 0; i < voiceList.size(); i++) {
						if (voiceList.getJSONObject(i).getInteger("voiceType") == 0) {
							chVoiceData = voiceList.getJSONObject(i);
						}
					}

					if (chVoiceData != null) {
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.stop();
							}
							mediaPlayer.release();
							mediaPlayer = null;
						}

						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(chVoiceData.getString("voicePath"));
							// Playback is asynchronous: start() runs in the prepared callback, and
							// completion releases the player through stopPlayVoice.
							mediaPlayer.prepareAsync();
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								public void onPrepared(MediaPlayer mp) {
									mediaPlayer.start();
								}
							});
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								stopPlayVoice();
							}
						});
					} else {
						travel_senic_item_select_header_voice.setVisibility(View.INVISIBLE);
						ToastUtil.showToast(context, "该景点暂无语音");
					}
				}
			}
		});

		if (isShowVoiceButton == false) {
			travel_senic_item_select_header_voice.setVisibility(View.GONE);
		} else {
			travel_senic_item_select_header_voice.setVisibility(View.VISIBLE);
			travel_senic_item_select_header_voice.callOnClick();
		}
	}

	/**
	 * Shows the button with the label that matches isNav, so reopening a header keeps an active
	 * follow-me state visible.
	 */
	private void showNavButton() {
		travel_btn_select_senic_nav.setVisibility(View.VISIBLE);
		if (isNav == false) {
			travel_btn_select_senic_nav_text_img.setImageResource(R.drawable.travel_btn_select_senic_nav);
			travel_btn_select_senic_nav_text.setText("开始导航");
		} else {
			travel_btn_select_senic_nav_text_img.setImageResource(R.drawable.travel_btn_select_senic_nav_exit);
			travel_btn_select_senic_nav_text.setText("取消导航");
		}
	}

	/**
	 * Closing the item header also clears any scenic selection, restores the type buttons and ends
	 * follow-me mode.
	 */
	private void closeSenicItemHeader() {
		stopPlayVoice();
		travel_senic_item_select_header.setVisibility(View.GONE);
		travel_btn_select_senic_nav.setVisibility(View.GONE);

		typeButton2.setVisibility(View.VISIBLE);
		typeButton4.setVisibility(View.VISIBLE);

		isNav = false;
		clearSenicItems(true);

		clearSenic(true);

		closeNavUserTimer();

	}

	private void closeNavUserTimer() {
		if (navUserTimer != null) {
			navUserTimer.cancel();
			navUserTimer = null;
		}
	}

	/**
	 * Same pattern as the scenic timer: created only when none is running, first tick after 10 s,
	 * posting 100035.
	 */
	private void startUpdateSenicItemDistanceTimer() {
		if (updateSenicItemDistanceTimer == null) {
			updateSenicItemDistanceTimer = new Timer();

			updateSenicItemDistanceTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = HandleSenicItemDistanceView;
					myHandler.sendMessage(message);
				}
			}, 10000, 10000);
		}
	}

	public void showSenicListPop() {
		scenicListPopWindow = new ScenicListPopWindow(getActivity(), this);
		scenicListPopWindow.showPopupWindow(getView());
	}

	/**
	 * Returns without change when either coordinate is empty. Otherwise it replaces the scenic
	 * marker, and with shouldMove true also shows the header and plans a driving route from the
	 * cached position.
	 */
	public void showSenic(Senic senic, boolean shouldMove) {
		if (StringUtil.isNullOrEmpty(senic.getLat()) || StringUtil.isNullOrEmpty(senic.getLon())) {
			return;
		}

		for (int i = 0; i < currentSenicMarker.size(); i++) {
			Marker marker = currentSenicMarker.get(i);
			marker.remove();
		}
		currentSenicMarker.clear();

		currentSelectSenic = senic;

		final View view = View.inflate(getActivity(), R.layout.marker_senic_item, null);
		RoundedImageView logoView = (RoundedImageView) view.findViewById(R.id.marker_senic_item_logo);
		TextView titleView = (TextView) view.findViewById(R.id.marker_senic_item_text);
		TextView distanceView = (TextView) view.findViewById(R.id.marker_senic_item_distance_text);
		if (shouldMove) {
			showSenicHeader(senic);

			LatLng from = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));
			LatLng to = new LatLng(Double.parseDouble(currentSelectSenic.getLat()), Double.parseDouble(currentSelectSenic.getLon()));
			searchSenicLine(from, to);
		}

		String senicName = senic.getSenicName();

		distanceView.setText("直线距离约:" + CYWXTools.getDistanceFromMyocation(Double.parseDouble(senic.getLat()), Double.parseDouble(senic.getLon())));
		if (senicName != null && !senicName.equals("") && senicName.length() > 7) {
			senicName = senicName.substring(0, 6);
		}
		titleView.setText(senicName);

		final LatLng point = new LatLng(Double.parseDouble(senic.getLat()), Double.parseDouble(senic.getLon()));
		if (senic.getSenicLogo() != null && !senic.getSenicLogo().equals("")) {
			final Senic thisSenic = senic;
			WifiApplication.getInstance().display(senic.getSenicLogo(), logoView, new ImageHandler() {

				@Override
				public void onSuccess() {
					drawSenicOverlays(view, point, thisSenic);
					Message message = new Message();
					message.what = HandleSenicDistance;
					myHandler.sendMessage(message);

					if (shouldMove) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.animateMapStatus(u);
					}

				}

				@Override
				public void onFail() {
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
					logoView.setImageBitmap(bmp);
					drawSenicOverlays(view, point, thisSenic);
					Message message = new Message();
					message.what = HandleSenicDistance;
					myHandler.sendMessage(message);

					if (shouldMove) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.animateMapStatus(u);
					}
				}
			});
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_default);
			logoView.setImageBitmap(bmp);
			drawSenicOverlays(view, point, senic);
			Message message = new Message();
			message.what = HandleSenicDistance;
			myHandler.sendMessage(message);
			if (shouldMove) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	/**
	 * The navigation button launches turn-by-turn navigation in this mode, and the side buttons
	 * hide while the header is open.
	 */
	private void showSenicHeader(Senic senic) {
		isSelectSenicNav = true;
		showNavButton();
		travel_senic_select_header.setVisibility(View.VISIBLE);
		travel_senic_select_header_discription.setText("目标位置：" + senic.getSenicName());
		travel_senic_select_header_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSenicHeader();
			}

		});
		hideButtons();
	}

	private void hideButtons() {
		teamButton.setVisibility(View.INVISIBLE);
		typeButton2.setVisibility(View.INVISIBLE);
		typeButton4.setVisibility(View.INVISIBLE);
		helpButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * The type and help buttons come back only when the user is inside an area; the team button
	 * always does.
	 */
	private void showButtons() {
		teamButton.setVisibility(View.VISIBLE);
		if (isInSenic == true) {
			typeButton2.setVisibility(View.VISIBLE);
			typeButton4.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Full reset of the scenic selection: routes, markers, timers and follow-me mode go, the
	 * buttons come back and the map recentres on the user.
	 */
	private void closeSenicHeader() {
		travel_senic_select_header.setVisibility(View.GONE);
		travel_btn_select_senic_nav.setVisibility(View.GONE);
		isNav = false;
		clearSenicCurrentLine();
		clearSenicItems(true);
		clearSenic(true);
		closeNavUserTimer();
		showButtons();
		showMyLocation();
	}

	private void clearSenic(boolean isNeedToClearHeader) {
		if (isNeedToClearHeader) {
			travel_senic_select_header.setVisibility(View.GONE);
			clearSenicCurrentLine();
		}
		if (updateSenicDistanceTimer != null) {
			updateSenicDistanceTimer.cancel();
			updateSenicDistanceTimer = null;
		}

		for (int i = 0; i < currentSenicMarker.size(); i++) {
			Marker marker = currentSenicMarker.get(i);
			marker.remove();
		}
		currentSenicMarker.clear();
	}

	/**
	 * Clears the distance text and asks for a driving route; only the driving callback acts on the
	 * reply.
	 */
	private void searchSenicLine(LatLng from, LatLng to) {
		travel_senic_select_header_distance.setText("");

		PlanNode stNode = PlanNode.withLocation(from);
		PlanNode enNode = PlanNode.withLocation(to);
		mSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				Log.d(TAG, "walk result");
				// 获取步行线路规划结果
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
				Log.d(TAG, "transit result");
				// 获取公交换乘路径规划结果
			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				Log.d(TAG, "drive result");
				// 获取驾车线路规划结果
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
						Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						drawSenicLine(result);
					}
				} else {
					Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
				// 获取骑车路线规划结果
			}
		};
		mSearch.setOnGetRoutePlanResultListener(listener);
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
	}

	/**
	 * Replaces the previous route with the first route line, sets zoom from its length, fits the
	 * route on screen, writes the formatted distance and places the distance label.
	 */
	private void drawSenicLine(DrivingRouteResult result) {

		clearSenicCurrentLine();
		senicDistanceOverlay = new DrivingRouteOverlay(mBaiduMap);
		senicDistanceOverlay.setData(result.getRouteLines().get(0));
		senicDistanceOverlay.addToMap();
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}

		int metres = (result.getRouteLines().get(0)).getDistance();
		handleDistanceZoom(metres);

		senicDistanceOverlay.zoomToSpan();
		senicDistanceOverlay.zoomToSpan();
		lineOverLay = senicDistanceOverlay;
		travel_senic_select_header_distance.setText("" + routeDriveDistance(result));

		showMyLocationToSenicDsitance();
	}

	/**
	 * setScale(1, 4) uses rounding mode 4, half-up. Example: 2345 m gives 2.3km and 1250 m gives
	 * 1.3km; 1000 m or less stays in metres, so 1000 gives "1000m".
	 */
	private String routeDriveDistance(DrivingRouteResult result) {
		int num = result.getRouteLines().get(0).getDistance();
		return num > 1000 ? (new BigDecimal((num / 1000d)).setScale(1, 4).doubleValue()) + "km" : num + "m";
	}

	/**
	 * Walking route to an item. On success it replaces the item route, fits it on screen, writes
	 * the formatted distance and places the item distance label.
	 */
	private void searchSenicItemLine(LatLng from, LatLng to) {
		travel_senic_item_select_header_distance.setText("");

		PlanNode stNode = PlanNode.withLocation(from);
		PlanNode enNode = PlanNode.withLocation(to);
		mSearch = RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				Log.d(TAG, "walk result");
				// 获取步行线路规划结果
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
						Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
					} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						clearSenicItemCurrentLine();
						senicItemDistanceOverlay = new WalkingRouteOverlay(mBaiduMap);
						senicItemDistanceOverlay.setData(result.getRouteLines().get(0));
						senicItemDistanceOverlay.addToMap();
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
						senicItemDistanceOverlay.zoomToSpan();
						try {
							Thread.sleep(500);
						} catch (Exception e) {
						}
						senicItemDistanceOverlay.zoomToSpan();
						travel_senic_item_select_header_distance.setText("" + routeWalkDistance(result));

						showMyLocationToSenicItemDsitance();
					}
				} else {
					Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetTransitRouteResult(TransitRouteResult result) {
				Log.d(TAG, "transit result");
				// 获取公交换乘路径规划结果
			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {
				Log.d(TAG, "drive result");
				// 获取驾车线路规划结果
			}

			public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
				// 获取骑车路线规划结果
			}
		};
		mSearch.setOnGetRoutePlanResultListener(listener);
		mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
	}

	/**
	 * Maps route length to a level, and 500 ms later sets zoom to 21 minus that level. Example:
	 * 1500 m falls in the 1000 to 2000 band, level 5, zoom 16. Exactly 100 m, 0 or a negative
	 * length matches no band, so level stays 0 and the zoom is 21.
	 */
	private void handleDistanceZoom(int metres) {
		int level = 0;
		if (metres > 0 && metres < 100) {
			level = 0;
		} else if (metres > 100 && metres <= 200) {
			level = 1;
		} else if (metres > 200 && metres <= 500) {
			level = 2;
		} else if (metres > 500 && metres <= 1000) {
			level = 3;
		} else if (metres > 1000 && metres <= 2000) {
			level = 5;
		} else if (metres > 2000 && metres <= 5000) {
			level = 6;
		} else if (metres > 5000 && metres <= 10000) {
			level = 7;
		} else if (metres > 10000 && metres <= 20000) {
			level = 8;
		} else if (metres > 20000 && metres <= 25000) {
			level = 9;
		} else if (metres > 25000 && metres <= 50000) {
			level = 10;
		} else if (metres > 50000 && metres <= 100000) {
			level = 11;
		} else if (metres > 100000 && metres <= 200000) {
			level = 12;
		} else if (metres > 200000 && metres <= 500000) {
			level = 13;
		} else if (metres > 500000 && metres <= 1000000) {
			level = 14;
		} else if (metres > 1000000 && metres <= 2000000) {
			level = 15;
		} else if (metres > 2000000) {
			level = 16;
		}

		Log.i("zoomLevel", "level:" + level + "  distance:" + metres);

		final int finalLevel = level;
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(21 - finalLevel));
			}
		}, 500);
	}

	/**
	 * Same formatting as routeDriveDistance, applied to the first walking route line.
	 */
	private String routeWalkDistance(WalkingRouteResult result) {
		int num = result.getRouteLines().get(0).getDistance();
		return num > 1000 ? (new BigDecimal((num / 1000d)).setScale(1, 4).doubleValue()) + "km" : num + "m";
	}

	/**
	 * The first call creates the label at the user's position. Later calls move it and replace its
	 * icon with a freshly rendered distance to currentSelectSenic; the flag lets location
	 * broadcasts keep it current.
	 */
	private void showMyLocationToSenicDsitance() {
		isShowCurrentToSenicDistanceMarker = true;

		if (currentToSenicDistanceMarker != null) {

			currentToSenicDistanceMarker.setPosition(new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng())));

			View view = View.inflate(getActivity(), R.layout.marker_to_senic_distance, null);

			TextView distanceText = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_text);
			distanceText.setText(CYWXTools.getDistanceFromMyocation(Double.parseDouble(currentSelectSenic.getLat()),
					Double.parseDouble(currentSelectSenic.getLon())));
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
			currentToSenicDistanceMarker.setIcon(bitmap);
		} else {

			LatLng myPoint = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));

			View view = View.inflate(getActivity(), R.layout.marker_to_senic_distance, null);

			TextView labelView = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_label);
			TextView distanceText = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_text);
			distanceText.setText(CYWXTools.getDistanceFromMyocation(Double.parseDouble(currentSelectSenic.getLat()),
					Double.parseDouble(currentSelectSenic.getLon())));

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

			OverlayOptions option = null;
			if (bitmap != null) {
				option = new MarkerOptions().position(myPoint).icon(bitmap).title("").draggable(false);
			}

			if (option != null) {
				Marker marker = (Marker) mBaiduMap.addOverlay(option);
				currentToSenicDistanceMarker = marker;
			}
		}
	}

	/**
	 * Same as the scenic version, but the distance is measured to currentSelectSenicItem.
	 */
	private void showMyLocationToSenicItemDsitance() {
		isShowCurrentToSenicItemDistanceMarker = true;

		if (currentToSenicItemDistanceMarker != null) {

			currentToSenicItemDistanceMarker.setPosition(new LatLng(Double.parseDouble(WifiApplication
					.getmCurrLocal_Lat()), Double.parseDouble(WifiApplication.getmCurrLocal_Lng())));

			View view = View.inflate(getActivity(), R.layout.marker_to_senic_distance, null);
			TextView distanceText = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_text);
			distanceText.setText(CYWXTools.getDistanceFromMyocation(currentSelectSenicItem.getDouble("lat"),
					currentSelectSenicItem.getDouble("lon")));
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
			currentToSenicItemDistanceMarker.setIcon(bitmap);
		} else {
			LatLng myPoint = new LatLng(Double.parseDouble(WifiApplication.getmCurrLocal_Lat()),
					Double.parseDouble(WifiApplication.getmCurrLocal_Lng()));

			View view = View.inflate(getActivity(), R.layout.marker_to_senic_distance, null);

			TextView labelView = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_label);
			TextView distanceText = (TextView) view.findViewById(R.id.travel_my_location_to_senic_distance_text);
			distanceText.setText(CYWXTools.getDistanceFromMyocation(currentSelectSenicItem.getDouble("lat"),
					currentSelectSenicItem.getDouble("lon")));

			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

			OverlayOptions option = null;
			if (bitmap != null) {
				option = new MarkerOptions().position(myPoint).icon(bitmap).title("").draggable(false);
			}

			if (option != null) {
				Marker marker = (Marker) mBaiduMap.addOverlay(option);
				currentToSenicItemDistanceMarker = marker;
			}
		}
	}

	private void startFlowToSenicDistanceTimer() {
		if (flowToSenicDistanceTimer != null) {
			flowToSenicDistanceTimer.cancel();
			flowToSenicDistanceTimer = null;
		}

		flowToSenicDistanceTimer = new Timer();
		flowToSenicDistanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = FlowToSenicDistanceTimer;
				myHandler.sendMessage(message);
			}
		}, 0, 10000);
	}

	private void startFlowToSenicItemDistanceTimer() {
		if (flowToSenicItemDistanceTimer != null) {
			flowToSenicItemDistanceTimer.cancel();
			flowToSenicItemDistanceTimer = null;
		}
		flowToSenicItemDistanceTimer = new Timer();
		flowToSenicItemDistanceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = FlowToSenicItemDistanceTimer;
				myHandler.sendMessage(message);
			}
		}, 0, 10000);
	}

	/**
	 * Removes the walking route and the item distance label, clears the label flag, and stops the
	 * item flow timer.
	 */
	private void clearSenicItemCurrentLine() {

		if (senicItemDistanceOverlay != null) {
			senicItemDistanceOverlay.removeFromMap();
		}

		if (currentToSenicItemDistanceMarker != null) {
			currentToSenicItemDistanceMarker.remove();
			currentToSenicItemDistanceMarker = null;
			isShowCurrentToSenicItemDistanceMarker = false;
		}

		if (flowToSenicItemDistanceTimer != null) {
			flowToSenicItemDistanceTimer.cancel();
			flowToSenicItemDistanceTimer = null;
		}
	}

	/**
	 * Turns a hotel broadcast into a Senic with coordinates, name and logo. Showing it with
	 * shouldMove true brings up the header, a driving route and the periodic marker refresh.
	 */
	private class HotelNavBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (selectSenicAroundPopWindow != null) {
				selectSenicAroundPopWindow.dismiss();
			}
			travel_senic_around_main.setVisibility(View.GONE);

			Bundle bundle = intent.getExtras();
			String lat = bundle.getString("lat");
			String lon = bundle.getString("lon");
			String hotelName = bundle.getString("hotelName");
			String hotelImage = bundle.getString("hotelImage");

			Senic hotel = new Senic();
			hotel.setLat(lat);
			hotel.setLon(lon);
			hotel.setSenicName(hotelName);
			hotel.setSenicLogo(hotelImage);

			showSenic(hotel, true);
		}
	}

	/**
	 * The lists are filled by myHandler on a successful area lookup and are null before the first
	 * one.
	 */
	public JSONArray getMainSenicItemList() {
		return mainSenicItemList;
	}

	public void setMainSenicItemList(JSONArray mainSenicItemList) {
		this.mainSenicItemList = mainSenicItemList;
	}

	public JSONArray getWcItems() {
		return wcItems;
	}

	public void setWcItems(JSONArray wcItems) {
		this.wcItems = wcItems;
	}

	public JSONArray getCarItems() {
		return carItems;
	}

	public void setCarItems(JSONArray carItems) {
		this.carItems = carItems;
	}

}
