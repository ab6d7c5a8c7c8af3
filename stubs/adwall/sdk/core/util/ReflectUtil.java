// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package adwall.sdk.core.util;

import java.lang.reflect.Constructor;

public final class ReflectUtil {

	private ReflectUtil() {
	}

	/** Creates className through the constructor taking types; null when the class does not load or the constructor fails. */
	public static Object newInstance(ClassLoader loader, String className, Class<?>[] types, Object[] args) {
		try {
			Constructor<?> constructor = Class.forName(className, true, loader).getDeclaredConstructor(types);
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
}
