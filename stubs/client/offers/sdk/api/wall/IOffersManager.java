// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package client.offers.sdk.api.wall;

import android.app.Activity;
import android.content.Intent;

public interface IOffersManager {
	boolean checkOffersAdConfig();
	boolean checkOffersAdConfig(boolean isNeedCheckSubscriberId);
	String getCustomUserId();
	Intent getShowOffersWallIntent(int browserType);
	String getSignatureMd5String();
	void handleIntent(Intent intent);
	boolean isUsingServerCallBack();
	void onAppExit();
	void onAppLaunch();
	boolean registerToWx(String appId);
	void setCustomUserId(String customUserId);
	void setUsingServerCallBack(boolean bool);
	void showOffersWall();
	void showOffersWall(Interface_ActivityListener listener);
	void showOffersWallDialog(Activity activity);
	void showOffersWallDialog(Activity activity, double leftOffset, double topOffset);
	void showOffersWallDialog(Activity activity, double leftOffset, double topOffset, OffersWallDialogListener listener);
	void showOffersWallDialog(Activity activity, int leftOffset, int topOffset);
	void showOffersWallDialog(Activity activity, int leftOffset, int topOffset, OffersWallDialogListener listener);
	void showOffersWallDialog(Activity activity, OffersWallDialogListener listener);
	void showShareWall();
	void showShareWall(Interface_ActivityListener listener);
	void showShareWallDialog(Activity activity);
	void showShareWallDialog(Activity activity, double leftOffset, double topOffset);
	void showShareWallDialog(Activity activity, double leftOffset, double topOffset, OffersWallDialogListener listener);
	void showShareWallDialog(Activity activity, int leftOffset, int topOffset);
	void showShareWallDialog(Activity activity, int leftOffset, int topOffset, OffersWallDialogListener listener);
	void showShareWallDialog(Activity activity, OffersWallDialogListener listener);
}
