package client.offers.sdk.impl.wall;

import android.content.Context;

import client.offers.sdk.api.wall.IOffersBrowserConfig;

/** Test delegate at the name ServiceClassNames gives; it can be made only once available is set, and keeps its context. */
public class OffersBrowserConfigImpl implements IOffersBrowserConfig {
	public static boolean available;
	public static Context context;

	public OffersBrowserConfigImpl(Context context) {
		// Tests set available to decide whether this delegate can be created. Constructing it
		// earlier throws.
		if (!available) throw new IllegalStateException("not installed yet");
		// The context is static, so the most recently constructed instance's context is what
		// stays, across tests as well.
		OffersBrowserConfigImpl.context = context;
	}

	public int getBrowserTitleBackgroundColor() { return 0; }
	public String getBrowserTitleText() { return "delegate"; }
	public boolean isPointsLayoutVisbility() { return false; }
	public void setBrowserTitleBackgroundColor(int int0xcolor) { }
	public void setBrowserTitleText(String title) { }
	public void setPointsLayoutVisibility(boolean isVisibility) { }
}
