/*
 * Uses Robolectric to check that the offers-wall managers return defaults while they have no
 * delegate, and that they replay earlier void calls once a delegate becomes available. It also
 * checks that each manager keeps the context from its first getInstance call.
 */
package waj.yjz.dtw.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import client.offers.sdk.impl.wall.OffersBrowserConfigImpl;
import client.offers.sdk.impl.wall.PointsManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test uses its own manager, since the managers are process-wide singletons. */
@RunWith(RobolectricTestRunner.class)
public class OffersWallManagersTest {

	@Test
	public void valueCallsAnswerDefaultsWithoutDelegate() {
		OffersManager offers = OffersManager.getInstance(RuntimeEnvironment.getApplication());
		// With no delegate, the value calls return false and null.
		assertFalse(offers.checkOffersAdConfig());
		assertNull(offers.getCustomUserId());
	}

	@Test
	public void voidCallsAreDeferredUntilDelegateExists() {
		PointsManager points = PointsManager.getInstance(RuntimeEnvironment.getApplication());
		points.setEnableEarnPointsToastTips(true);
		assertFalse(points.isEnableEarnPointsToastTips());
		// -1 is the default points value with no delegate.
		assertEquals(-1f, points.queryPoints(), 0f);

		// Once this flag is set, the earlier setEnableEarnPointsToastTips(true) is visible through
		// the delegate, so the call was kept and replayed; the notification setting was never set,
		// so it stays false.
		PointsManagerImpl.available = true;
		assertTrue(points.isEnableEarnPointsToastTips());
		assertFalse(points.isEnableEarnPointsNotification());
	}

	@Test
	public void getInstanceKeepsFirstContext() {
		Context first = RuntimeEnvironment.getApplication();
		OffersBrowserConfig config = OffersBrowserConfig.getInstance(first);
		// A second call with a wrapping context returns the same object.
		assertSame(config, OffersBrowserConfig.getInstance(new ContextWrapper(first)));

		OffersBrowserConfigImpl.available = true;
		assertEquals("delegate", config.getBrowserTitleText());
		// The delegate received the first context, not the wrapper.
		assertSame(first, OffersBrowserConfigImpl.context);
	}
}
