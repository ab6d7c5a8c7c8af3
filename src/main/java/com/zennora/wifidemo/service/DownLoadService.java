package com.zennora.wifidemo.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：从intent的downLoadUrl下载到 SD卡/cywx/apk/newVersionCode.apk，完成后打开安装界面。
 * 先写入.tmp文件，下载完整后才改名，所以半途失败不会留下一个会被当作已下载的安装包。
 */
public class DownLoadService extends Service {

    private static final String TAG = "DownLoadService";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 正在下载的任务数，全部结束后停止服务 */
    private int running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String downLoadUrl = intent == null ? null : intent.getStringExtra("downLoadUrl");
        final String newVersionCode = intent == null ? null : intent.getStringExtra("newVersionCode");
        if (downLoadUrl == null || newVersionCode == null || newVersionCode.isEmpty()) {
            stopSelfIfIdle();
            return START_NOT_STICKY;
        }
        running++;
        Toast.makeText(this, "正在后台下载新版本...", Toast.LENGTH_SHORT).show();
        new Thread() {
            @Override
            public void run() {
                File apk = null;
                String error = null;
                try {
                    apk = download(downLoadUrl, newVersionCode);
                } catch (IOException e) {
                    Log.e(TAG, "download failed", e);
                    error = "下载失败，请稍后重试";
                }
                final File done = apk;
                final String failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        running--;
                        if (done != null) {
                            Toast.makeText(DownLoadService.this, "文件下载完成", Toast.LENGTH_SHORT).show();
                            install(done);
                        } else {
                            Toast.makeText(DownLoadService.this, failure, Toast.LENGTH_SHORT).show();
                        }
                        stopSelfIfIdle();
                    }
                });
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * 安装包的保存位置
     */
    public static File apkFile(String newVersionCode) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cywx/apk",
                newVersionCode + ".apk");
    }

    private File download(String url, String newVersionCode) throws IOException {
        File target = apkFile(newVersionCode);
        File folder = target.getParentFile();
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            String type = conn.getContentType();
            if (type != null && type.startsWith("application/json")) {
                // 服务器以协议应答(state不为0)拒绝，而不是给出安装包
                throw new IOException("no package: " + type);
            }
            File tmp = new File(folder, target.getName() + ".tmp");
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (tmp.length() <= 0 || (target.exists() && !target.delete()) || !tmp.renameTo(target)) {
                tmp.delete();
                throw new IOException("cannot save " + target);
            }
            return target;
        } finally {
            conn.disconnect();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void stopSelfIfIdle() {
        if (running == 0) {
            stopSelf();
        }
    }
}
