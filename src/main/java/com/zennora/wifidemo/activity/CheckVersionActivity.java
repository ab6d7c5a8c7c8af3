/*
 * Checks the server for a newer app version, shows its release details in a WebView, and downloads
 * and opens the installer for the new APK. initView calls getInfo only when the intent's AboutInfo
 * carries the checkUpdate tag. The success callback decrypts the reply, builds an HTML page into
 * str_Html and signals myHandler with what 10 to render it, or with 11 or 12 to show a toast. The
 * download button either installs an existing file named after newVersion under /cywx/apk, or
 * starts a background thread that streams the file through down_file. down_file reports progress
 * to handler with codes 0, 1 and 2. newVersion is set only by a state-0 reply, so downloading and
 * installing rely on that reply having arrived first.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.WifiApplication;
import com.zennora.wifidemo.model.AboutInfo;
import com.zennora.wifidemo.model.ResultBean;
import com.zennora.wifidemo.model.TelePhoneInfo;
import com.zennora.wifidemo.model.VersionInfo;
import com.zennora.wifidemo.util.AESUtil;
import com.zennora.wifidemo.util.AbAppUtil;
import com.zennora.wifidemo.util.AbLogUtil;
import com.zennora.wifidemo.util.AppUtil;
import com.zennora.wifidemo.util.DialogUtil;
import com.zennora.wifidemo.util.JsonUtil;
import com.zennora.wifidemo.util.StringUtil;
import com.zennora.wifidemo.util.TimeUtil;
import com.zennora.wifidemo.util.ToastUtil;
import com.zennora.wifidemo.util.UrlUtil;
import com.zennora.wifidemo.util.http.HttpClientUtils;
import com.zennora.wifidemo.util.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.loopj.android.http.RequestParams;

import org.apache.http.client.ClientProtocolException;

/**
 * 检查新版本
 */
public class CheckVersionActivity extends TitleActivity
{
	/**
	 * HTML_START and HTML_END wrap every page built in onSuccess, and the style rule scales images
	 * to the WebView's width.
	 */
	private static final String HTML_START = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'><html xmlns='http://www.w3.org/1999/xhtml'><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1'><style type='text/css'>img{height: auto;width:100%;}</style></head><body>";
	private static final String HTML_END = "</body></html>";
	private WebView webView;
	private String id;
	private static final String TAG = "CheckVersionActivity";
	/**
	 * str_Html holds the page built in the network callback and is read by myHandler on message
	 * 10; newVersion holds the server's verCode and doubles as the APK file name.
	 */
	private String str_Html, newVersion;

	private ProgressBar pb;
	/**
	 * Both counters are written by the download thread and read on the main thread when handler
	 * receives messages 0 and 1.
	 */
	private int fileSize;
	private int downLoadFileSize;
	private Button btnDownload;
	private AboutInfo ac;
	
	private RelativeLayout layoutDownload;

	/**
	 * Every message first dismisses any progress dialog, then either renders the page (10) or
	 * shows msg.obj as a toast (11 and 12).
	 */
	private Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			DialogUtil.removeDialog(CheckVersionActivity.this);
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 10:
				// A null or empty page means no state produced markup, so a failure toast is shown
				// instead.
				if (StringUtil.isNullOrEmpty(str_Html))
				{
					ToastUtil.showToast(CheckVersionActivity.this, "获取数据失败");
				}
				else
				{
					// replaceAll treats its first argument as a regex, but none of these patterns
					// contain metacharacters, so each acts as a literal replacement, applied in
					// this order.
					str_Html = str_Html.replaceAll("&amp;", "");
					str_Html = str_Html.replaceAll("quot;", "\"");
					str_Html = str_Html.replaceAll("lt;", "<");
					str_Html = str_Html.replaceAll("gt;", ">");
					webView.getSettings().setDomStorageEnabled(true);
					// A null base URL loads the string as inline data; the logo's absolute URL
					// built from UrlUtil.HOST still resolves.
					webView.loadDataWithBaseURL(null, str_Html,
							"text/html", "utf-8", null);
				}

				break;
			case 11:
				ToastUtil.showToast(CheckVersionActivity.this, (String) msg.obj);
				break;
			case 12:
				ToastUtil.showToast(CheckVersionActivity.this, (String) msg.obj);
				break;
			}
		}

	};
	/**
	 * Driven by down_file: 0 sets the bar's maximum to fileSize, 1 advances it to
	 * downLoadFileSize, 2 announces completion, and -1 shows the string stored under "error" in
	 * the message Bundle.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			// The interrupt check applies to the thread running this handler, which is the main
			// thread.
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
				case 0:
					pb.setMax(fileSize);
					break;
				case 1:
					pb.setProgress(downLoadFileSize);
					break;
				case 2:
					Toast.makeText(CheckVersionActivity.this, "文件下载完成", Toast.LENGTH_SHORT).show();
					btnDownload.setText("下载完成", TextView.BufferType.NORMAL);
					break;
				case -1:
					String error = msg.getData().getString("error");
					Toast.makeText(CheckVersionActivity.this, error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void findViewId() {
		addView(View.inflate(this, R.layout.activity_checkversion, null));
		webView = (WebView) findViewById(R.id.about_web);
		pb = (ProgressBar) findViewById(R.id.task_detail_progress);
		btnDownload=(Button) findViewById(R.id.btnDownload);
		layoutDownload=(RelativeLayout) findViewById(R.id.layoutDownload);
	}

	@Override
	protected void initView() {
		ivLeft.setVisibility(View.VISIBLE);
		// getExtras() is dereferenced directly, so the starting intent must carry extras; the
		// AboutInfo is read under the key "ac".
		ac = (AboutInfo) getIntent().getExtras().getSerializable("ac");
		if (ac != null)
		{
			setTitle(ac.getAcTitle());
			// Only the checkUpdate tag triggers a request; any other tag leaves the page blank
			// apart from the title.
			if ("checkUpdate".equals(ac.getTag()))
			{
				getInfo();
			}

		}

	}

	@Override
	protected void initData() {

	}

	private void getInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("version", AbAppUtil.getVersion(this));
		map.put("os", "android");
		Log.d(TAG, map.toString());
		// The body is built by hand as {data:<json>}, with an unquoted key.
		String jsonStr = "{" + "data:" + JsonUtil.getJson(map) + "}";

		// Request time is local time plus the offset string kept by WifiApplication, which must
		// parse as a long or this throws; for example, local 1000 with stored "-200" gives 800.
		Long time = TimeUtil.getCurrentTimeMillis()
				+ Long.parseLong(WifiApplication.getInstance().getTime());

		// makePostReqParam, inherited from the parent activity, turns the URL, body and time into
		// the request parameters.
		RequestParams params = makePostReqParam(UrlUtil.getAppVersion,
				jsonStr, time);

		HttpClientUtils.post(UrlUtil.getAppVersion, params,
				new ResponseHandlerInterface()
				{
					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.removeDialog(CheckVersionActivity.this);
					}

					@Override
					public void onStart() {
						super.onStart();
						// onStart shows the loading dialog; onFinish, onFailure and myHandler all
						// remove it, so removal can happen more than once per request.
						DialogUtil.showProgressDialog(CheckVersionActivity.this, 0, "数据加载中...");
					}

					// 成功
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d(TAG, "服务器端返回的数据为：" + content);
						ResultBean result = getServerResult(content);
						long time = result.getTime();
						int len = result.getDl();
						// The AES key seed is the decimal string of dl plus time; for example, dl
						// 16 and time 1000 give "1016".
						String keySeed = String.valueOf(len + time);
						int state = result.getState();
						Message msg = new Message();
						StringBuilder sb = new StringBuilder(HTML_START);
						Log.d(TAG, "返回状态：" + state);
						// State 0 means a newer version exists; 10011 and 10013 both render the
						// up-to-date page; 10012 renders nothing; 11002, 11010 and any other state
						// lead to a toast.
						switch (state)
						{
						case 0:
							String data = result.getData();
							String jsonStr = AESUtil.decode(data, keySeed);
							JSONObject json = JSON.parseObject(jsonStr);
							String resultJson = json.getString("data");
							AbLogUtil.d(TAG, "最终解析结果为：" + resultJson);
							// The version record is nested: the decrypted object's "data" object
							// holds a "data" string, which is itself JSON parsed into VersionInfo.
							VersionInfo versionInfo = JSON.parseObject(
									json.getJSONObject("data").getString("data"), VersionInfo.class);
							newVersion = versionInfo.getVerCode();
							Log.d(TAG, "newVersion +" + newVersion);
							
							sb.append("<p align='center'><img border='0' style='width:72px;height:72px;' src='")
							.append(UrlUtil.HOST).append("images/logo.png")
									.append("'></p>");
							
							sb.append("<p align='center'>当前版本号：")
									.append(AbAppUtil.getVersion(CheckVersionActivity.this)).append("</p>");
							
							sb.append("<p align='center'>最新版本：")
									.append(versionInfo.getVerCode()).append("</p>");

							SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
							Date date = versionInfo.getPublishDate();
							String dateStr = formatter.format(date);
							sb.append("<p align='center'>发布日期：").append(dateStr)
									.append("</p>");
							sb.append("<hr size='1'>");
							sb.append("<p><b>新增功能</b><br/>")
									.append(StringUtil.formatHtmlCrlf(versionInfo
											.getNewFeature()))
									.append("</p>");
							sb.append("<p><b>修改功能</b><br/>")
									.append(StringUtil.formatHtmlCrlf(versionInfo
											.getUpdateFeature()))
									.append("</p>");
							sb.append("<p><b>修改BUG</b><br/>")
									.append(StringUtil.formatHtmlCrlf(versionInfo
											.getFixedBug())).append("</p>");
							sb.append(HTML_END);
							str_Html = sb.toString();
							// The download area is made visible only here, so the button is on
							// screen only after a newer version has been reported.
							layoutDownload.setVisibility(View.VISIBLE);
							myHandler.sendEmptyMessage(10);
							// If an APK for newVersion is already on storage, the button label
							// changes, and onClick uses that label to choose installing over
							// downloading.
							File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()
									+"/cywx/apk",newVersion.concat(".apk"));
							if(f.exists()){
								btnDownload.setText("立即安装最新版", TextView.BufferType.NORMAL);
							}
							break;
						case 10011:
							sb.append("<p>当前版本号：")
									.append(AbAppUtil.getVersion(CheckVersionActivity.this))
									.append("，已是最新版本！").append("</p>");
							sb.append(HTML_END);
							str_Html = sb.toString();
							myHandler.sendEmptyMessage(10);
							break;
						case 10012:
							
							break;
						case 10013:
							 sb.append("<p>当前版本号：")
										.append(AbAppUtil.getVersion(CheckVersionActivity.this))
							        	.append("，已是最新版本！").append("</p>");
							 sb.append(HTML_END);
							 str_Html = sb.toString();
							 myHandler.sendEmptyMessage(10);
							 break;
						case 11002:
							msg.what = 11;
							msg.obj = "用户不存在！";
							myHandler.sendMessage(msg);
							break;
						case 11010: // 系统繁忙
							msg.what = 12;
							msg.obj = "系统繁忙！";
							myHandler.sendMessage(msg);
							break;
						default: // 未知错误
							msg.what = 11;
							msg.obj = "未知错误！";
							myHandler.sendMessage(msg);
							break;
						}

					}

					// 失败
					@Override
					public void onFailure(Throwable error, String content) {
						// The failure content string becomes the toast text through message 11.
						super.onFailure(error, content);
						DialogUtil.removeDialog(CheckVersionActivity.this);
						Message msg=new Message();
						msg.what = 11;
						msg.obj = content;
						myHandler.sendMessage(msg);

					}
				});

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setListener() {
		btnDownload.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				TelePhoneInfo phoneInfo = AppUtil.getPhoneInfo(
						CheckVersionActivity.this, "0");
				// The choice rests on the button label: any label other than the initial download
				// label, whether set by a found file or a finished download, installs the file at
				// the existing path.
				if(!btnDownload.getText().equals("立即下载"))
				{
					install(Environment.getExternalStorageDirectory().getAbsolutePath()
							+"/cywx/apk/".concat(newVersion).concat(".apk"));
				}
				else
				{
					// Disabling clicks keeps a second download thread from starting; clicks are
					// turned back on only when an exception is caught, through post on the UI
					// thread.
					btnDownload.setClickable(false);
					new Thread()
					{
						public void run() {
							try
							{
								// The body is assembled by concatenation as {click:<phone info
								// json>,data:<os and version json>}.
								String json1 = "{" + "click:"
										+ JsonUtil.getJson(phoneInfo)
										+ ",";
								HashMap<String, Object> map2 = new HashMap<String, Object>();
								map2.put("os", "android");
								map2.put("version",
										AbAppUtil.getVersion(CheckVersionActivity.this));
								String json2 = "data:"
										+ JsonUtil.getJson(map2) + "}";
								String jsonStr = json1 + json2;
								// The query string comes from makeGetReqParam, using the same
								// offset time as getInfo.
								String url = UrlUtil.downloadAppNewVersion + "?"
										+ makeGetReqParam(UrlUtil.downloadAppNewVersion, jsonStr, TimeUtil.getCurrentTimeMillis()
												+ Long.parseLong(WifiApplication.getInstance().getTime()));
								
								

								String absolutePath =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/cywx/apk";
								
								File cywxFilePath = new File(absolutePath);
								// The folder and any missing parents are created before the
								// download writes into it.
								if (!cywxFilePath.exists())
								{
									cywxFilePath.mkdirs();
								}
								
								
								Log.e(TAG, "fileUrl :" + url + "filePath :" +cywxFilePath.getAbsolutePath());
								down_file(url,cywxFilePath.getAbsolutePath());
							}
							catch (ClientProtocolException e)
							{
								e.printStackTrace();
								btnDownload.post(new Runnable() { public void run() { btnDownload.setClickable(true); } });
							}
							catch (IOException e)
							{
								e.printStackTrace();
								btnDownload.post(new Runnable() { public void run() { btnDownload.setClickable(true); } });
							}
						};
					}.start();
				}
			}
		});
		

	}

	/**
	 * 下载应用
	 */
	public void down_file(String url, String path) throws IOException {
		// The file name comes from newVersion, so a verCode of "2.1" is saved as "2.1.apk".
		String filename = newVersion.concat(".apk");
		// 下载函数
		System.out.println("开始下载。。。。。。");
		URL myURL = new URL(url);

		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the length is unknown; zero or a negative value aborts
		// with an IOException before any file is opened, and the caller catches it and re-enables
		// the button.
		fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("stream is null");
		File saveFile = fileInFolder(path, filename);
		FileOutputStream fos = new FileOutputStream(saveFile);
		// Data is read in chunks of up to 1 KB, with a progress message after each one; a
		// 3000-byte body typically sends message 1 at 1024, 2048 and 3000.
		byte[] buf = new byte[1024];
		downLoadFileSize = 0;// 已下载文件大小

		sendMsg(0);
		while (true)
		{
			int numread = is.read(buf);
			if (numread == -1)
			{
				break;
			}

			fos.write(buf, 0, numread);
			downLoadFileSize += numread;

			sendMsg(1);// 更新进度条
		}
		// Message 2 is sent before the streams are closed, and install runs only after both closes
		// succeed.
		sendMsg(2);// 下载完成
		try
		{
			is.close();
			fos.close();
			install(saveFile.getAbsolutePath());
		}
		catch (Exception ex)
		{
			Log.e("tag", "error: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Both paths are canonicalized and the file's parent must equal the folder exactly, so a name
	 * such as "../x.apk" throws instead of resolving outside it.
	 */
	private static File fileInFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File file = new File(base, name).getCanonicalFile();
		if (!base.equals(file.getParentFile()))
			throw new IOException("invalid file name: " + name);
		return file;
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * The install intent is launched from a new thread, with this activity as the context.
	 */
	public void install(String mUrl) {
		InstallRunnable inst = new InstallRunnable();
		inst.setContext(this);
		inst.setFilePath(mUrl);
		new Thread(inst).start();
	}

	/**
	 * The context and path must both be set before run; otherwise run fails on a null field.
	 */
	private static class InstallRunnable implements Runnable
	{
		private Context context;
		private String mUrl;

		public void setContext(Context context) {
			this.context = context;
		}

		public void setFilePath(String path) {
			mUrl = path;
		}

		public void run() {
			// ACTION_VIEW with the package-archive MIME type and a file Uri asks the system to
			// open the APK for installation; NEW_TASK starts that screen in its own task.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File(mUrl)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);

		}
	}

}
