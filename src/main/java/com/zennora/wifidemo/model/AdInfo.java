/*
 * Describes one ad as a flat set of string fields plus four nested parts: a list of ClickInfo
 * entries, an AdDetailInfo, an AdStatisticsInfo and a list of MethodInfo entries. Every member is
 * a plain getter or setter that stores or returns the reference as given, with no validation,
 * copying or defaults, so unset fields stay null. toString renders every field on one line for
 * logging. Values that look numeric, such as amount, hits and surplusHits, are kept as text, and
 * callers must parse them themselves.
 */
package com.zennora.wifidemo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdInfo implements Serializable {

	/**
	 * Changing this value, or a field's type, makes instances serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6529863315909157409L;
	private String adContent;
	private String adType;
	private String adId;
	/**
	 * Like the counters below, amount is text, so a parse such as Float.parseFloat(amount) throws
	 * when the field is null or not numeric.
	 */
	private String amount;
	private String description;
	private String hits;
	private String logoUrl;
	private String publishType;
	private String state;
	private String targetType;
	private String title;
	private String userEarning;
	private String userMaxEarning;
	private String nextTime;
	private String packageName;
	/**
	 * The nested parts are serialized along with the ad, so each object and list element stored
	 * here must itself be Serializable when written; AdDetailInfo, AdStatisticsInfo and MethodInfo
	 * are.
	 */
	private List<ClickInfo> adClickSet;
	private AdDetailInfo adDetail ;
	private AdStatisticsInfo adStatistics;
	/**
	 * Declared as ArrayList rather than List, so setMethodList accepts only ArrayList instances.
	 */
	private ArrayList<MethodInfo> methodList;
	private String targetUrl; 
	private String isTag;
	private String isOutdate;
	private String surplusHits;
	private String userProfit;
	private String keepTime;
	private String createTime;
	private String placeId;
	/**
	 * MethodInfo carries its own clickType, adId, publishType, userProfit and keepTime; nothing
	 * here keeps those copies in step with the ones on the ad.
	 */
	private String clickType;
	
	public String getUserProfit() {
		return userProfit;
	}
	public void setUserProfit(String userProfit) {
		this.userProfit = userProfit;
	}
	public String getSurplusHits() {
		return surplusHits;
	}
	public void setSurplusHits(String surplusHits) {
		this.surplusHits = surplusHits;
	}
	public String getIsTag() {
		return isTag;
	}
	public void setIsTag(String isTag) {
		this.isTag = isTag;
	}
	public String getIsOutdate() {
		return isOutdate;
	}
	public void setIsOutdate(String isOutdate) {
		this.isOutdate = isOutdate;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public String getClickType() {
		return clickType;
	}
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}
	public String getKeepTime() {
		return keepTime;
	}
	public void setKeepTime(String keepTime) {
		this.keepTime = keepTime;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through the result changes
	 * this ad.
	 */
	public ArrayList<MethodInfo> getMethodList() {
		return methodList;
	}
	public void setMethodList(ArrayList<MethodInfo> methodList) {
		this.methodList = methodList;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getPlaceId() {
		return placeId;
	}
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	public List<ClickInfo> getAdClickSet() {
		return adClickSet;
	}
	public void setAdClickSet(List<ClickInfo> adClickSet) {
		this.adClickSet = adClickSet;
	}
	public AdDetailInfo getAdDetail() {
		return adDetail;
	}
	public void setAdDetail(AdDetailInfo adDetail) {
		this.adDetail = adDetail;
	}
	public AdStatisticsInfo getAdStatistics() {
		return adStatistics;
	}
	public void setAdStatistics(AdStatisticsInfo adStatistics) {
		this.adStatistics = adStatistics;
	}
	public String getAdContent() {
		return adContent;
	}
	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}
	public String getAdType() {
		return adType;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getPublishType() {
		return publishType;
	}
	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTargetType() {
		return targetType;
	}
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUserEarning() {
		return userEarning;
	}
	public void setUserEarning(String userEarning) {
		this.userEarning = userEarning;
	}
	public String getUserMaxEarning() {
		return userMaxEarning;
	}
	public void setUserMaxEarning(String userMaxEarning) {
		this.userMaxEarning = userMaxEarning;
	}
	public String getNextTime() {
		return nextTime;
	}
	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	/**
	 * Null strings print as 'null' inside quotes, for example a missing title gives title='null'.
	 * adDetail and adStatistics print through Object.toString, as a class name and hash, because
	 * those classes don't override it. The lists print their elements in square brackets.
	 */
	@Override
	public String toString() {
		return "AdInfo{adContent='" + adContent + "', adType='" + adType
				+ "', adId='" + adId + "', amount='" + amount + "', description='"
				+ description + "', hits='" + hits + "', logoUrl='" + logoUrl
				+ "', publishType='" + publishType + "', state='" + state
				+ "', targetType='" + targetType + "', title='" + title
				+ "', userEarning='" + userEarning + "', userMaxEarning='"
				+ userMaxEarning + "', createTime='" + createTime + "', placeId='"
				+ placeId + "', packageName='" + packageName + "', adClickSet="
				+ adClickSet + ", adDetail=" + adDetail + ", adStatistics="
				+ adStatistics + ", methodList=" + methodList + ", targetUrl='"
				+ targetUrl + "', isTag='" + isTag + "', isOutdate='" + isOutdate
				+ "', surplusHits='" + surplusHits + "', keepTime='" + keepTime
				+ "', userProfit='" + userProfit + "', nextTime='" + nextTime
				+ "', clickType='" + clickType + "'}";
	}
	
	
	
	
}
