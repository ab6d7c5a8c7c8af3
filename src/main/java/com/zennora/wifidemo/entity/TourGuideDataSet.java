/*
 * Read-only entry in the guide list, built once and read through getters. The same type serves
 * scenic spots, toilets and sightseeing cars: itemClass tells which, and state carries the crowd
 * level. Distance is kept as display text.
 */
package com.zennora.wifidemo.entity;

/**
 * 导览列表数据：景点、卫生间或观光车一项
 */
public class TourGuideDataSet {
    /**景点ID**/
    private int itemId;

    /**图标url**/
    private String iconUrl;

    /**名字**/
    private String name;

    /**直线距离**/
    private String distance;

    /**人流状态(服务器字段isFree)：0空闲，1正常，2拥挤**/
    private int state;

    /**类别：0景点，1卫生间，3观光车**/
    private int itemClass;

    /**
     * Takes state and itemClass as raw codes with no range check, so an unlisted value passes
     * through unchanged.
     */
    public TourGuideDataSet(int itemId, String iconUrl, String name, String distance, int state, int itemClass) {
        this.itemId = itemId;
        this.iconUrl = iconUrl;
        this.name = name;
        this.distance = distance;
        this.state = state;
        this.itemClass = itemClass;
    }

    public int getItemId() {
        return itemId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public int getState() {
        return state;
    }

    public int getItemClass() {
        return itemClass;
    }
}
