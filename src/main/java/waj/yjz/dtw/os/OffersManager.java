/*
 * Gives the app one shared entry point for offers-wall and share-wall operations by forwarding
 * each IOffersManager call to a delegate created through reflection. getInstance builds the single
 * instance, and the DelegatingService base obtains the delegate through createDelegate, which
 * calls loadDelegate. Every method first asks getDelegate() for that object. When it is null,
 * value-returning methods return false or null, and void methods pass their parameter types and
 * argument values to deferCall. The overloads differ only in those type arrays and the values
 * packed with them.
 */
package waj.yjz.dtw.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import waj.yjz.dtw.update.DelegatingService;
import adwall.sdk.core.util.ReflectUtil;
import adwall.sdk.core.os.names.ServiceClassNames;

import client.offers.sdk.api.wall.IOffersManager;
import client.offers.sdk.api.wall.Interface_ActivityListener;
import client.offers.sdk.api.wall.OffersWallDialogListener;

public class OffersManager extends DelegatingService implements IOffersManager{

	private volatile static OffersManager instance = null;
	
	private OffersManager(Context context) {
		super(context);
	}
	
	/**
	 * Double-checked locking: the unlocked null test skips synchronization once the instance
	 * exists, and the volatile field ensures other threads never see a partly constructed object.
	 * Only the Context from the first call is kept; later arguments are ignored.
	 */
	public static OffersManager getInstance(Context context){
		if(instance == null){
			synchronized (OffersManager.class) {
				if(instance == null){
					instance = new OffersManager(context);
				}
			}
		}
		return instance;
	}

	protected IOffersManager loadDelegate(Context context) {
		
		// The implementation is loaded through this class's own class loader and must have a
		// public-facing constructor taking a single Context, matching the parameter-type and
		// argument arrays given here.
		Object oManager = ReflectUtil.newInstance(getClass().getClassLoader(), ServiceClassNames.offersManagerClassName(), 
				new Class<?>[]{Context.class}, new Object[]{context});
		// A null result from ReflectUtil becomes a null delegate; a non-null object of the wrong
		// type makes the cast throw ClassCastException here.
		if(oManager != null){
			return (IOffersManager)oManager;
		}
		return null;
	}


	@Override
	protected Object createDelegate(Context context) {
		// Returning the loaded IOffersManager as Object satisfies the base class contract; the
		// methods below cast it back on every call.
		return loadDelegate(context);
	}

	
	@Override
	public boolean checkOffersAdConfig() {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).checkOffersAdConfig());
		}
		// With no delegate there is nothing to check, so the configuration is reported as not
		// valid.
		return false;
	}

	@Override
	public boolean checkOffersAdConfig(boolean isNeedCheckSubscriberId) {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).checkOffersAdConfig(isNeedCheckSubscriberId));
		}
		return false;
	}


	@Override
	public String getCustomUserId() {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).getCustomUserId());
		}
		return null;
	}

	@Override
	public Intent getShowOffersWallIntent(int browserType) {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).getShowOffersWallIntent(browserType));
		}
		// Callers must handle a null Intent when no delegate is available, for example before
		// starting an activity with it.
		return null;
	}

	@Override
	public String getSignatureMd5String() {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).getSignatureMd5String());
		}
		return null;
	}

	@Override
	public void handleIntent(Intent intent) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).handleIntent(intent);
		}else{
			// The Intent is packed with Intent.class so deferCall receives the exact parameter
			// type alongside the value.
			deferCall(this.getClass(), new Class[]{Intent.class}, new Object[]{intent});
		}
	}

	@Override
	public boolean isUsingServerCallBack() {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).isUsingServerCallBack());
		}
		return false;
	}
	
	@Override
	public void onAppExit() {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).onAppExit();
		}else{
			// Methods with no parameters pass null for both the type array and the argument array,
			// not empty arrays.
			deferCall(this.getClass(), null, null);
		}
	}
	
	@Override
	public void onAppLaunch() {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).onAppLaunch();
		}else{
			deferCall(this.getClass(), null, null);
		}
	}
	
	@Override
	public boolean registerToWx(String appId) {
		if(getDelegate() != null){
			return (((IOffersManager)getDelegate()).registerToWx(appId));
		}
		// Registration is reported as failed when no delegate exists, and unlike the void methods
		// this call is not passed to deferCall.
		return false;
	}

	@Override
	public void setCustomUserId(String customUserId) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).setCustomUserId(customUserId);
		}else{
			deferCall(this.getClass(), new Class[]{String.class}, new Object[]{customUserId});
		}
	}
	
	@Override
	public void setUsingServerCallBack(boolean bool) {
		if(getDelegate() != null){
			((IOffersManager) getDelegate()).setUsingServerCallBack(bool);
		}else{
			// The boolean is autoboxed into the Object array, while boolean.class keeps the
			// primitive parameter type recorded.
			deferCall(this.getClass(), new Class[]{boolean.class}, new Object[]{bool});
		}
	}
	
	@Override
	public void showOffersWall() {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWall();
		}else{
			deferCall(this.getClass(), null, null);
		}
	}
	
	@Override
	public void showOffersWall(Interface_ActivityListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWall(listener);
		}else{
			deferCall(this.getClass(), new Class[]{Interface_ActivityListener.class}, new Object[]{listener});
		}
	}
	
	@Override
	public void showOffersWallDialog(Activity activity) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity);
		}else{
			deferCall(this.getClass(), new Class[]{Activity.class}, new Object[]{activity});
		}
	}

	@Override
	public void showOffersWallDialog(Activity activity,
			double leftOffset, double topOffset) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity, leftOffset, topOffset);
		}else {
			// The double.class entries set this overload apart from the int variant below, which
			// has the same number of parameters; for example offsets 0.5 and 0.5 are recorded as
			// doubles here.
			deferCall(this.getClass(), new Class[]{Activity.class, double.class, double.class}, 
					new Object[]{activity, leftOffset, topOffset});
		}
	}

	@Override
	public void showOffersWallDialog(Activity activity,
			double leftOffset, double topOffset, OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity, leftOffset, topOffset, listener);
		}else{
			deferCall(this.getClass(), new Class[]{Activity.class, double.class, double.class, OffersWallDialogListener.class}, 
					new Object[]{activity, leftOffset, topOffset, listener});
		}
	}

	@Override
	public void showOffersWallDialog(Activity activity,
			int leftOffset, int topOffset) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity, leftOffset, topOffset);
		}else{
			// The int.class entries set this overload apart from the double variant above; offsets
			// 10 and 20 are boxed as Integer values.
			deferCall(this.getClass(), new Class[]{Activity.class, int.class, int.class}, 
					new Object[]{activity, leftOffset, topOffset});
		}
		
	}

	@Override
	public void showOffersWallDialog(Activity activity,
			int leftOffset, int topOffset, OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity, leftOffset, topOffset, listener);
		}else {
			// Four entries in each array, in declaration order, so the types and values line up
			// position by position.
			deferCall(this.getClass(), new Class[]{Activity.class, int.class, int.class, OffersWallDialogListener.class}, 
					new Object[]{activity, leftOffset, topOffset, listener});
		}
		
	}

	@Override
	public void showOffersWallDialog(Activity activity,
			OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showOffersWallDialog(activity, listener);
		}else {
			// Each type array matches its method's parameter list exactly, so overloads taking an
			// Activity alone, an Activity with offsets, or an Activity with a listener never share
			// the same type array.
			deferCall(this.getClass(), new Class[]{Activity.class, OffersWallDialogListener.class}, 
					new Object[]{activity, listener});
		}
	}

	@Override
	public void showShareWall() {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWall();
		}else{
			// Like the other no-argument calls, this passes null type and argument arrays.
			deferCall(this.getClass(), null, null);
		}
		
	}

	@Override
	public void showShareWall(Interface_ActivityListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWall(listener);
		}else{
			deferCall(this.getClass(), new Class[]{Interface_ActivityListener.class}, new Object[]{listener});
		}	
	}

	@Override
	public void showShareWallDialog(Activity activity) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity);
		}else{
			deferCall(this.getClass(), new Class[]{Activity.class}, new Object[]{activity});
		}
	}

	@Override
	public void showShareWallDialog(Activity activity,
			double leftOffset, double topOffset) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity, leftOffset, topOffset);
		}else {
			// Mirrors the offers-wall double overload, with the same parameter types but
			// forwarding to showShareWallDialog.
			deferCall(this.getClass(), new Class[]{Activity.class, double.class, double.class}, 
					new Object[]{activity, leftOffset, topOffset});
		}
	}

	@Override
	public void showShareWallDialog(Activity activity,
			double leftOffset, double topOffset, OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity, leftOffset, topOffset, listener);
		}else{
			deferCall(this.getClass(), new Class[]{Activity.class, double.class, double.class, OffersWallDialogListener.class}, 
					new Object[]{activity, leftOffset, topOffset, listener});
		}
	}

	@Override
	public void showShareWallDialog(Activity activity, int leftOffset,
			int topOffset) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity, leftOffset, topOffset);
		}else{
			// Int offsets are recorded with int.class, separate from the double overload above.
			deferCall(this.getClass(), new Class[]{Activity.class, int.class, int.class}, 
					new Object[]{activity, leftOffset, topOffset});
		}
	}

	@Override
	public void showShareWallDialog(Activity activity,
			int leftOffset, int topOffset, OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity, leftOffset, topOffset, listener);
		}else {
			deferCall(this.getClass(), new Class[]{Activity.class, int.class, int.class, OffersWallDialogListener.class}, 
					new Object[]{activity, leftOffset, topOffset, listener});
		}
	}

	@Override
	public void showShareWallDialog(Activity activity,
			OffersWallDialogListener listener) {
		if(getDelegate() != null){
			((IOffersManager)getDelegate()).showShareWallDialog(activity, listener);
		}else {
			// Last of the share-wall dialog overloads; the listener type is recorded as
			// OffersWallDialogListener, the type shared with the offers-wall dialogs.
			deferCall(this.getClass(), new Class[]{Activity.class, OffersWallDialogListener.class}, 
					new Object[]{activity, listener});
		}
	}

}
