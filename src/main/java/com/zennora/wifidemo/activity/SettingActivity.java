/*
 * Settings screen with two actions: switching a lock-screen feature on or off, and clearing a
 * cache folder on external storage. findViewId puts the layout into the title container and sends
 * taps on the lock row, the lock switch and the cache row to onClick. It also paints the switch
 * from the application-wide lock flag, which is stored as a string and counts as on only when it
 * equals "true". onClick sends both lock views to showLockDialog and the cache row to
 * showClearCacheDialog.
 */
package com.zennora.wifidemo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zennora.wifidemo.CommonTools.CYWXTools;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.service.LockService;
import com.zennora.wifidemo.view.listview.widget.CustomDialog;

public class SettingActivity extends TitleActivity implements View.OnClickListener {

    private LinearLayout llLock;
    private LinearLayout llCache;
    private Button segmentLock;


    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_setting, null));
        llLock = (LinearLayout) findViewById(R.id.setting_lock_segment);
        llCache = (LinearLayout) findViewById(R.id.setting_cache_view);
        segmentLock = (Button) findViewById(R.id.setting_lock_switch);
        llLock.setOnClickListener(this);
        llCache.setOnClickListener(this);
        segmentLock.setOnClickListener(this);
        // Any value other than "true" shows the off drawable.
        if (WifiApplication.getInstance().isShouldLockStart().equals("true")) {
            segmentLock.setBackgroundResource(R.drawable.switch_on);
        } else {
            segmentLock.setBackgroundResource(R.drawable.switch_off);
        }
    }

    @Override
    protected void initView() {
        ivLeft.setVisibility(View.VISIBLE);
        setTitle("设置");
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and the switch button do the same thing, so tapping either one flips the
            // lock setting.
            case R.id.setting_lock_segment:
                showLockDialog();
                break;
            case R.id.setting_lock_switch:
                showLockDialog();
                break;
            case R.id.setting_cache_view:
                showClearCacheDialog();
                break;
        }

    }

    private void showLockDialog() {
        // Turning the lock off asks for confirmation first; turning it on happens at once, with no
        // dialog.
        if (WifiApplication.getInstance().isShouldLockStart().equals("true")) {
            CustomDialog.Builder outdialog = new CustomDialog.Builder(this);
            outdialog.setTitle("确定要关闭锁屏吗？");
            // The confirm action is on the negative button and cancel is on the positive button.
            outdialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag, the switch drawable and the service are all changed in the same
                    // callback.
                    WifiApplication.getInstance().setShouldLockStart("false");
                    segmentLock.setBackgroundResource(R.drawable.switch_off);
                    stopService(new Intent(getApplicationContext(), LockService.class));
                }
            });
            outdialog.setPositiveButton("取消", null);
            outdialog.create().show();
        } else {
            WifiApplication.getInstance().setShouldLockStart("true");
            segmentLock.setBackgroundResource(R.drawable.switch_on);
            // LockService is started only when it is not already running; the running check
            // matches the service by its fully qualified class name.
            if (!CYWXTools.isServiceRunning(this, "com.zennora.wifidemo.service.LockService")) {
                if (WifiApplication.getInstance().isShouldLockStart().equals("true")) {
                    startService(new Intent(getApplicationContext(), LockService.class));
                }
            }
        }
    }

    private void showClearCacheDialog() {
        CustomDialog.Builder outdialog = new CustomDialog.Builder(this);

        // The cache is the cywx folder at the root of external storage; the same path is both
        // measured and deleted.
        final String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/cywx";
        // The size text is read once, when the dialog opens, and goes into the dialog title.
        String autoFileOrFilesSize = CYWXTools.getAutoFileOrFilesSize(absolutePath);
        outdialog.setTitle("当前有" + autoFileOrFilesSize + "缓存，确定清除吗？");
        outdialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the confirm button deletes the folder; cancel leaves it in place.
                CYWXTools.deleteFile(absolutePath);
            }


        });
        outdialog.setPositiveButton("取消", null);
        outdialog.create().show();
    }
}
