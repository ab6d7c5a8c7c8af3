// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package waj.yjz.dtw.update;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a delegate made by createDelegate, trying again on each getDelegate until one is made.
 * Calls given to deferCall are kept and made on the delegate, in order, once it exists.
 */
public abstract class DelegatingService {

	private final Context context;
	private Object delegate;
	private final List<Object[]> deferred = new ArrayList<Object[]>();

	protected DelegatingService(Context context) {
		this.context = context;
	}

	/** The delegate, or null when createDelegate cannot make one (yet). */
	protected abstract Object createDelegate(Context context);

	protected synchronized Object getDelegate() {
		if (delegate == null) {
			delegate = createDelegate(context);
			if (delegate != null) {
				for (Object[] call : deferred) {
					invoke((String) call[0], (Class<?>[]) call[1], (Object[]) call[2]);
				}
				deferred.clear();
			}
		}
		return delegate;
	}

	/**
	 * Keeps a call of the calling method (a public method of cls, named from the stack) with
	 * these parameter types and arguments; null types and args stand for no parameters.
	 */
	protected synchronized void deferCall(Class<?> cls, Class<?>[] types, Object[] args) {
		String name = new Throwable().getStackTrace()[1].getMethodName();
		Class<?>[] t = types == null ? new Class<?>[0] : types;
		try {
			cls.getMethod(name, t);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(cls.getName() + " has no method " + name, e);
		}
		if (delegate != null) {
			invoke(name, t, args);
		} else {
			deferred.add(new Object[] {name, t, args});
		}
	}

	private void invoke(String name, Class<?>[] types, Object[] args) {
		try {
			Method method = delegate.getClass().getMethod(name, types);
			method.setAccessible(true);
			method.invoke(delegate, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
