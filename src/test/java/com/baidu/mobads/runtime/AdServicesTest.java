/*
 * Checks that AdServices keeps first values. The singleton is initialised only once and keeps its
 * first context and helper. The container factory ignores null and takes only its first non-null
 * value. Both tests share one process-wide instance, so they assume no earlier call has already
 * set these values.
 */
package com.baidu.mobads.runtime;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;

import com.baidu.mobads.interfaces.IXAdContainerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {

	@Test
	public void initKeepsFirstContextAndBuildsHelperOnce() {
		Context first = RuntimeEnvironment.getApplication();
		AdServices services = AdServices.getInstance();
		services.init(first);
		MobadsHelper helper = services.getHelper();
		assertNotNull(helper);
		// A second init with a different context, even one wrapping the first, must change neither
		// the stored context nor the helper built the first time.
		services.init(new ContextWrapper(first));
		assertSame(first, services.getContext());
		assertSame(helper, services.getHelper());
	}

	@Test
	public void setContainerFactoryKeepsFirstNonNull() {
		IXAdContainerFactory first = new IXAdContainerFactory() { };
		AdServices services = AdServices.getInstance();
		// Setting null first shows that null does not count as the first value: the later non-null
		// factory is still kept, and the third is ignored.
		services.setContainerFactory(null);
		services.setContainerFactory(first);
		services.setContainerFactory(new IXAdContainerFactory() { });
		assertSame(first, services.getContainerFactory());
	}
}
