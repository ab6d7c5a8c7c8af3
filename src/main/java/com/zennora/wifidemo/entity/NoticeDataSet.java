/*
 * Immutable record for one notice-list entry: the constructor sets every field and only getters
 * follow. The publish time is kept as the text it was given, and the read count is a plain int, so
 * showing it needs only a conversion to text.
 */
package com.zennora.wifidemo.entity;

/**
 * 公告列表的一条：编号、标题、副标题、图片地址、发布时间、阅读次数
 */
public class NoticeDataSet {

    private int id;
    private String title;
    private String subtitle;
    private String imgUrl;
    private String createTime;
    private int clicks;

    public NoticeDataSet(int id, String title, String subtitle, String imgUrl, String createTime, int clicks) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imgUrl = imgUrl;
        this.createTime = createTime;
        this.clicks = clicks;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getClicks() {
        return clicks;
    }
}
