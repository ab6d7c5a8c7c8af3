/*
 * Holds one integral-wall platform record with twelve fields: the record id, creating and updating
 * user numbers, a creation time string, an ordering index, the platform name, description, key and
 * icon URL, and three int flags (isopened, state, delflag). Values come in through the single
 * constructor and each has one getter and one setter. Nothing is derived or checked.
 */
package com.zennora.wifidemo.entity;

/**
 * 积分墙数据
 */
public class IntegralWallDataSet {
    private int id;
    /**
     * Kept as the raw string given. No date parsing happens here, so its format is whatever the
     * source supplied.
     */
    private String createTime;
    private int index;
    private int createUser;
    private String platformName;
    /**
     * isopened, state and delflag are plain ints. This class defines no meaning for particular
     * values and accepts any int.
     */
    private int isopened;
    private String iconUrl;
    private int state;
    private String platformDesc;
    /**
     * This key is included in the toString output below, so logging an instance prints it in full.
     */
    private String platformKey;
    private int delflag;
    private int updateUser;

    /**
     * The parameter order must match the call site exactly. Neighbouring parameters often share a
     * type (int or String), so swapped arguments still compile.
     */
    public IntegralWallDataSet(int id, String createTime, int index, int createUser, String platformName, int isopened, String iconUrl, int state, String platformDesc, String platformKey, int delflag, int updateUser) {
        this.id = id;
        this.createTime = createTime;
        this.index = index;
        this.createUser = createUser;
        this.platformName = platformName;
        this.isopened = isopened;
        this.iconUrl = iconUrl;
        this.state = state;
        this.platformDesc = platformDesc;
        this.platformKey = platformKey;
        this.delflag = delflag;
        this.updateUser = updateUser;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCreateUser() {
        return createUser;
    }

    public void setCreateUser(int createUser) {
        this.createUser = createUser;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getIsopened() {
        return isopened;
    }

    public void setIsopened(int isopened) {
        this.isopened = isopened;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPlatformDesc() {
        return platformDesc;
    }

    public void setPlatformDesc(String platformDesc) {
        this.platformDesc = platformDesc;
    }

    public String getPlatformKey() {
        return platformKey;
    }

    public void setPlatformKey(String platformKey) {
        this.platformKey = platformKey;
    }

    public int getDelflag() {
        return delflag;
    }

    public void setDelflag(int delflag) {
        this.delflag = delflag;
    }

    public int getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(int updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * Lists all twelve fields in declaration order, quoting the String fields. Null strings appear
     * as 'null'.
     */
    @Override
    public String toString() {
        return "IntegralWallDataSet{" +
                "id=" + id +
                ", createTime='" + createTime + '\'' +
                ", index=" + index +
                ", createUser=" + createUser +
                ", platformName='" + platformName + '\'' +
                ", isopened=" + isopened +
                ", iconUrl='" + iconUrl + '\'' +
                ", state=" + state +
                ", platformDesc='" + platformDesc + '\'' +
                ", platformKey='" + platformKey + '\'' +
                ", delflag=" + delflag +
                ", updateUser=" + updateUser +
                '}';
    }
}
