/*
 * Test double for the points manager, built by reflection under the name the service lookup
 * expects. Its constructor throws until a test sets the static available flag, so tests can
 * simulate the implementation being absent. The two notification switches are stored and read
 * back; every other call does nothing and returns a fixed success or zero.
 */
package client.offers.sdk.impl.wall;

import android.content.Context;

import client.offers.sdk.api.wall.IPointsManager;
import client.offers.sdk.api.wall.PointsChangeNotify;
import client.offers.sdk.api.wall.PointsEarnNotify;

/** Test delegate at the name ServiceClassNames gives; it can be made only once available is set. */
public class PointsManagerImpl implements IPointsManager {
	/**
	 * Static, so a test sets it before the lookup creates the instance; it stays set for later
	 * tests in the same JVM until reset.
	 */
	public static boolean available;
	private boolean notification, toastTips;

	public PointsManagerImpl(Context context) {
		// The exception stands for the implementation not being installed yet, and the context is
		// ignored.
		if (!available) throw new IllegalStateException("not installed yet");
	}

	/**
	 * Awarding and spending always succeed without changing the balance, which queryPoints keeps
	 * reporting as 0.
	 */
	public boolean awardPoints(float amount) { return true; }
	public boolean isEnableEarnPointsNotification() { return notification; }
	public boolean isEnableEarnPointsToastTips() { return toastTips; }
	public float queryPoints() { return 0; }
	public void registerNotify(PointsChangeNotify notifier) { }
	public void registerPointsEarnNotify(PointsEarnNotify notifier) { }
	/**
	 * Only these two setters keep state, so their getters return the last value set, false at
	 * first.
	 */
	public void setEnableEarnPointsNotification(boolean enable) { notification = enable; }
	public void setEnableEarnPointsToastTips(boolean enable) { toastTips = enable; }
	public boolean spendPoints(float amount) { return true; }
	public void unRegisterNotify(PointsChangeNotify notifier) { }
	public void unRegisterPointsEarnNotify(PointsEarnNotify notifier) { }
}
