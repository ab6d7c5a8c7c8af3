/*
 * A full-screen popup that hosts a WebView loading a fixed remote page with JavaScript enabled. A
 * JsInteration object is bound under the name "native" so the page can call into the app. The
 * constructor builds and configures everything, and showPopupWindow toggles visibility at the
 * parent's top-left corner. Tapping the outer frame dismisses the popup, and dismiss also drops
 * the WebView reference.
 */
package com.zennora.wifidemo.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.fragment.TravelFragment;
import com.zennora.wifidemo.util.JsInteration;

public class SelectSenicAroundPopWindow extends PopupWindow{
	
	private final View conentView;
	private final LinearLayout select_senic_around_frame_pop;
	/**
	 * Always holds this same instance.
	 */
	private final SelectSenicAroundPopWindow mContext;
	private TravelFragment vContext;
	private WebView webView;

	public SelectSenicAroundPopWindow(FragmentActivity context,TravelFragment fragment) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext=this;
			// The fragment's activity is handed to JsInteration below, so the fragment must be
			// attached when this is constructed, because getActivity returns null otherwise.
			vContext = fragment;
			conentView = inflater.inflate(R.layout.select_senic_around_pop, null);
			select_senic_around_frame_pop = (LinearLayout)conentView.findViewById(R.id.select_senic_around_frame_pop);
			webView = (WebView) conentView.findViewById(R.id.webView);
			context.getWindowManager().getDefaultDisplay().getHeight();
			context.getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹出窗体的View
			this.setContentView(conentView);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可点击
			this.setFocusable(true);
			// Together with setFocusable, this lets touches outside the content close the popup.
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();

		 	WebSettings webSettings = webView.getSettings();
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setDomStorageEnabled(true);
			// LOAD_NO_CACHE makes every load fetch from the network rather than from the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setWebChromeClient(new WebChromeClient());
			// The page's JavaScript reaches JsInteration's methods as window.native, which only
			// works because JavaScript was enabled above.
			webView.addJavascriptInterface(new JsInteration(vContext.getActivity(),webView),"native");
			String url= "http://app.travel.example:8080/platform/mobile/hotel/hotelList.html";
			webView.loadUrl(url);

			// 点击外围区域时关闭弹出框
			select_senic_around_frame_pop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The frame fills the popup, so any tap that no child view handles closes the
					// window.
					SelectSenicAroundPopWindow.this.dismiss();
				}
			});

	}
	public void showPopupWindow(View parent) {
		// Calling this while the popup is showing hides it instead, so repeated calls toggle it.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public void dismiss(){
		super.dismiss();
		// Runs after the window has closed; nothing later in this class reads the field.
		this.webView = null;
	}
}
