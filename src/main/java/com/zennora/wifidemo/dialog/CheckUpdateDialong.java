/*
 * Shows an update prompt in one of two button layouts and, when the user accepts, either installs
 * an already downloaded package or passes a download URL to DownLoadService. The constructor
 * stores the message, target version and force flag. onCreate picks the layout, wires the buttons
 * and sets a dismiss listener. update() looks on external storage for <version>.apk whose package
 * name and signatures match this app and calls install() if found; otherwise it builds the query
 * string through makeGetReqParam. In forced mode, a dismissal without pressing the update button
 * finishes HomeActivity.
 */
package com.zennora.wifidemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.activity.HomeActivity;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.service.DownLoadService;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.VersionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 检查更新提示框
 */
public class CheckUpdateDialong extends Dialog{

    /**第一种,不是强制升级**/
    private LinearLayout linearLayout_update;

    /**第二种,强制升级**/
    private LinearLayout linearLayout_forceUpdate;

    private Context context;

    /**提示信息**/
    private String message;

    /**最新版本**/
    private String newVersionCode;

    /**
     * Set only by the forced-update button, and before it calls dismiss(). The dismiss listener
     * reads it to tell an accepted forced update from a back-key cancel.
     */
    private boolean forceUpdateIsDone = false;//强制升级是否完成

    /**
     * Fixed at construction. It decides which button group is visible and whether dismissing the
     * dialog closes the home activity.
     */
    private boolean forceUpdate;

    /**第一种 更新提示信息**/
    private TextView textView_message;
    private Button button_update;
    private Button button_cancel;

    /**第二种 强制更新提示信息**/
    private Button button_forceUpdate;

    public CheckUpdateDialong(Context context,String message,String newVersionCode,boolean forceUpdate)
	{
		  super(context,R.style.dialogStyle);
		  this.context = context;
          this.message = message;
          this.newVersionCode = newVersionCode;
          this.forceUpdate = forceUpdate;
	}

	/**
	 * Inflates the layout before initViews, because findViewById only finds views from the content
	 * set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature requested after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_check_update);

        // The view fields stay null until this runs, so every listener and setText call below must
        // come after it.
        initViews();

        if(forceUpdate){
            linearLayout_update.setVisibility(View.GONE);
            linearLayout_forceUpdate.setVisibility(View.VISIBLE);
        }else{
            linearLayout_update.setVisibility(View.VISIBLE);
            linearLayout_forceUpdate.setVisibility(View.GONE);
        }

        textView_message.setText(message);

        button_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
                dismiss();
            }
        });
        // Marks the forced update as accepted before dismiss(). The dismiss listener then runs
        // afterwards and does not close the home activity.
        button_forceUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceUpdateIsDone = true;
                update();
                dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //dialog 框宽度设置
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dialog width is 85% of the screen width in pixels, truncated to int. For example, 1080
        // px gives 918.
        params.width = (int) (dm.widthPixels * 0.85);
        getWindow().setAttributes(params);

        // Touches outside do not close the dialog, but the back key does. In forced mode that
        // cancel goes through the dismiss listener below.
        setCanceledOnTouchOutside(false);
		setCancelable(true);

       //相应dialog消失时的操作
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Only forced mode reacts here. A normal-mode dismissal, whether from update or
                // cancel, does nothing extra.
                if(forceUpdate){

                    if(forceUpdateIsDone){
                        dismiss();
                    }else{
                        // Reached when a forced prompt is dismissed by the back key, since
                        // forceUpdateIsDone is still false. HomeActivity.homeActivity must be
                        // non-null at this point.
                        HomeActivity.homeActivity.finish();
                    }


                }
            }
        });
	}

    /**
     * 点击确定按钮，检查是否已经下载了最新版本，下载了直接提示安装，没有下载将进行下载
     */
    private void update(){
        //判断文件是否存在
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cywx/apk/"+newVersionCode+".apk";
        // Downloaded packages are looked up at <external storage>/cywx/apk/<newVersionCode>.apk.
        // For example, version 2.1 maps to .../cywx/apk/2.1.apk.
        File file = new File(filePath);
        // An existing file is reused only if it parses as this app's package with the same
        // signatures. An unparsable or foreign file fails the check and triggers a fresh download
        // instead.
        if(file.exists() && isSignedAsThisApp(filePath)){
            install(filePath);
        }else{

            TelePhoneInfo telePhoneInfo = AppUtil.getPhoneInfo(context,"0");
            // The request body is assembled by hand in the form {click:<phone info JSON>,data:<os
            // and version JSON>}. The two halves are joined in that order.
            String click = "{click:"+JsonUtil.getJson(telePhoneInfo)+",";

            HashMap<String,Object> hashMap = new HashMap<String, Object>();
            hashMap.put("os","android");
            hashMap.put("version",VersionUtil.getVersion(context));
            String data = "data:"+JsonUtil.getJson(hashMap)+"}";
            String param = click + data;

            // The timestamp is the local clock plus the offset held by WifiApplication.
            // Long.parseLong throws NumberFormatException if that stored string is not a number.
            String postParam = CheckUpdateDialong.this.makeGetReqParam(
                    UrlUtil.downloadAppNewVersion,param,(TimeUtil.getCurrentTimeMillis()+ Long.parseLong(WifiApplication.getInstance().getTime())));


            // The encoded parameters are appended to the endpoint as a query string, so every
            // field travels in the URL.
            String downLoadUrl = UrlUtil.downloadAppNewVersion+"?"+postParam;
            //使用服务进行下载新版本app
            Intent intent = new Intent(context,DownLoadService.class);
            intent.putExtra("downLoadUrl",downLoadUrl);
            intent.putExtra("newVersionCode",newVersionCode);
            // Downloading is left to DownLoadService. The button handler dismisses the dialog
            // right after this returns.
            context.startService(intent);
        }
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private boolean isSignedAsThisApp(String apkPath) {
        // Returns true only when the archive parses, has signatures, names this app's package, and
        // its signature array equals the installed one element by element and in order.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // A NameNotFoundException from this lookup is caught below and reported as false.
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the package installer from a new thread, handing the dialog's context and the file
     * path to the runnable through its setters.
     */
    public void install(String mUrl) {
        InstallRunnable mInsRunnable = new InstallRunnable();
        mInsRunnable.setContext(context);
        mInsRunnable.setFilePath(mUrl);
        Thread t = new Thread(mInsRunnable);
        t.start();
    }
    class InstallRunnable implements Runnable {
        private Context context;
        private String mUrl;
        public void setContext(Context context) {
            this.context = context;
        }

        public void setFilePath(String path) {
            this.mUrl = path;
        }

        @Override
        public void run() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the stored context may not be an Activity, and starting
            // an activity from a non-Activity context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(mUrl)),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Returns the query fields time, data, key and dl. For time 1000 and a 20-character message,
     * the AES seed is "1020", key is the MD5 of "1000" followed by the encoded data, and dl is 20.
     */
    public String makeGetReqParam(String url,String message,Long time){
        //1,加密
        String keySeed = String.valueOf(time+message.length());
        String data = AESUtil.encode(message,keySeed);

        //2,MD5
        String sign = time + data;
        // The MD5 is taken over the AES output before URL encoding, so the key does not depend on
        // the encoding below.
        String key = StringUtil.MD5(sign);

        try {
            data= URLEncoder.encode(data, "utf-8");
            // Encoded twice, so a '+' in the AES output becomes %2B and then %252B. If the
            // encoding failed, the stack trace is printed and data keeps its previous value.
            data= URLEncoder.encode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // dl repeats the plain message length that was added to time when building the seed.
        String paramStr = String.format("time=%s&data=%s&key=%s&dl=%s", time,data,key,message.length());

        return paramStr;

    }

    /**
     * 初始化试图控件
     */
    private void initViews() {
        // Each id must exist in dialog_check_update. A missing id leaves its field null, and
        // onCreate then fails when it uses that field.
        linearLayout_update = (LinearLayout)findViewById(R.id.linearLayout_update);
        linearLayout_forceUpdate = (LinearLayout)findViewById(R.id.linearLayout_forceUpdate);
        textView_message = (TextView) findViewById(R.id.textView_message);
        button_update = (Button) findViewById(R.id.button_update);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        button_forceUpdate = (Button) findViewById(R.id.button_forceUpdate);
    }



}
