// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package client.offers.sdk.api.wall;

public interface IPointsManager {
	boolean awardPoints(float amount);
	boolean isEnableEarnPointsNotification();
	boolean isEnableEarnPointsToastTips();
	float queryPoints();
	void registerNotify(PointsChangeNotify notifier);
	void registerPointsEarnNotify(PointsEarnNotify notifier);
	void setEnableEarnPointsNotification(boolean enable);
	void setEnableEarnPointsToastTips(boolean enable);
	boolean spendPoints(float amount);
	void unRegisterNotify(PointsChangeNotify notifier);
	void unRegisterPointsEarnNotify(PointsEarnNotify notifier);
}
