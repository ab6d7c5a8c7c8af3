/*
 * Keeps the locally cached lock-screen ads and hourly unlock reward templates in step with the
 * server, sends stored reward records up, and launches another app with encrypted data. Each
 * network method builds a parameter map, posts it through a fresh BaseNetworkAction with its
 * dialog off, and handles the reply in a BaseHandler callback. Ad and template replies replace
 * rows in CYWXDataBase. Reward records flow the other way: they are read from CYWXDataBase,
 * posted, and marked uploaded on success. The methods share no fields, and each opens its own
 * CYWXDataBase.
 */
package com.zennora.wifidemo.CommonTask;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.CommonTools.BaseHandler;
import com.zennora.wifidemo.CommonTools.BaseNetworkAction;
import com.zennora.wifidemo.CommonTools.CYWXDataBase;
import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.CommonTools.DownloadImageHandler;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.CYWXCash;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AppConfig;
import com.zennora.wifidemo.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * cywx task执行类
 *
 */
public class CYWXTask {

    // 下载锁屏广告
    public static void DownloadLockAd() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", 30);
        params.put("placeId", 1001);
        params.put("pageSize", 30);
        params.put("userId", WifiApplication.getInstance().getUserId_2());
        params.put("state", 3);
        params.put("lon", WifiApplication.getmCurrLocal_Lng());
        params.put("lat", WifiApplication.getmCurrLocal_Lat());
        CYWXDataBase dataBase = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
        // The three lists that getAdList returns for indexes 0, 1 and 2 go to the server under
        // untag, tagged and outdate, next to the user id and the current longitude and latitude.
        params.put("untag", dataBase.getAdList(0));
        params.put("tagged", dataBase.getAdList(1));
        params.put("outdate", dataBase.getAdList(2));
        // Declared final so that the image downloads started inside onSuccess can reuse the same
        // action.
        final BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = "DownloadLockAd";
        baseNetworkAction.isShowDialog = false;
        baseNetworkAction.commonPostRequest(params, UrlUtil.lockAd, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                JSONArray datas = jsonobject.getJSONArray("data");
                // If the reply has no data array, the method returns before touching the stored
                // ads.
                if (datas == null) {
                    return;
                }
                Log.e(AppConfig.TAG, "锁屏广告数据：" + datas.toString());
                CYWXDataBase cywxDataBase = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
                if (datas != null && datas.size() > 0) {
                    // The old ads are cleared only for a non-empty list, so an empty reply leaves
                    // the existing ads in place instead of wiping them.
                    cywxDataBase.clearOldAds();// 清除原有数据
                }
                for (Object object : datas) {
                    // 保存广告数据到数据库中
                    final JSONObject ad = (JSONObject) object;
                    cywxDataBase.insertAd(ad.getInteger("adId"), ad.getString("title"), ad.getDouble("userEarning"), ad.getString("adContent"), ad.getString("adType"),
                            ad.getString("targetUrl"), ad.getJSONArray("methodList"));
                    // 保存广告图片到本地
                    baseNetworkAction.downloadImages(ad.getString("adContent"), new DownloadImageHandler() {
                        @Override
                        protected void downloadSuccess(Bitmap bitmap) {
                            CYWXTools.SaveImage(ad.getString("adContent"), "", bitmap);
                        }

                        @Override
                        protected void downloadFail() {

                        }
                    });
                }
                // The close does not wait for the image downloads, whose callbacks only save files
                // and never touch the database.
                cywxDataBase.close();
            }

            @Override
            public void onFail(int failcode) {

            }
        });
    }

    // 下载解锁奖励模板
    public static void DownloadUnlockRewardHour() {
        Log.e("DownloadUnlockRewardHours", "DownloadUnlockRewardHours");
        BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
        baseNetworkAction.TAG = "DownloadUnlockRewardHour";
        baseNetworkAction.isShowDialog = false;
        HashMap<String, Object> params = new HashMap<>();
        params.put("catKey", "unlock_reward_hour");
        baseNetworkAction.commonPostRequest(params, UrlUtil.getCatKeyItem, new BaseHandler(null) {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                Log.e("DownloadUnlockRewardHours", jsonobject.toString());
                JSONArray datas = jsonobject.getJSONArray("data");
                CYWXDataBase cywxDataBase = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
                // The old template rows are deleted before the new array is inserted, so the table
                // holds only the latest server list.
                cywxDataBase.deleteHourRewardTemplate();
                cywxDataBase.insertHourRewardTemplate(datas);
                cywxDataBase.close();
            }

            @Override
            public void onFail(int failcode) {
                Log.e("DownloadUnlockRewardHours", "失败");
            }
        });
    }

    // 上传未上传的解锁奖励
    public static void unUploadHourReward() {
        Log.e("unUploadHourReward", "unUploadHourReward");
        final CYWXDataBase dataBase = new CYWXDataBase(WifiApplication.getInstance().getApplicationContext());
        Cursor cursor = dataBase.getUnUploadRewardRecord();
        final ArrayList<CYWXCash> cywxCashs = new ArrayList<CYWXCash>();
        // Column indexes follow the query's order: 0 is the time, 1 the amount, 2 the type and 3
        // the source. For an empty cursor the loop body never runs, the list stays empty, and no
        // request is sent.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final CYWXCash cash = new CYWXCash();
            cash.setCash(cursor.getInt(1));
            cash.setCashTime(cursor.getString(0));
            cash.setCashType(cursor.getInt(2));
            cash.setCashSource(cursor.getInt(3));
            cywxCashs.add(cash);
            cursor.moveToNext();
        }
        cursor.close();
        dataBase.close();
        Log.e("unUploadHourReward", "cywxCashs.size()=" + cywxCashs.size());
        if (cywxCashs.size() > 0) {
            BaseNetworkAction baseNetworkAction = new BaseNetworkAction();
            baseNetworkAction.TAG = "UploadUnlockReward";
            baseNetworkAction.isShowDialog = false;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId", WifiApplication.getInstance().getUserId_2());
            // The whole batch is sent in one request as a list of CYWXCash objects.
            params.put("list", cywxCashs);
            baseNetworkAction.commonPostRequest(params, UrlUtil.saveOfflineIncome, new BaseHandler(null) {
                @Override
                public void onSuccess(JSONObject jsonobject) {
                    Log.e("unUploadHourReward", jsonobject.toString());
                    // The records are marked uploaded only after the server answers with success.
                    // If the request fails, the rows stay as they were.
                    dataBase.updateHourRewardRecordUpload();
                }

                @Override
                public void onFail(int failcode) {
                    Log.e("unUploadHourReward", "失败");
                }
            });
        }
    }

    /**
     * 启动app
     *
     * @param context     上下文
     * @param packageName app包名
     * @param data        传输给app数据
     */
    public void openApp(Context context, String packageName, String data) {
        // The data is encoded with AESUtil under a fixed key string before it is handed to
        // startApp, so the launched app receives only the encoded text.
        String encriptData = AESUtil.encode(data, "AES_KEY_PLACEHOLDER");
        CYWXTools.startApp(context, packageName,encriptData);
    }
}
