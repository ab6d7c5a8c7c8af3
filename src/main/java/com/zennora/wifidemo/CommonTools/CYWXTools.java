/*
 * Provides static helpers for debug logging, straight-line distance from the device's last known
 * position, QR code bitmaps, checks for running services and installed apps, and the current time
 * as text. It also manages a folder on external storage: the latest team-position JSON is written
 * there, downloaded images are saved under a subfolder, and sizes are measured and trees deleted
 * recursively. The distance methods share getDistanceMetres, which reads the current position from
 * WifiApplication on every call and reports -1 when no position can be parsed. All file helpers
 * build their paths from getRootDir.
 */
package com.zennora.wifidemo.CommonTools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zennora.wifidemo.WifiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具类：日志、距离、二维码、服务/应用检测、时间字符串、缓存文件等
 */
public class CYWXTools {

    private static final String TAG = "CYWXTools";

    /** 是否输出调试日志 */
    private static final boolean DEBUG = true;

    /** 应用在SD卡上的根目录，设置界面清除缓存时整个删除 */
    private static final String ROOT_DIR_NAME = "cywx";
    /** 锁屏广告图片保存目录 */
    private static final String IMAGE_DIR_NAME = "image";
    /** 团队成员位置文件 */
    private static final String TEAM_GPS_FILE_NAME = "teamMembersGps.txt";

    /** 二维码边长(像素) */
    private static final int QR_CODE_SIZE = 500;

    /** 地球平均半径(米) */
    private static final double EARTH_RADIUS = 6371000d;

    /**
     * Sunday comes first so that Calendar.DAY_OF_WEEK minus one indexes this array directly.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * 打印调试日志
     */
    public static void log(String tag, String msg) {
        // All logging depends on the DEBUG constant; a null message is logged as the text null.
        if (DEBUG) {
            Log.d(tag, msg == null ? "null" : msg);
        }
    }

    /*
     * ##################################距离##################################
     */

    /**
     * 计算指定经纬度到当前位置的直线距离(米)，当前位置未知时返回-1
     */
    private static long getDistanceMetres(double lat, double lon) {
        double myLat;
        double myLng;
        try {
            // Any failure to parse either stored coordinate, for example while it is still null or
            // non-numeric, is treated as having no position yet, so callers get the -1 sentinel.
            myLat = Double.parseDouble(WifiApplication.getmCurrLocal_Lat());
            myLng = Double.parseDouble(WifiApplication.getmCurrLocal_Lng());
        } catch (Exception e) {
            // 还没有定位结果
            return -1;
        }
        double radLat1 = Math.toRadians(myLat);
        double radLat2 = Math.toRadians(lat);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lon) - Math.toRadians(myLng);
        // Haversine formula: a is the squared half-chord between the two points, c is the central
        // angle in radians, and multiplying by the mean Earth radius gives metres, rounded to a
        // long.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.round(EARTH_RADIUS * c);
    }

    /**
     * 当前位置到指定经纬度的直线距离，超过1000米显示为"x.xkm"，否则为"xm"；当前位置未知时返回"未知"
     *
     * @param lat 纬度
     * @param lon 经度
     */
    public static String getDistanceFromMyocation(double lat, double lon) {
        long num = getDistanceMetres(lat, lon);
        if (num < 0) {
            return "未知";
        }
        // The comparison is strictly greater than 1000, so exactly 1000 prints as "1000m". 1250
        // becomes 1.25, which rounds half-up to "1.3km". 2000 prints as "2.0km" because the
        // rounded value is turned back into a double.
        return num > 1000 ? (new BigDecimal(num / 1000d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()) + "km"
                : num + "m";
    }

    /**
     * 当前位置到指定经纬度的直线距离(米)，用于比较远近；当前位置未知时返回Integer.MAX_VALUE
     */
    public static int getDistanceFromMyocationByInt(double lat, double lon) {
        long num = getDistanceMetres(lat, lon);
        // An unknown position maps to Integer.MAX_VALUE, so those entries sort as farthest when
        // callers compare distances; the same value caps anything that would overflow an int.
        if (num < 0 || num > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) num;
    }

    /*
     * ##################################二维码##################################
     */

    /**
     * 把参数表转为json串并生成二维码图片，扫码方用JSON.parseObject解析
     *
     * @param map 二维码内容，如actionType、teamId
     */
    public static Bitmap qr_code(Map<String, Object> map) throws WriterException {
        // The map is serialized to JSON. UTF-8 is declared so non-ASCII values encode correctly, M
        // is the error-correction level, and the quiet-zone margin is one module.
        String content = JSON.toJSONString(map);
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
        // The bitmap size is taken from the returned matrix rather than from QR_CODE_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are filled row by row, with offset y*width, because setPixels below reads
                // them in that order with stride width.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /*
     * ##################################服务、应用##################################
     */

    /**
     * 判断服务是否在运行
     *
     * @param className 服务完整类名，如com.zennora.wifidemo.service.LockService
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service. The match must be the exact fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 启动其他app，data放在intent的"data"中
     *
     * @return 未安装或无法启动时返回false
     */
    public static boolean startApp(Context context, String packageName, String data) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Null means the package is not installed or has no launchable activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            log(TAG, "startApp: 未找到" + packageName);
            return false;
        }
        intent.putExtra("data", data);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // outside one requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            log(TAG, "startApp: " + e.toString());
            return false;
        }
    }

    /**
     * 判断app是否已安装
     */
    public static boolean isAppinstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only the lookup matters; NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * ##################################时间##################################
     */

    /**
     * 当前小时(0-23)，不补0，与时段奖励模板中的hour对应
     */
    public static String getHour() {
        // There is no zero padding, so 9 o'clock gives "9" and 21 gives "21".
        return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 当前完整时间，yyyy-MM-dd HH:mm:ss
     */
    public static String getFullTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时段，yyyy-MM-dd HH，为getFullTime()的前缀
     */
    public static String getHourTime() {
        // This pattern is the first 13 characters of getFullTime's pattern, so both strings share
        // the same prefix for the same hour.
        return new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).format(new Date());
    }

    /**
     * 当前时分，HH:mm
     */
    public static String getHourMin() {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 当前月日，如"3月5日"
     */
    public static String getMonDay() {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date());
    }

    /**
     * 日期是星期几，如"星期一"
     */
    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so Sunday maps to index 0. The guard
        // only clamps values below 0.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }
        return WEEK_DAYS[index];
    }

    /*
     * ##################################文件##################################
     */

    /** 应用在SD卡上的根目录 */
    private static File getRootDir() {
        // Every file helper below resolves its path from this folder.
        return new File(Environment.getExternalStorageDirectory(), ROOT_DIR_NAME);
    }

    /**
     * 保存团队成员位置(json串)到SD卡，只保留最新一份
     */
    public static void writeTeamMembersGps(String json) {
        File dir = getRootDir();
        if (!dir.exists() && !dir.mkdirs()) {
            log(TAG, "writeTeamMembersGps: 无法创建目录");
            return;
        }
        OutputStreamWriter writer = null;
        try {
            // append=false truncates the file, so only the latest JSON is kept. A null argument
            // leaves an empty file.
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, TEAM_GPS_FILE_NAME), false), "utf-8");
            writer.write(json == null ? "" : json);
            writer.flush();
        } catch (IOException e) {
            log(TAG, "writeTeamMembersGps: " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    // Closing happens in finally so the stream is released whether or not the
                    // write succeeded.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存图片到SD卡 cywx/image 目录
     *
     * @param url      图片地址
     * @param fileName 文件名，为空时取地址最后一段
     * @param bitmap   图片
     * @return 保存后的文件路径，失败返回null
     */
    public static String SaveImage(String url, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String name = fileName;
        // Name fallback chain: the given fileName, then the last URL segment, then the current
        // time in milliseconds. A URL ending in "/" yields an empty name, so it falls through to
        // the timestamp.
        if (TextUtils.isEmpty(name)) {
            name = getFileNameFromUrl(url);
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(getRootDir(), IMAGE_DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            log(TAG, "SaveImage: 无法创建目录");
            return null;
        }
        File file = new File(dir, name);
        // The extension check is case-insensitive. "photo.PNG" is saved as PNG, while any other
        // name, even one without an extension, is written as JPEG.
        Bitmap.CompressFormat format = name.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 gives the best JPEG quality; PNG ignores this value.
            bitmap.compress(format, 100, out);
            out.flush();
            // The returned path is the absolute path of the saved file.
            return file.getAbsolutePath();
        } catch (IOException e) {
            log(TAG, "SaveImage: " + e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 取地址中最后一个"/"之后、"?"之前的部分作为文件名 */
    private static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = url;
        // The query is removed before searching for the slash, so a "/" inside the query cannot
        // affect the result. For example, "/a/b.png?x=1/y" gives "b.png".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    /**
     * 获取文件或文件夹大小，自动换算为B、KB、MB、GB
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = 0;
        if (filePath != null) {
            // A null path is reported as "0B", and so is a path that does not exist.
            size = getFileSize(new File(filePath));
        }
        return formatFileSize(size);
    }

    private static long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for directories that cannot be listed; such a directory
        // contributes 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Bytes are shown without decimals, for example "500B"; larger units use two decimals, for
        // example 1536 gives "1.50KB". The thresholds use 1024 powers, and 1024^3 still fits in an
        // int.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        } else {
            return df.format(size / (1024d * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 删除文件，或删除文件夹及其中全部内容
     *
     * @return 删除成功(或本来就不存在)返回true
     */
    public static boolean deleteFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        // A null path is refused with false, while a path that does not exist counts as success.
        return deleteFile(new File(filePath));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are deleted first because File.delete fails on a non-empty
                    // directory. Their results are ignored, so a child that fails to delete shows
                    // up only as false from the final delete.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
