/*
 * Shows a full-screen popup listing scenic spots near the user's current location, fetched page by
 * page from the server and filtered by a typed keyword. The constructor builds the views, wires
 * the listeners and starts the first load through initData. After that, refreshData and
 * loadMoreData are driven by the pull-down and pull-up gestures. All three loaders share dataList
 * (the list behind the adapter), currentPageIndex and searchKey: initData and refreshData replace
 * the list with page 1, while loadMoreData appends the next page and steps the index back if the
 * request fails. Tapping a row opens the detail activity, and the adapter's navigate button posts
 * a message to handler, which passes the spot to the fragment and closes the popup.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zennora.wifidemo.CustomView.PullToRefreshLayout;
import com.zennora.wifidemo.CustomView.PullableListView;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.adapter.ScenicListAdapter;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.model.Senic;
import com.zennora.wifidemo.util.NetworkRequest.HttpRequest;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The popup owns its list data, so each instance starts empty and fills itself from the network as
 * soon as it is constructed.
 */
public class ScenicListPopWindow extends PopupWindow {


    private View rootView;
    private Context context;
    private LinearLayout linearLayout_background;

    private EditText editText_searchKey;//搜索时所输入的关键词

    private ImageView imageView_search;//点击搜索的按钮

    private ImageView imageView_clearSearchKey;//点击清除输入框的按钮

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    private List<Senic> dataList;
    private ScenicListAdapter scenicListAdapter;
    /**
     * Sent as search_name on every request. The TextWatcher keeps it equal to the edit box, so a
     * pull-to-refresh or load-more uses whatever text is currently typed, even if the search
     * button was never pressed.
     */
    private String searchKey = "";
    /**
     * Page numbers are 1-based. initData and refreshData reset this to 1, and loadMoreData
     * increments it before sending its request.
     */
    private int currentPageIndex = 1;
    /**
     * Sent as pageSize, and also used by loadMoreData to work out how far to scroll after a page
     * is appended.
     */
    private int pageNum = 10;

    private TravelFragment travelFragment;

    /**
     * The what code that the adapter must use when it posts a navigate click, with the row
     * position boxed as an Integer in msg.obj.
     */
    public static final int NAVIGATION_ITEM_CLICK = 1;

    public ScenicListPopWindow(Context context, TravelFragment fragment) {
        this.context = context;
        travelFragment = fragment;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the popup itself becomes the container through
        // setContentView.
        rootView = inflater.inflate(R.layout.popwindow_scenic_list, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background, together with focusable and outside-touchable, lets the popup
        // handle outside touches and the back key on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());

        initViews();

        //初始化数据
        dataList = new ArrayList<Senic>();
        // handler is a field initializer, so it is already assigned when the constructor body runs
        // and is non-null when passed to the adapter here.
        scenicListAdapter = new ScenicListAdapter(context, dataList, handler);
        listView.setAdapter(scenicListAdapter);


        linearLayout_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background layout fills the area around the content, so a tap there works as
                // a tap outside the popup.
                ScenicListPopWindow.this.dismiss();
            }
        });


        editText_searchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") from the clear button.
                searchKey = s.toString();
            }
        });

        imageView_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the edit box rather than searchKey, but the watcher keeps the two equal,
                // so an empty keyword never starts a search.
                if (editText_searchKey.getText().toString().equals("")) {
                    Toast.makeText(context, "请先输入关键字!", Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before loading so that the results list is not
                    // covered.
                    imm.hideSoftInputFromWindow(editText_searchKey.getWindowToken(), 0); //强制隐藏键盘
                    initData();
                }
            }
        });

        imageView_clearSearchKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText_searchKey.setText("");
                // setText("") has already cleared searchKey through afterTextChanged, so this
                // assignment only repeats that result.
                searchKey = "";
            }
        });

        // 上拉下拉的监听事件
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();// 刷新数据
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadMoreData();// 加载数据
            }

        });


        // 设置项目的监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //选中某个景点后，打开该景点的详情页
                Intent intent = new Intent(context, SenicDetailActivity.class);
                // senicId is stored as text and must hold a decimal integer, because
                // Integer.parseInt throws NumberFormatException otherwise.
                intent.putExtra("scenicId", Integer.parseInt(dataList.get(position).getSenicId()));
                context.startActivity(intent);
            }
        });

        // The first request uses an empty keyword, so it runs without a search term.
        initData();
    }

    //进行数据的初始化
    private void initData() {
        // A new search always restarts at page 1 and clears the no-data flag, so load-more is
        // allowed again after an earlier empty page.
        currentPageIndex = 1;
        pullToRefreshLayout.setNodata(false);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        params.put("search_name", searchKey);
        // type is always 0 in all three loaders.
        params.put("type", 0);

        final HttpRequest request = new HttpRequest(context,
                UrlUtil.senicList,
                params, WifiApplication.getInstance().getTime(), true, "加载中...");

        request.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean success, String result) {

                if (success) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // The outer response is decoded by DecodeResult2 into JSON text whose data
                        // field holds the array of spots.
                        JSONObject jsonObject = new JSONObject(request.DecodeResult2(object));

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        // Clearing happens only after the data array has parsed, so a malformed
                        // envelope leaves the previous results on screen.
                        dataList.clear();

                        // Unlike refreshData, an empty first page here does not set the no-data
                        // flag, so a pull-up can still be attempted.
                        if (jsonArray.length() == 0) {
                            scenicListAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = new JSONObject(jsonArray.get(i).toString());
                                // Every key listed here must be present, and type must be an
                                // integer, because getString and getInt throw JSONException on a
                                // missing key and abort the rest of the page in the catch below.
                                Senic senic = new Senic(object1.getString("detailedAddress"), object1.getString("lat"), object1.getString("lon")
                                        , object1.getString("price"), object1.getString("senicId"), object1.getString("senicLogo"),
                                        object1.getString("senicName"), object1.getString("shortName"), object1.getInt("type"),
                                        object1.getString("summary"), object1.getString("distanceNear"), object1.getString("senicTypeText"));
                                dataList.add(senic);
                            }
                            scenicListAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        // Parse failures are only logged, with no message shown to the user.
                        e.printStackTrace();
                    }

                } else {
                    // A failed request leaves the current list unchanged.
                    Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();

                }
            }
        });
        request.doGetEncrypt();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // A pull-down always reloads page 1 with the current keyword, discarding any pages loaded
        // so far.
        currentPageIndex = 1;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        params.put("search_name", searchKey);
        params.put("type", 0);

        final HttpRequest request = new HttpRequest(context,
                UrlUtil.senicList,
                params, WifiApplication.getInstance().getTime(), false, null);

        request.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject jsonObject = new JSONObject(request.DecodeResult2(object));

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                        dataList.clear();

                        // refreshFinish must run on both branches or the header stays in its
                        // refreshing state. A parse exception or a failed request finishes it
                        // with failure code 1.
                        if (jsonArray.length() == 0) {
                            // An empty first page marks the layout as having no data, which blocks
                            // further pull-up loading until a later load clears the flag.
                            pullToRefreshLayout.setNodata(true);
                            pullToRefreshLayout.refreshFinish(0);
                            scenicListAdapter.notifyDataSetChanged();

                        } else {
                            pullToRefreshLayout.setNodata(false);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = new JSONObject(jsonArray.get(i).toString());
                                Senic senic = new Senic(object1.getString("detailedAddress"), object1.getString("lat"), object1.getString("lon")
                                        , object1.getString("price"), object1.getString("senicId"), object1.getString("senicLogo"),
                                        object1.getString("senicName"), object1.getString("shortName"), object1.getInt("type"),
                                        object1.getString("summary"), object1.getString("distanceNear"), object1.getString("senicTypeText"));
                                dataList.add(senic);
                            }
                            scenicListAdapter.notifyDataSetChanged();
                            pullToRefreshLayout.refreshFinish(0);
                        }

                    } catch (Exception e) {
                        pullToRefreshLayout.refreshFinish(1);
                        e.printStackTrace();
                    }

                } else {
                    pullToRefreshLayout.refreshFinish(1);
                    Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();

                }
            }
        });
        request.doGetEncrypt();
    }

    /**
     * 加载数据
     */
    private void loadMoreData() {
        // The index advances before the request. For example, with pages 1 and 2 loaded, it
        // becomes 3 and page 3 is requested.
        currentPageIndex++;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lon", Float.valueOf(WifiApplication.getmCurrLocal_Lng()));
        params.put("lat", Float.valueOf(WifiApplication.getmCurrLocal_Lat()));
        params.put("pageSize", pageNum);
        params.put("pageNo", currentPageIndex);
        params.put("search_name", searchKey);
        params.put("type", 0);

        final HttpRequest request = new HttpRequest(context,
                UrlUtil.senicList,
                params, WifiApplication.getInstance().getTime(), false, null);

        request.setOnRequestResultListener(new HttpRequest.OnRequestResultListener() {

            @Override
            public void OnRequestResult(boolean success, String result) {
                if (success) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject jsonObject = new JSONObject(request.DecodeResult2(object));

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                        // An empty page means the end of the results. The list is kept, and only
                        // the no-data flag and the finish state change.
                        if (jsonArray.length() == 0) {
                            pullToRefreshLayout.setNodata(true);
                            pullToRefreshLayout.loadmoreFinish(0);
                            scenicListAdapter.notifyDataSetChanged();

                        } else {
                            pullToRefreshLayout.setNodata(false);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = new JSONObject(jsonArray.get(i).toString());
                                Senic senic = new Senic(object1.getString("detailedAddress"), object1.getString("lat"), object1.getString("lon")
                                        , object1.getString("price"), object1.getString("senicId"), object1.getString("senicLogo"),
                                        object1.getString("senicName"), object1.getString("shortName"), object1.getInt("type"),
                                        object1.getString("summary"), object1.getString("distanceNear"), object1.getString("senicTypeText"));
                                dataList.add(senic);
                            }
                            scenicListAdapter.notifyDataSetChanged();

                            // Scrolls to the first row of the new page. After page 3 arrives,
                            // positon is 2, so the target is 10 * 2 + 1 = 21, which sits just past
                            // the 20 rows loaded before.
                            int positon = currentPageIndex - 1;
                            if (positon < 0) {
                                positon = 0;
                            }
                            listView.smoothScrollToPosition(pageNum * positon + 1);
                            pullToRefreshLayout.loadmoreFinish(0);
                        }

                    } catch (Exception e) {
                        pullToRefreshLayout.loadmoreFinish(1);
                        // Undoes the increment so that the next pull-up requests the same page
                        // again. For example, a failed page 3 sets the index back to 2. The clamp
                        // keeps it at 1 or more.
                        currentPageIndex--;
                        if (currentPageIndex < 1) {
                            currentPageIndex = 1;
                        }
                        e.printStackTrace();
                    }

                } else {
                    // Same rollback as the parse-failure path, so both kinds of failure leave the
                    // index pointing at the last page that loaded successfully.
                    pullToRefreshLayout.loadmoreFinish(1);
                    currentPageIndex--;
                    if (currentPageIndex < 1) {
                        currentPageIndex = 1;
                    }
                    Toast.makeText(context, "请求服务器失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.doGetEncrypt();
    }


    //进行界面的初始化
    private void initViews() {
        // Each id must exist in popwindow_scenic_list, because the constructor uses these fields
        // right after this call.
        linearLayout_background = (LinearLayout) rootView.findViewById(R.id.linearLayout_background);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullToRefreshLayout);
        editText_searchKey = (EditText) rootView.findViewById(R.id.editText_searchKey);
        imageView_search = (ImageView) rootView.findViewById(R.id.imageView_search);
        imageView_clearSearchKey = (ImageView) rootView.findViewById(R.id.imageView_clearSearchKey);
        listView = (PullableListView) rootView.findViewById(R.id.listView);
    }

    public void showPopupWindow(View view) {
        // With MATCH_PARENT width and height, bottom gravity and zero offsets place the popup over
        // the whole window that holds the given view.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Handles messages from the adapter's row buttons on the main thread. Any code other than
     * NAVIGATION_ITEM_CLICK is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NAVIGATION_ITEM_CLICK:

                    //点击景点列表的“领航”按钮
                    int position = (Integer) msg.obj;
                    travelFragment.showSenic(dataList.get(position), true);
                    // The popup closes after the fragment receives the spot, so the user returns
                    // to the fragment showing the chosen destination.
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
