/*
 * Keeps the app's ad and reward data in a SQLite database named CYWX.db, which SQLiteAssetHelper
 * opens from the app's bundled assets. It holds five tables: ads, each ad's settlement methods,
 * per-day show counts, an hourly reward template and cash records. insertAd writes an ad row and
 * then its method rows. getShowAdList and getAdList read ads and attach their methods through
 * getMethods, and they read today's show count through getAdTimes, which creates a zero row when
 * none exists. Reward records start with a caller-supplied flag, and updateHourRewardRecordUpload
 * changes every flag 0 to 1. clearOldAds deletes the dependent rows before the ads they refer to.
 */
package com.zennora.wifidemo.CommonTools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.zennora.wifidemo.model.AdInfo;
import com.zennora.wifidemo.model.MethodInfo;
import com.zennora.wifidemo.util.DateUtil;
import com.zennora.wifidemo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
广告数据结构：
1.广告列表：
  ad_id      ad_name    ad_cash  ad_pic_url   ad_type    target_url    insert_time    is_tag   is_outdate
  广告id      广告名称      广告收益    广告图片url   广告类型     点击跳转url   插入时间       领取状态   过期状态
 2.广告结算方式：
  method_id    ad_id   publish_type  user_action user_profit  sign_profit
 结算方式id   广告id    发布类型         用户动作     用户收益       签到奖励

  sign_day    keep_time   download_profit click_type
  签到天数      使用时间       下载奖励       点击类型
 3.每个广告展示次数：
  ad_id    ad_time     cur_times
  广告id    日期       当前次数
 */
public class CYWXDataBase  extends SQLiteAssetHelper {
    /**
     * Daily show limit used by getShowAdList, which uses a strict greater-than: a count of 10 is
     * still shown, while 11 tags the ad 1 and drops it from the result.
     */
    private static final int AD_SHOW_STRATEGY = 10;
    private static final String TAG = "CYWXDataBase";
    /**
     * SQLiteAssetHelper looks for a prepackaged database under this name.
     */
    private static final String DATABASE_NAME = "CYWX.db";
    private static final int DATABASE_VERSION = 1;

     /*
    表名：CWYX_HOUR_REWARD         时段奖励模板
     */
    //表名
    public static final String CYWX_HOUR_REWARD_TEMPLATE = "CWYX_HOUR_REWARD";
    //字段
    public static final String HOUR_REWARD_HOUR = "hour";
    /**
     * Reward amount stored per hour key; getHourValue reads it back as an int.
     */
    public static final String HOUR_REWARD_CASH = "cash";
    /*
    表名：CYWX_CASH         奖励记录
     */
    //表名
    public static final String CYWX_CASH = "CYWX_CASH";
    //字段
    public static final String CASH_TIME = "cash_time";
    /**
     * Amount column, written from the cash argument of addHourRewardRecord.
     */
    public static final String CASH = "cash";
    /**
     * Always set to 1 by addHourRewardRecord.
     */
    public static final String CASH_TYPE = "cash_type";
    /**
     * Always set to 13 by addHourRewardRecord.
     */
    public static final String CASH_SOURCE = "cash_source";
    /**
     * Upload flag: getUnUploadRewardRecord selects rows where it is 0, and
     * updateHourRewardRecordUpload sets those rows to 1.
     */
    public static final String CASH_FLAG = "cash_flag";
    /*
    表名：CYWX_AD_LIST         广告列表
     */
    //表名
    public static final String CYWX_AD_LIST = "CYWX_AD_LIST";
    //字段
    public static final String AD_ID = "ad_id";
    public static final String AD_NAME = "ad_name";
    public static final String AD_CASH = "ad_cash";
    public static final String AD_PIC_URL = "ad_pic_url";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_INSERT_TIME = "insert_time";
    /**
     * Rows start at 0 in insertAd. updateAdTag never overwrites a 2, and getActiveAdList excludes
     * rows with 2. getShowAdList sets it to 1 for ads past the daily limit.
     */
    public static final String AD_IS_TAG = "is_tag";
    /**
     * Written as 0 on insert and as 1 by updateAdOutdate; getActiveAdList only returns ads where
     * it is 0.
     */
    public static final String AD_IS_OUTDATE = "is_outdate";
    /*
    表名：CYWX_AD_SHOW_TIMES         广告展示次数
     */
    //表名
    public static final String CYWX_AD_SHOW_TIMES = "CYWX_AD_SHOW_TIMES";
    //字段
    //广告显示日期
    public static final String AD_TIME = "ad_time";
    //广告当天显示次数
    public static final String CUR_TIMES = "cur_times";
    /*
     * 展示广告列表最多返回的广告数量
     */
    public static final int LOCK_SHOW_MAX_NUM = 18;

    /*
    表名：CYWX_AD_METHOD         广告结算方式
     */
    //表名
    public static final String AD_METHOD = "CYWX_AD_METHOD";
    //字段
    public static final String METHOD_ID = "method_id";
    public static final String PUBLISH_TYPE = "publish_type";
    public static final String USER_ACTION = "user_action";
    public static final String USER_PROFIT = "user_profit";
    public static final String SIGN_PROFIT = "sign_profit";
    public static final String SIGN_DAY = "sign_day";
    public static final String KEEP_TIME = "keep_time";
    public static final String DOWNLOAD_PROFIT = "download_profit";
    public static final String CLICK_TYPE = "click_type";

    /**
     * Selected by getActiveAdList but not by getAdList(), so only ads from getShowAdList carry a
     * target URL.
     */
    public static final String TARGET_URL = "target_url";

    /**
     * Passing null as the cursor factory gives the default cursors; version 1 is the database
     * version handed to the asset helper.
     */
    public CYWXDataBase (Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     *#################################################AD_LIST#######################################
     * 从广告列表中获取
     */
    public Cursor getAdList() {

        // The cursor is returned open and positioned on the first row, so the caller must close
        // it; getAdList(int) does this.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = { AD_ID, AD_NAME, AD_CASH, AD_PIC_URL, AD_TYPE, AD_IS_TAG,AD_IS_OUTDATE };
        String sqlTables = CYWX_AD_LIST;

        qb.setTables(sqlTables);
        Cursor c = qb.query(db, sqlSelect, null, null,
                null, null, null);

        c.moveToFirst();
        return c;
    }

    /*
     * 插入广告列表
     */
    public long insertAd(Integer ad_id, String ad_name, Double ad_cash, String ad_pic_url, String ad_type,String target_url,JSONArray method_json) {

        SQLiteDatabase db = getWritableDatabase();

         // Overwritten by the insert below, so this starting value is never returned.
         long result = 1;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.AD_ID, ad_id);
        cv.put(CYWXDataBase.AD_NAME, ad_name);
        cv.put(CYWXDataBase.AD_CASH, ad_cash);
        cv.put(CYWXDataBase.AD_PIC_URL, ad_pic_url);
        cv.put(CYWXDataBase.AD_TYPE, ad_type);
        // The timestamp pattern must match the one updateAdsOutdate uses to parse insert_time back
        // into a Date.
        cv.put(CYWXDataBase.AD_INSERT_TIME, DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        cv.put(CYWXDataBase.AD_IS_TAG, 0);
        cv.put(CYWXDataBase.AD_IS_OUTDATE, 0);
        cv.put(CYWXDataBase.TARGET_URL, target_url);

        /* insert row */
        result = db.insert(CYWXDataBase.CYWX_AD_LIST, null, cv);


        // Method rows are written only after the ad row succeeds. The return is then forced to 1
        // instead of the row id (row 57 still returns 1), while a failed insert returns -1 and
        // writes no methods.
        if(result != -1){
            Log.d(TAG, "insert into CYWX_AD_LIST values :"+ad_id+','+ad_name+','+ad_cash+','+ad_pic_url+','+ad_type+cv.get(CYWXDataBase.AD_INSERT_TIME)+",0,0");
            insertAdMethod(ad_id,method_json);
            result = 1;
        }
        return result;
    }

    /*
     * 插入结算方式列表
     */
    private void insertAdMethod(Integer ad_id, JSONArray method_json) {
        SQLiteDatabase db = getWritableDatabase();

        // Each JSON element becomes one CYWX_AD_METHOD row keyed by the same ad_id, so an empty
        // array adds none.
        for (int n = 0; n < method_json.size(); n++) {
            JSONObject template_part = method_json.getJSONObject(n);
            ContentValues cv = new ContentValues();
            cv.put(CYWXDataBase.METHOD_ID, template_part.getInteger("methodId"));
            cv.put(CYWXDataBase.AD_ID, ad_id);
            cv.put(CYWXDataBase.PUBLISH_TYPE, template_part.getInteger("publishType"));
            cv.put(CYWXDataBase.USER_ACTION, template_part.getInteger("userAction"));
            cv.put(CYWXDataBase.SIGN_PROFIT, template_part.getInteger("signProfit"));
            cv.put(CYWXDataBase.SIGN_DAY, template_part.getInteger("signDay"));
            // The only method field read as a float; all the others go through getInteger.
            cv.put(CYWXDataBase.USER_PROFIT, template_part.getFloat("userProfit"));
            cv.put(CYWXDataBase.KEEP_TIME, template_part.getInteger("keepTime"));
            cv.put(CYWXDataBase.DOWNLOAD_PROFIT, template_part.getInteger("downloadProfit"));
            cv.put(CYWXDataBase.CLICK_TYPE, template_part.getInteger("clickType"));
            // A failed insert (-1) only skips the log line; the loop carries on with the next
            // element.
            long reCode = db.insert(CYWXDataBase.AD_METHOD, null, cv);
             if(reCode != -1){
                    Log.d(TAG, "insert into AD_METHOD values :"+template_part.getInteger("methodId")+','+ad_id+','+template_part.getInteger("publishType")+','+template_part.getInteger("userAction")
                            +','+template_part.getInteger("signProfit")+','+template_part.getInteger("signDay")+','+template_part.getInteger("userProfit")+
                            ','+template_part.getInteger("keepTime")+','+template_part.getInteger("downloadProfit"));
            }
        }

    }

    /*
     * 设置一条广告的领取状态（状态为2的广告不修改）
     */
    public int updateAdTag(Integer ad_id,Integer tag) {

        SQLiteDatabase db = getWritableDatabase();

        int result;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.AD_IS_TAG, tag);

        /* update database row */
        String[] args = {String.valueOf(ad_id)};
        // The extra is_tag != 2 condition returns 0 rows changed when the ad is already tagged 2
        // or does not exist; otherwise it returns 1 per matching ad_id row.
        result = db.update(CYWXDataBase.CYWX_AD_LIST, cv, CYWXDataBase.AD_ID + "=? and is_tag != 2 ", args);

        db.close();
        return result;
    }

    /*
     * 将一条广告的状态设置为过时
     */
    public int updateAdOutdate(Integer ad_id) {

        SQLiteDatabase db = getWritableDatabase();

        int result;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.AD_IS_OUTDATE, 1);

        /* update database row */
        String[] args = {String.valueOf(ad_id)};
        // There is no tag condition here, so outdated status is set whatever is_tag holds.
        result = db.update(CYWXDataBase.CYWX_AD_LIST, cv, CYWXDataBase.AD_ID + "=?", args);

        return result;
    }
    /*
* 将所有过期的广告标记为过期
* */
    public void updateAdsOutdate() {
        // Scans every ad and calls updateAdOutdate for each one where DateUtil.isPassOneHour(now,
        // insertDate) returns true.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = { AD_ID, AD_INSERT_TIME };
        String sqlTables = CYWX_AD_LIST;

        qb.setTables(sqlTables);
        Cursor cursor = qb.query(db, sqlSelect, null, null, null,
                null, null);

        Date insertDate ;
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 1 is insert_time. It is parsed with the same pattern insertAd used to
                // write it.
                insertDate = DateUtil.stringToDate(cursor.getString(1),"yyyy-MM-dd HH:mm:ss");
                if(DateUtil.isPassOneHour(new Date(),insertDate)){
                    updateAdOutdate(cursor.getInt(0));
                }
                cursor.moveToNext();
            }
        }
    }
    /*
     * 删除所有广告
     */
    public void deleteAds() {
        SQLiteDatabase db = getWritableDatabase();
        // Only the ad list is cleared; CYWX_AD_METHOD and CYWX_AD_SHOW_TIMES keep their rows.
        db.delete(CYWXDataBase.CYWX_AD_LIST, null, null);
        db.close();
    }

    /*
     *#################################################AD_METHOD#######################################
     * 从结算方式表中获取方式列表
     */
    private Cursor getMethods(int ad_id) {

        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Callers read these columns by index 0 to 9, so changing the order changes which
        // MethodInfo setter gets which value.
        String[] sqlSelect = { METHOD_ID, AD_ID, PUBLISH_TYPE, USER_ACTION, USER_PROFIT, SIGN_PROFIT,
                SIGN_DAY,KEEP_TIME,DOWNLOAD_PROFIT,CLICK_TYPE };
        String sqlTables = AD_METHOD;

        qb.setTables(sqlTables);
        String[] args = new String[]{String.valueOf(ad_id)};
        Cursor c = qb.query(db, sqlSelect, " ad_id = ? ", args,
                null, null, null);

        c.moveToFirst();
        return c;
    }
    /*
     *#################################################AD_TIMES#######################################
     * 插入一条当天广告展示次数记录
     */
    private long insertAdTimes(int ad_id) {
        SQLiteDatabase db = getWritableDatabase();
        long result = 1;
        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.AD_ID, ad_id);
        // Rows are keyed by ad and by TimeUtil.getDateYMDStr(), so each new day starts a fresh
        // count instead of reusing yesterday's row.
        cv.put(CYWXDataBase.AD_TIME, TimeUtil.getDateYMDStr());
        //刚插入的广告展示次数为0
        cv.put(CYWXDataBase.CUR_TIMES,0);


        // Multiplying by 1 leaves insert's result unchanged, so the method returns the new row id
        // or -1.
        result *= db.insert(CYWXDataBase.CYWX_AD_SHOW_TIMES, null, cv);
        db.close();
        return result;
    }

    /*
     * 获取广告当天展示次数，没有记录时新增一条
     */
    public int getAdTimes(int ad_id) {
        // Lookups also have a side effect: when no row exists for today, getAdTimes inserts one
        // with 0 and returns 0. Later updates therefore always find a row.
        SQLiteDatabase db = getReadableDatabase();
        int curAdTimes = 0;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {AD_ID, AD_TIME, CUR_TIMES };
        String sqlTables = CYWX_AD_SHOW_TIMES;
        String[] args = new String[]{String.valueOf(ad_id), TimeUtil.getDateYMDStr()};

        qb.setTables(sqlTables);
        Cursor cursor = qb.query(db, sqlSelect, AD_ID +"=? and "+ CYWXDataBase.AD_TIME +"=?", args,
                null, null, null);
        if (cursor.moveToFirst()) {
            // Column 2 is cur_times in the select order above.
            curAdTimes = cursor.getInt(2);
            //关闭游标
            cursor.close();
        } else {
            cursor.close();
            insertAdTimes(ad_id);
        }
        return curAdTimes;
    }

    /*
     * 将某个广告今天的广告展示次数加1
     * 如果不存在，则插入一条数据，显示次数为1
     */
    public long updateAdTimes(int ad_id) {

        //已展示次数
        int count = getAdTimes(ad_id);
        SQLiteDatabase db = getWritableDatabase();
        long result = 1;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.CUR_TIMES, count+1);

        /* update database row */
        String[] args = {String.valueOf(ad_id), TimeUtil.getDateYMDStr()};
        // Returns the number of rows updated, which is 1 after getAdTimes has ensured the row
        // exists.
        result *= db.update(CYWXDataBase.CYWX_AD_SHOW_TIMES, cv, CYWXDataBase.AD_ID +"=? and "+ CYWXDataBase.AD_TIME +"=?", args);
        db.close();
        return result;


    }

    /*
     * 从广告列表中拿出最多30条未领取且未过期的广告
     */
    private Cursor getActiveAdList() {

        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = { AD_ID, AD_NAME, AD_CASH,AD_PIC_URL,AD_TYPE ,TARGET_URL};
        String sqlTables = CYWX_AD_LIST;

        qb.setTables(sqlTables);
        // Binds is_tag != 2 and is_outdate = 0, so ads already tagged 1 still come back here.
        String[] args = {String.valueOf(2),String.valueOf(0)};
        // The trailing "30" is the SQL LIMIT, capping candidates before the daily-limit filter and
        // the later cap of 18.
        Cursor c = qb.query(db, sqlSelect, "is_tag!=? and is_outdate=?", args,
                null, null, null,"30");


        c.moveToFirst();
        return c;
    }
    /*
 * 获取显示的广告
     * 从广告列表中，
     *
 */
    public List<AdInfo> getShowAdList() {

        List<AdInfo> result = new ArrayList<>();
         /*
          compute every ad's all methods
          */
        Cursor cur = getActiveAdList();
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            int ad_id = cur.getInt(0);
            // This only reads the count and never increments it, though it creates today's zero
            // row for ads without one.
            if(getAdTimes(ad_id) > AD_SHOW_STRATEGY){
                Log.d("cpm ad", "ad_id:"+ad_id );
                // Because tag-1 ads stay in the active list, an ad over the limit is re-tagged 1
                // on every call.
                updateAdTag(cur.getInt(0),1);//超出当天广告展示总数，设置广告状态为展示领取
            }else {
                AdInfo methodInfo = new AdInfo();

                methodInfo.setAdId( cur.getString(0));
                methodInfo.setTitle( cur.getString(1));
                // ad_cash is read as an int, so a stored 2.5 becomes the string "2".
                methodInfo.setUserEarning(String.valueOf(cur.getInt(2)));
                methodInfo.setAdContent( cur.getString(3));
                methodInfo.setAdType( cur.getString(4));
                methodInfo.setTargetUrl( cur.getString(5));
                /*

                //add method info
                 */
                {
                    // One query per ad; its cursor is closed after the rows are copied into
                    // MethodInfo objects.
                    Cursor method_cur = getMethods(cur.getInt(0));
                    ArrayList<MethodInfo> methodList = new ArrayList<>();
                    method_cur.moveToFirst();
                    while (!method_cur.isAfterLast()) {
                        MethodInfo tmpInfo = new MethodInfo();
                        tmpInfo.setMethodId( method_cur.getString(0));
                        tmpInfo.setAdId( method_cur.getString(1));
                        tmpInfo.setPublishType( method_cur.getString(2));
                        tmpInfo.setUserAction( method_cur.getString(3));
                        tmpInfo.setUserProfit ( method_cur.getString(4));
                        tmpInfo.setSignProfit ( method_cur.getString(5));
                        tmpInfo.setSignDay( method_cur.getString(6));
                        tmpInfo.setKeepTime ( method_cur.getString(7));
                        tmpInfo.setDownloadProfit ( method_cur.getString(8));
                        tmpInfo.setClickType ( method_cur.getString(9));

                        methodList.add(tmpInfo);
                        method_cur.moveToNext();
                    }
                    methodInfo.setMethodList(methodList);
                    method_cur.close();
                }

                result.add(methodInfo);
            }
            cur.moveToNext();
        }
        cur.close();
        // When no ad qualifies, a single placeholder with no ad id, earning "0" and empty content
        // is returned, so callers always get at least one element.
        if (result.size() == 0) {
            AdInfo methodInfo = new AdInfo();
            methodInfo.setTitle( "默认广告" );
            methodInfo.setUserEarning("0");
            methodInfo.setAdContent("");
            result.add(methodInfo);

        }else{
            //乱序
            Collections.shuffle(result);
            // Shuffling comes before the cap, so with 30 candidates a random 18 are kept; subList
            // returns a view of the shuffled list.
            if(result.size() > CYWXDataBase.LOCK_SHOW_MAX_NUM){
                result = result.subList(0,CYWXDataBase.LOCK_SHOW_MAX_NUM);
            }
        }
        return result;
    }

    /*
     * 从广告列表中获取广告列表
     */
    public List<AdInfo> getAdList(int type) {
        // Reads every ad regardless of status and filters by type in Java after the methods have
        // been attached.
        Cursor cur = getAdList();

        List<AdInfo> result = new ArrayList<>();
         /*
          compute every ad's all methods
          */
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            AdInfo methodInfo = new AdInfo();

            methodInfo.setAdId( cur.getString(0));
            methodInfo.setTitle( cur.getString(1));
            methodInfo.setUserEarning(String.valueOf(cur.getInt(2)));
            methodInfo.setAdContent( cur.getString(3));
            methodInfo.setAdType( cur.getString(4));
            methodInfo.setIsTag( cur.getString(5));
            methodInfo.setIsOutdate( cur.getString(6));
            /*

            //add method info
             */
            {
                Cursor method_cur = getMethods(cur.getInt(0));
                ArrayList<MethodInfo> methodList = new ArrayList<>();
                method_cur.moveToFirst();
                while (!method_cur.isAfterLast()) {
                    MethodInfo tmpInfo = new MethodInfo();
                    tmpInfo.setMethodId( method_cur.getString(0));
                    tmpInfo.setAdId( method_cur.getString(1));
                    tmpInfo.setPublishType( method_cur.getString(2));
                    tmpInfo.setUserAction( method_cur.getString(3));
                    tmpInfo.setUserProfit ( method_cur.getString(4));
                    tmpInfo.setSignProfit ( method_cur.getString(5));
                    tmpInfo.setSignDay( method_cur.getString(6));
                    tmpInfo.setKeepTime ( method_cur.getString(7));
                    tmpInfo.setDownloadProfit ( method_cur.getString(8));
                    tmpInfo.setClickType ( method_cur.getString(9));

                    // Gets the same ad's count once per method row, and also creates today's zero
                    // row if it is missing. It relies on ad_id being numeric text for parseInt.
                    int time = getAdTimes(Integer.parseInt(methodInfo.getAdId()));
                    tmpInfo.setClickTimes(String.valueOf(time));
                    methodList.add(tmpInfo);
                    method_cur.moveToNext();
                }
                methodInfo.setMethodList(methodList);
                method_cur.close();
            }
            /*
            选择哪一种广告
             */
            switch (type){
                case 0:
                    if(methodInfo.getIsTag().equals("0") && methodInfo.getIsOutdate().equals("0")) {
                        result.add(methodInfo);
                    }
                    break;
                case 1:
                    if(methodInfo.getIsTag().equals("1") || methodInfo.getIsTag().equals("2")) {
                        result.add(methodInfo);
                    }
                    break;
                case 2:
                    if (methodInfo.getIsOutdate().equals("1")) {
                        result.add(methodInfo);
                    }
                    break;
            }

            cur.moveToNext();
        }
        cur.close();
        return result;
    }

    /*
     *#################################################HOUR_REWARD#######################################
     * 删除时段奖励模板
     */
    public void deleteHourRewardTemplate() {
        // Clears every template row; a new template is meant to be inserted afterward with
        // insertHourRewardTemplate.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(CYWXDataBase.CYWX_HOUR_REWARD_TEMPLATE, null, null);
        db.close();
    }
    /*
    插入新的模板内容
     */
    public long insertHourRewardTemplate( JSONArray message_json) {
        SQLiteDatabase db = getWritableDatabase();
        // Starts at 1 and is multiplied by each insert's result. Row ids 1, 2 and 3 give 6, and an
        // empty array returns 1.
        long result = 1;


       /*
       parse template json
        */
       for (int n = 0; n < message_json.size(); n++) {
            JSONObject template_part = (JSONObject) message_json.get(n);
            ContentValues cv = new ContentValues();
            // Each element's "key" becomes the hour and its "value" becomes the cash amount.
            cv.put(HOUR_REWARD_HOUR, template_part.getInteger("key"));
            cv.put(HOUR_REWARD_CASH, template_part.getInteger("value"));


            result *= db.insert(CYWX_HOUR_REWARD_TEMPLATE, null, cv);
        }


        db.close();
        return result;

    }
    /*
    从所有模板中获取对应时间的奖励
     */
    public int getHourValue() {
        SQLiteDatabase db = getReadableDatabase();
        int value = 0;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = {HOUR_REWARD_CASH };
        String sqlTables = CYWX_HOUR_REWARD_TEMPLATE;
        // The hour string from CYWXTools.getHour() is matched against the hour column; when no row
        // matches, the method returns 0.
        String[] args = new String[]{CYWXTools.getHour()};

        qb.setTables(sqlTables);
        Log.d(TAG, "now hour:"+CYWXTools.getHour());
        Cursor cursor = qb.query(db, sqlSelect, HOUR_REWARD_HOUR +"=?", args,
                null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
        }


        return value;
    }

    /*
    ##########################################################hour reward record#######################################################
     */

    public long addHourRewardRecord( int cash, int flag) {
        // Inserts one record stamped with CYWXTools.getFullTime(), with type 1, source 13 and the
        // caller's flag; it returns the row id or -1.
        SQLiteDatabase db = getWritableDatabase();
        long result;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.CASH_TIME, CYWXTools.getFullTime());
        cv.put(CYWXDataBase.CASH,cash);
        cv.put(CYWXDataBase.CASH_TYPE,1);
        cv.put(CYWXDataBase.CASH_SOURCE,13);
        cv.put(CYWXDataBase.CASH_FLAG,flag);


        result = db.insert(CYWXDataBase.CYWX_CASH, null, cv);
        Log.d("addHourRewardRecord", "result :"+result);
        db.close();
        return result;
    }
    public long updateHourRewardRecordUpload(){
        SQLiteDatabase db = getWritableDatabase();
        long result;

        ContentValues cv = new ContentValues();
        cv.put(CYWXDataBase.CASH_FLAG, 1);

        /* update database row */
        String[] args = {String.valueOf(0)};
        // Flags every record still at 0 as 1 in one update and returns how many rows changed.
        result = db.update(CYWXDataBase.CYWX_CASH, cv, CYWXDataBase.CASH_FLAG + "=?", args);

        db.close();


        return result;
    }
    public boolean isHourRewardAdd(){
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = { CASH_TIME, CASH, CASH_TYPE ,CASH_SOURCE};
        String sqlTables = CYWX_CASH;

        qb.setTables(sqlTables);
        // The prefix LIKE matches any cash_time that begins with CYWXTools.getHourTime(). The
        // method returns true when such a row exists, whatever its source or type.
        String[] args = {CYWXTools.getHourTime()+"%"};
        Cursor c = qb.query(db, sqlSelect, CASH_TIME + " like ? ", args,
                null, null, null);
        if(c.getCount() != 0){
            //当前时段已领取
            c.close();
            db.close();
            return true;

        }else {
            //当前时段未领取
            c.close();
            db.close();
            return false;
        }

    }

    /*
    获取未上传的时段奖励记录
     */
    public Cursor getUnUploadRewardRecord() {

        // Returns records with flag 0 as an open cursor on the first row; the caller closes it,
        // then can mark them with updateHourRewardRecordUpload.
        SQLiteDatabase db = getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] sqlSelect = { CASH_TIME, CASH, CASH_TYPE ,CASH_SOURCE};
        String sqlTables = CYWX_CASH;

        qb.setTables(sqlTables);
        String[] args = {String.valueOf(0)};
        Cursor c = qb.query(db, sqlSelect, CASH_FLAG + "=?", args,
                null, null, null);

        c.moveToFirst();
        return c;
    }

    /*
    清除过期广告-广告维度
     */
    public void clearOldAds(){
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(1),String.valueOf(2),String.valueOf(1)};
        //删除广告展示
        db.delete(CYWX_AD_SHOW_TIMES," ad_id in (select ad_id from CYWX_AD_LIST where ( is_tag=1 or is_tag=2 ) or is_outdate=1 )", null);
        //删除广告结算
        db.delete(AD_METHOD," ad_id in (select ad_id from CYWX_AD_LIST where ( is_tag=1 or is_tag=2 ) or is_outdate=1 )", null);
        //删除广告
        db.delete(CYWX_AD_LIST, "( is_tag=? or is_tag=? ) or is_outdate=? ", args);
        db.close();

    }
}
