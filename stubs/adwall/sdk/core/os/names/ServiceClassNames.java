// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package adwall.sdk.core.os.names;

/** Names of the classes that implement the offers-wall services; a build without them gets no delegate. */
public final class ServiceClassNames {

	private static final String PACKAGE = "client.offers.sdk.impl.wall.";

	private ServiceClassNames() {
	}

	public static String offersManagerClassName() {
		return PACKAGE + "OffersManagerImpl";
	}

	public static String pointsManagerClassName() {
		return PACKAGE + "PointsManagerImpl";
	}

	public static String offersBrowserConfigClassName() {
		return PACKAGE + "OffersBrowserConfigImpl";
	}
}
