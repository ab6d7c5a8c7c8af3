// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package client.offers.sdk.api.wall;

public interface IOffersBrowserConfig {
	int getBrowserTitleBackgroundColor();
	String getBrowserTitleText();
	boolean isPointsLayoutVisbility();
	void setBrowserTitleBackgroundColor(int int0xcolor);
	void setBrowserTitleText(String title);
	void setPointsLayoutVisibility(boolean isVisibility);
}
