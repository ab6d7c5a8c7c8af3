/*
 * Forwards point balance queries, spending, awarding and notification settings to a delegate
 * object created by reflection, using one shared lazily built instance. The DelegatingService base
 * obtains the delegate through createDelegate and loadDelegate. Each method checks getDelegate()
 * first. Without a delegate, boolean operations return false, queryPoints returns -1, and void
 * methods pass their parameter types and argument values to deferCall.
 */
package waj.yjz.dtw.os;

import android.content.Context;

import waj.yjz.dtw.update.DelegatingService;
import adwall.sdk.core.util.ReflectUtil;
import adwall.sdk.core.os.names.ServiceClassNames;

import client.offers.sdk.api.wall.IPointsManager;
import client.offers.sdk.api.wall.PointsChangeNotify;
import client.offers.sdk.api.wall.PointsEarnNotify;

public class PointsManager extends DelegatingService implements IPointsManager{

	private volatile static PointsManager instance = null;
	
	private PointsManager(Context context) {
		super(context);
	}
	
	/**
	 * Double-checked locking on a volatile field builds exactly one instance, even under
	 * concurrent first calls, and keeps only the first Context passed.
	 */
	public static PointsManager getInstance(Context context){
		if(instance == null){
			synchronized (PointsManager.class) {
				if(instance == null){
					instance = new PointsManager(context);
				}
			}
		}
		return instance;
	}

	protected IPointsManager loadDelegate(Context context) {
		Object oManager = ReflectUtil.newInstance(
    			getClass().getClassLoader(), 
    			ServiceClassNames.pointsManagerClassName(),
    			new Class<?>[]{Context.class},
    			new Object[]{context});
		// Reflection returning null gives a null delegate; an object that does not implement
		// IPointsManager fails at this cast with ClassCastException.
		if(oManager != null){
			return (IPointsManager)oManager;
		}
		return null;
	}

	@Override
	public boolean awardPoints(float amount) {
		if(getDelegate() != null){
			return(((IPointsManager)getDelegate()).awardPoints(amount));
		}
		// Without a delegate no points are awarded and false is returned; the call is not passed
		// to deferCall.
		return false;
	}

	@Override
	protected Object createDelegate(Context context) {
		return loadDelegate(context);
	}


	@Override
	public boolean isEnableEarnPointsNotification() {
		if(getDelegate() != null){
			return(((IPointsManager)getDelegate()).isEnableEarnPointsNotification());
		}
		return false;
	}

	@Override
	public boolean isEnableEarnPointsToastTips() {
		if(getDelegate() != null){
			return(((IPointsManager)getDelegate()).isEnableEarnPointsToastTips());
		}
		return false;
	}

	@Override
	public float queryPoints() {
		if(getDelegate() != null){
			return(((IPointsManager)getDelegate()).queryPoints());
		}
		// -1 is the no-delegate result here, unlike the 0 or false defaults of the other getters.
		return -1;
	}

	@Override
	public void registerNotify(PointsChangeNotify notifier) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).registerNotify(notifier);
		}else{
			// The listener is recorded with its interface type PointsChangeNotify rather than the
			// runtime class of the argument.
			deferCall(this.getClass(), new Class[]{PointsChangeNotify.class}, new Object[]{notifier});
		}
	}

	@Override
	public void registerPointsEarnNotify(PointsEarnNotify notifier) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).registerPointsEarnNotify(notifier);
		}else{
			deferCall(this.getClass(), new Class[]{PointsEarnNotify.class}, new Object[]{notifier});
		}
	}

	@Override
	public void setEnableEarnPointsNotification(boolean enable) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).setEnableEarnPointsNotification(enable);
		}else{
			deferCall(this.getClass(), new Class[]{boolean.class}, new Object[]{enable});
		}
	}

	@Override
	public void setEnableEarnPointsToastTips(boolean enable) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).setEnableEarnPointsToastTips(enable);
		}else{
			deferCall(this.getClass(), new Class[]{boolean.class}, new Object[]{enable});
		}
	}

	@Override
	public boolean spendPoints(float amount) {
		if(getDelegate() != null){
			return(((IPointsManager)getDelegate()).spendPoints(amount));
		}
		// Spending is reported as failed while no delegate exists and, like awardPoints, is not
		// passed to deferCall.
		return false;
	}

	@Override
	public void unRegisterNotify(PointsChangeNotify notifier) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).unRegisterNotify(notifier);
		}else{
			deferCall(this.getClass(), new Class[]{PointsChangeNotify.class}, new Object[]{notifier});
		}
		
	}

	@Override
	public void unRegisterPointsEarnNotify(PointsEarnNotify notifier) {
		if(getDelegate() != null){
			((IPointsManager)getDelegate()).unRegisterPointsEarnNotify(notifier);
		}else{
			// Records the PointsEarnNotify type and listener, the same pair
			// registerPointsEarnNotify passes.
			deferCall(this.getClass(), new Class[]{PointsEarnNotify.class}, new Object[]{notifier});
		}
	}

	
}
