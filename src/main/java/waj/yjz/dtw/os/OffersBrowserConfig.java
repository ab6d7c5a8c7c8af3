/*
 * Exposes browser title and points-layout settings through one lazily created shared instance that
 * forwards each call to a delegate object built by reflection. loadDelegate constructs the class
 * named by ServiceClassNames with the Context, and createDelegate returns that object to the
 * DelegatingService base. While getDelegate() returns null, getters fall back to 0, null or false,
 * and setters pass their parameter types and arguments to deferCall.
 */
package waj.yjz.dtw.os;

import android.content.Context;

import waj.yjz.dtw.update.DelegatingService;
import adwall.sdk.core.util.ReflectUtil;
import adwall.sdk.core.os.names.ServiceClassNames;

import client.offers.sdk.api.wall.IOffersBrowserConfig;

public class OffersBrowserConfig extends DelegatingService implements IOffersBrowserConfig{
	
	private volatile static OffersBrowserConfig instance = null;
	
	private OffersBrowserConfig(Context context) {
		super(context);
	}
	
	/**
	 * Double-checked locking: the volatile field lets the unlocked first read see a fully built
	 * instance, and the lock stops two threads from both constructing one. Only the first caller's
	 * context reaches the constructor.
	 */
	public static OffersBrowserConfig getInstance(Context context){
		if(instance == null){
			synchronized (OffersBrowserConfig.class) {
				if(instance == null){
					instance = new OffersBrowserConfig(context);
				}
			}
		}
		return instance;
	}

	protected IOffersBrowserConfig loadDelegate(Context context) {
		Object oBrowserConfig = ReflectUtil.newInstance(getClass().getClassLoader(), ServiceClassNames.offersBrowserConfigClassName(), 
				new Class<?>[]{Context.class}, new Object[]{context});
		// Returns null when reflection yields nothing; a non-null object that does not implement
		// IOffersBrowserConfig makes the cast throw ClassCastException.
		if(oBrowserConfig != null){
			return (IOffersBrowserConfig)oBrowserConfig;
		}
		return null;
	}

	@Override
	protected Object createDelegate(Context context) {
		return loadDelegate(context);
	}

	@Override
	public int getBrowserTitleBackgroundColor() {
		if(getDelegate() != null){
			return (((IOffersBrowserConfig)getDelegate()).getBrowserTitleBackgroundColor());
		}
		return 0;
	}

	@Override
	public String getBrowserTitleText() {
		if(getDelegate() != null){
			return (((IOffersBrowserConfig)getDelegate()).getBrowserTitleText());
		}
		return null;
	}

	@Override
	public boolean isPointsLayoutVisbility() {
		if(getDelegate() != null){
			return (((IOffersBrowserConfig)getDelegate()).isPointsLayoutVisbility());
		}
		return false;
	}

	@Override
	public void setBrowserTitleBackgroundColor(int int0xcolor) {
		if(getDelegate() != null){
			((IOffersBrowserConfig)getDelegate()).setBrowserTitleBackgroundColor(int0xcolor);
		}else{
			// The Class array holds int.class, the primitive type, while the int value itself is
			// autoboxed into the Object array.
			deferCall(this.getClass(), new Class[]{int.class}, new Object[]{int0xcolor});
		}
	}

	@Override
	public void setBrowserTitleText(String title) {
		if(getDelegate() != null){
			((IOffersBrowserConfig)getDelegate()).setBrowserTitleText(title);
		}else{
			deferCall(this.getClass(), new Class[]{String.class}, new Object[]{title});
		}
	}

	@Override
	public void setPointsLayoutVisibility(boolean isVisibility) {
		if(getDelegate() != null){
			((IOffersBrowserConfig)getDelegate()).setPointsLayoutVisibility(isVisibility);
		}else{
			deferCall(this.getClass(), new Class[]{boolean.class}, new Object[]{isVisibility});
		}
	}

}
