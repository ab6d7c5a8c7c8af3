/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday, profession, city,
 * interests) and lets each row open an editor. Each onResume fetches the profile via getUserInfo.
 * Network callbacks post Messages to myHandler, which runs on the main thread and either fills the
 * views through handleUserData or shows a toast. Birthday is edited in place: a bottom popup with
 * year, month and day wheels builds a date string that saveBirthday posts. A success message then
 * triggers a fresh profile fetch. The other rows start separate activities, passing the current
 * values taken from userJsonObject.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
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
import com.zennora.wifidemo.dialog.DatePickerWheel.NumericWheelAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheel.OnWheelScrollListener;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;

/**
 * Relies on TitleActivity to call findViewId, initView, initData and setListener, and to provide
 * addView, setTitle, ivLeft and backgroundAlpha.
 */
public class BaseDocActivity extends TitleActivity {
    private static final String TAG = "BaseDocActivity";
    @BindView(R.id.base_doc_img)
    RoundedImageView baseDocImg;
    @BindView(R.id.base_doc_head_area)
    LinearLayout baseDocHeadArea;
    @BindView(R.id.base_doc_nickname_text)
    TextView baseDocNicknameText;
    @BindView(R.id.base_doc_nickname_area)
    LinearLayout baseDocNicknameArea;
    @BindView(R.id.base_doc_sex_text)
    TextView baseDocSexText;
    @BindView(R.id.base_doc_sex_area)
    LinearLayout baseDocSexArea;
    @BindView(R.id.base_doc_birthday_text)
    TextView baseDocBirthdayText;
    @BindView(R.id.base_doc_birthday_area)
    LinearLayout baseDocBirthdayArea;
    @BindView(R.id.base_doc_profession_text)
    TextView baseDocProfessionText;
    @BindView(R.id.base_doc_profession_area)
    LinearLayout baseDocProfessionArea;
    @BindView(R.id.base_doc_address_text)
    TextView baseDocAddressText;
    @BindView(R.id.base_doc_address_area)
    LinearLayout baseDocAddressArea;
    @BindView(R.id.base_doc_interest_text)
    TextView baseDocInterestText;
    @BindView(R.id.base_doc_interest_area)
    LinearLayout baseDocInterestArea;
    @BindView(R.id.linearLayout_accountManager)
    LinearLayout linearLayout_accountManager;

    private LayoutInflater inflater = null;
    private Context context = this;
    /**
     * Starts as an empty object so taps before the first profile load read null values instead of
     * hitting a null object.
     */
    private JSONObject userJsonObject = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

    @Override
    protected void findViewId() {
        context = this;
        // The profile layout is inflated into the title screen's content area before binding,
        // because binding needs these ids to exist in the view tree.
        addView(View.inflate(this, R.layout.activity_user_doc, null));

        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
        setTitle("基本信息");
        ivLeft.setVisibility(View.VISIBLE);
        // The inflater is kept for getDataPick, which inflates the date-picker layout each time
        // the birthday row is tapped.
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the image cache before the fetch lets a newly uploaded avatar show when
        // returning from the upload screen.
        WifiApplication.getInstance().removeImageCache();
        // onResume runs on first show and on every return from an editor screen, so the profile is
        // reloaded each time.
        getUserInfo(WifiApplication.getInstance().getUserId_2());
    }

    @Override
    protected void setListener() {

    }

    /**
     * Shows the given view as a full-width popup anchored at the bottom of the screen and dims the
     * window behind it to 0.4 alpha.
     */
    private void showPopwindow(View view) {

        //创建并显示popWindow
        menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key input such as the back key.
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuWindow = null;
            }
        });
        backgroundAlpha((float) 0.4);
        menuWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * Holds the popup currently shown; the picker's set and cancel buttons dismiss it through this
     * field.
     */
    PopupWindow menuWindow;

    /**
     * The three wheels are fields so the button handler and scrollListener can read their current
     * positions after getDataPick returns.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;

    /**
     * 得到日期选择视图
     *
     * @return
     */
    private View getDataPick() {
        // The wheels open on today's date. The year range ends at the current year.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);

        View view = inflater.inflate(R.layout.datapick, null);

        year = (WheelView) view.findViewById(R.id.year);
        // The year wheel's index is years since 1900. For example, 2024 sits at index 124.
        year.setAdapter(new NumericWheelAdapter(1900, curYear));
        year.setLabel("年");
        year.setCyclic(true);
        year.setVisibleItems(5);
        year.addScrollingListener(scrollListener);


        month = (WheelView) view.findViewById(R.id.month);
        month.setAdapter(new NumericWheelAdapter(1, 12));
        month.setLabel("月");
        month.setCyclic(true);
        month.setVisibleItems(5);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.day);
        // Day choices depend on year and month, so the initial list is built for today's year and
        // month.
        day.setAdapter(TimeUtil.initDay(curYear, curMonth));
        day.setLabel("日");
        day.setVisibleItems(5);
        day.setCyclic(true);


        // Wheel indexes are zero-based. Today's month and day are converted by subtracting the
        // range start, for example March becomes index 2 and the 5th becomes index 4.
        year.setCurrentItem(curYear - 1900);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);

        Button bt = (Button) view.findViewById(R.id.set);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The indexes are converted back and joined without zero padding. For example,
                // year index 90, month index 2 and day index 4 give "1990-3-5".
                String strBirthday = year.getCurrentItem() + 1900 + "-" + (month.getCurrentItem() + 1) + "-" + (day.getCurrentItem() + 1);
                // The popup is dismissed before the request starts, so the progress dialog shown
                // by saveBirthday is not covered by it.
                menuWindow.dismiss();
                saveBirthday(strBirthday);

            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuWindow.dismiss();

            }
        });


        return view;
    }

    /**
     * Only the year and month wheels have this listener, because only those two change how many
     * days are valid.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {

        }


        // When a scroll stops, the day wheel's adapter is rebuilt for the selected year and month.
        // For example, choosing month index 1 rebuilds the day list for February of the selected
        // year.
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem() + 1900;//年
            int n_month = month.getCurrentItem() + 1;//月
            day.setAdapter(TimeUtil.initDay(n_year, n_month));

        }
    };

    /**
     * * 修改用户生日
     *
     * @param strBirthday
     */
    private void saveBirthday(String strBirthday) {
        // Sends only the user id and the new birthday to the update endpoint.
        HashMap<String, Object> map = new HashMap();
        map.put("userId", WifiApplication.getInstance().getUserId_2());
        map.put("birthday", strBirthday);

        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        // The callback is not on the main thread's handler, so it posts message 13 on success or
        // 11 with the state code on failure, and myHandler does the UI work.
        baseNetworkAction.commonPostRequestWithUserInfo(map, UrlUtil.updateUserInfo, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject resultJson) {
                Message message = new Message();
                message.obj = resultJson;
                message.what = 13;
                myHandler.sendMessage(message);

            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = String.valueOf(state);
                myHandler.sendMessage(message);
            }
        });
    }

    /**
     * All network results end here on the main thread. Codes: 10 is a profile response, 11 and 12
     * carry a text to toast, and 13 means the birthday was saved.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any pending progress dialog is removed first, whichever result arrives.
            DialogUtil.removeDialog(BaseDocActivity.this);
            switch (msg.what) {
                case 10:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A state of 0 means the response carries a userAccount object. Known error
                    // states get specific toasts, and anything else gets a generic one.
                    Integer state = jsonObject.getInteger("state");
                    String errorStr;
                    switch (state) {
                        case 0:
                            handleUserData(jsonObject.getJSONObject("userAccount"));
                            break;
                        case 11002:
                            errorStr = "用户不存在！";
                            ToastUtil.showToast(context, errorStr);
                            break;
                        case 11008:
                            errorStr = "参数传递错误！";
                            ToastUtil.showToast(context, errorStr);
                            break;
                        default:
                            errorStr = "未知错误！";
                            ToastUtil.showToast(context, errorStr);
                            break;
                    }
                    break;
                case 11:
                    ToastUtil.showToast(BaseDocActivity.this, (String) msg.obj);
                    break;
                case 12:
                    ToastUtil.showToast(BaseDocActivity.this, (String) msg.obj);
                    break;
                case 13:
                    ToastUtil.showToast(context, "生日设置成功");
                    // After a successful birthday save the profile is fetched again, so the shown
                    // birthday comes from the server rather than the local string.
                    getUserInfo(WifiApplication.getInstance().getUserId_2());
                    break;
                default:
                    // Other codes are assumed to carry a String in obj, which is toasted as is.
                    ToastUtil.showToast(BaseDocActivity.this, (String) msg.obj);
                    break;
            }
        }
    };

    //更新用户个人信息
    private void updateUserInfo(String userid, String nickname, String birthday, String careerId, String sexId, String cityId, String interest) {
        // Sends all editable profile fields in one signed, encrypted POST. The JSON is
        // AES-encrypted with a seed derived from a timestamp and the JSON length. It is signed
        // with an MD5 of the timestamp and the ciphertext, then URL-encoded.
        RequestParams params = new RequestParams();
        //加密data,key一定要在加密后赋值
        HashMap<String, Object> datmp = new HashMap();
        datmp.put("userId", userid);
        datmp.put("nickName", nickname);
        datmp.put("birthday", birthday);
        datmp.put("careerId", careerId);
        datmp.put("sexId", sexId);
        datmp.put("cityId", cityId);
        datmp.put("interest", interest);
        // The JSON map is wrapped under a userInfo key before encryption, so the length used below
        // includes the wrapper.
        String jsonStr = "{userInfo:" + JsonUtil.getJson(datmp) + "}";
        AbLogUtil.d(TAG, "================" + jsonStr);
        // The timestamp is the current time in milliseconds plus the value from
        // WifiApplication.getTime() parsed as a long.
        Long time = TimeUtil.getCurrentTimeMillis() + Long.parseLong(WifiApplication.getInstance().getTime());
        //数据加密
        String keySeed = String.valueOf(time + jsonStr.length());
        String data = AESUtil.encode(jsonStr, keySeed);

        // The signature covers the raw ciphertext. URL encoding happens afterwards, so the key is
        // computed on the unencoded data.
        String key = MD5Util.MD5(time + data);
        try {
            // If UTF-8 is reported unsupported, data is sent still un-encoded.
            data = URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("data", data);
        params.put("time", String.valueOf(time));
        params.put("key", key);
        // The plaintext length is sent as dl so the receiver can rebuild the same seed from time
        // plus dl.
        params.put("dl", String.valueOf(jsonStr.length()));
        //发送请求
        HttpClientUtils.post(UrlUtil.updateUserInfo, params, new ResponseHandlerInterface() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(BaseDocActivity.this, 0, "数据加载中...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.removeDialog(BaseDocActivity.this);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                AbLogUtil.d(TAG, "服务器端返回结果为：" + content);

                // The response envelope carries its own time and dl, and the decryption seed is
                // rebuilt from them the same way as the request seed.
                ResultBean result = JSON.parseObject(content, ResultBean.class);

                long time = result.getTime();
                int dl = result.getDl();
                //解密data
                String keySeed = String.valueOf(time + dl);
                Message msg = new Message();
                int state = result.getState();
                switch (state) {
                    case 0:
                        //解密data
                        String data = result.getData();
                        // Only a state of 0 carries encrypted data. The decrypted text is JSON
                        // whose data field holds the result.
                        data = AESUtil.decode(data, keySeed);
                        //解码的data再转JSONObject，得到data内容
                        JSONObject jsonObject = JSONObject.parseObject(data);
                        String resultJson = jsonObject.getString("data");
                        AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
                        // 解析
                        myHandler.sendEmptyMessage(10);
                        break;
                    // Error states map to toast texts; 11008 uses code 12 while the others use 11,
                    // and both codes toast obj in the handler.
                    case 11002:
                        msg.what = 11;
                        msg.obj = "用户不存在！";
                        myHandler.sendMessage(msg);
                        break;
                    case 11003:
                        msg.what = 11;
                        msg.obj = "密码错误！";
                        myHandler.sendMessage(msg);
                        break;
                    case 11008:
                        msg.what = 12;
                        msg.obj = "参数传递错误！";
                        myHandler.sendMessage(msg);
                        break;
                    default:
                        msg.what = 11;
                        msg.obj = "异常错误！";
                        myHandler.sendMessage(msg);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The dialog is also removed here, and the failure content is posted for the
                // handler to toast.
                super.onFailure(error, content);
                DialogUtil.removeDialog(BaseDocActivity.this);
                Message msg = new Message();
                msg.what = 11;
                msg.obj = content;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 查询用户信息
     *
     * @param userId
     */
    private void getUserInfo(String userId) {
        // Posts the user id to the profile endpoint. The result is delivered to myHandler as code
        // 10, or as code 11 with the state code on failure.
        HashMap<String, Object> map = new HashMap();
        map.put("userId", userId);
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = TAG;
        baseNetworkAction.isShowDialog = true;
        baseNetworkAction.commonPostRequest(map, UrlUtil.userInfo, new BaseHandler(context) {
            @Override
            public void onSuccess(JSONObject resultJson) {
                Message message = new Message();
                message.obj = resultJson;
                message.what = 10;
                myHandler.sendMessage(message);

            }

            @Override
            public void onFail(int state) {
                Message message = new Message();
                message.what = 11;
                message.obj = String.valueOf(state);
                myHandler.sendMessage(message);
            }

        });

    }

    /**
     * Keeps the profile object so onClick can pass current values to the editor screens, then
     * fills each row from it.
     */
    private void handleUserData(JSONObject jsonObject) {
        //本地保存用户信息
        userJsonObject = jsonObject;
        WifiApplication.getInstance().display(userJsonObject.getString("headUrl"), baseDocImg);
        baseDocNicknameText.setText(userJsonObject.getString("nickName"));
        // Sex 0 is shown as male and any other value as female.
        baseDocSexText.setText(userJsonObject.getInteger("sex") == 0 ? "男" : "女");

        String birthday = "";
        // The server birthday is a full timestamp reduced to its date. For example, "1990-03-05
        // 00:00:00" becomes "1990-03-05". A missing or unparsable value leaves the row empty.
        if (userJsonObject.getString("birthday") != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(userJsonObject.getString("birthday"));
                SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");
                birthday = newSdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        baseDocBirthdayText.setText(birthday);
        //职业
        baseDocProfessionText.setText(userJsonObject.getString("careerText"));
        //地址
        baseDocAddressText.setText(userJsonObject.getString("cityName"));
        //兴趣
        baseDocInterestText.setText(interestText(userJsonObject.getJSONArray("interestList")));
        // The nickname is also pushed to the application object so other screens can read it.
        WifiApplication.getInstance().setUserAccount(userJsonObject.getString("nickName"));
    }

    /**
     * 获取用户兴趣文本
     *
     * @param interestJsonArray
     * @return
     */
    private String interestText(JSONArray interestJsonArray) {
        // Joins each interest's describe field with the Chinese enumeration comma. A null or empty
        // array gives an empty string.
        String interest = "";
        if (interestJsonArray != null && interestJsonArray.size() > 0) {
            for (int i = 0; i < interestJsonArray.size(); i++) {
                interest += interestJsonArray.getJSONObject(i).getString("describe") + "、";
            }
            // Every item appends a trailing separator, so the last character is cut off. For
            // example, "Music、Travel、" becomes "Music、Travel".
            interest = interest.substring(0, interest.length() - 1);
        }
        return interest;
    }

    /**
     * Reused for every row's navigation intent; each tap overwrites it, so it holds no state
     * between taps.
     */
    private Intent mIntent;
    private Bundle mBundle;

    @OnClick({R.id.base_doc_head_area, R.id.base_doc_nickname_area, R.id.base_doc_sex_area, R.id.base_doc_birthday_area, R.id.base_doc_profession_area, R.id.base_doc_address_area, R.id.base_doc_interest_area, R.id.linearLayout_accountManager})
    public void onClick(View view) {
        // Routes by view id, because all eight rows share this one handler through the binder.
        switch (view.getId()) {
            case R.id.base_doc_head_area:
                mIntent = new Intent(this, UploadHeadImageActivity.class);
                mBundle = new Bundle();
                // Each editor receives the current value from the last loaded profile, or null if
                // none has loaded yet.
                mBundle.putString("url", userJsonObject.getString("headUrl"));
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.linearLayout_accountManager:
                Intent intent = new Intent(this, BankManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.base_doc_nickname_area:
                mIntent = new Intent(this, NickNameActivity.class);
                mBundle = new Bundle();
                mBundle.putString("nickName", userJsonObject.getString("nickName"));
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.base_doc_sex_area:
                mIntent = new Intent(this, SexActivity.class);
                mBundle = new Bundle();
                // Sex is passed as a string even though handleUserData reads it as an integer.
                mBundle.putString("sex", userJsonObject.getString("sex"));
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            case R.id.base_doc_birthday_area:
                // Birthday is the only field edited on this screen, through a freshly built picker
                // popup.
                showPopwindow(getDataPick());
                break;
            case R.id.base_doc_profession_area:
                mIntent = new Intent(this, OfficeSelectActivity.class);
                startActivity(mIntent);
                break;
            case R.id.base_doc_address_area:
                mIntent = new Intent(this, AddressSelectActivity.class);
                startActivity(mIntent);
                break;
            case R.id.base_doc_interest_area:
                mIntent = new Intent(this, InterestsActivity.class);
                mBundle = new Bundle();
                JSONArray interestList = userJsonObject.getJSONArray("interestList");
                // Interests are passed as a JSON string, with an empty array when the profile has
                // none, so the receiver always gets valid JSON.
                mBundle.putString("interests", (interestList != null ? interestList : new JSONArray()).toJSONString());
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }
}
