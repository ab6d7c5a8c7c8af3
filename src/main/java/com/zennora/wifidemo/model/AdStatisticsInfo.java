/*
 * Holds four counters for one ad, stored as strings rather than numbers and exposed through plain
 * getters and setters. AdInfo keeps one through its adStatistics field. A counter that was never
 * set reads as null, not zero.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;

public class AdStatisticsInfo implements Serializable {

	private static final long serialVersionUID = -3659942050848216187L;
	
	private String browseCount;
	private String downloadCount;
	private String installCount;
	private String showCount;
	
	
	
	
	
	public String getBrowseCount() {
		return browseCount;
	}
	public void setBrowseCount(String browseCount) {
		this.browseCount = browseCount;
	}
	public String getDownloadCount() {
		return downloadCount;
	}
	public void setDownloadCount(String downloadCount) {
		this.downloadCount = downloadCount;
	}
	public String getInstallCount() {
		return installCount;
	}
	public void setInstallCount(String installCount) {
		this.installCount = installCount;
	}
	public String getShowCount() {
		return showCount;
	}
	public void setShowCount(String showCount) {
		this.showCount = showCount;
	}
	
	
}
