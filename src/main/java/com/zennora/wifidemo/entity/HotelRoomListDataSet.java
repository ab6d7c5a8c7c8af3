/*
 * Holds one hotel room row: id, an int state code, icon URL, name, and selling and market prices
 * kept as strings. It implements Serializable and has only int and String fields, so a whole
 * instance can be written with Java serialization, for example as an Intent extra.
 */
package com.zennora.wifidemo.entity;

import java.io.Serializable;

/**
 * 酒店房间列表界面数据
 */
public class HotelRoomListDataSet implements Serializable{

    /**房间ID**/
    private int roomId;

    /**房间状态**/
    private int roomState;

    /**房间显示图片url**/
    private String roomIconUrl;

    /**房间名字**/
    private String roomName;

    /**房间销售价格**/
    private String sellPrice;

    /**房间市场价格**/
    private String marketPrice;

    /**
     * Values are stored unchecked. This class gives no meaning to particular roomState numbers,
     * and the prices are never parsed.
     */
    public HotelRoomListDataSet(int roomId, int roomState, String roomIconUrl, String roomName, String sellPrice, String marketPrice) {
        this.roomId = roomId;
        this.roomState = roomState;
        this.roomIconUrl = roomIconUrl;
        this.roomName = roomName;
        this.sellPrice = sellPrice;
        this.marketPrice = marketPrice;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomState() {
        return roomState;
    }

    public void setRoomState(int roomState) {
        this.roomState = roomState;
    }

    public String getRoomIconUrl() {
        return roomIconUrl;
    }

    public void setRoomIconUrl(String roomIconUrl) {
        this.roomIconUrl = roomIconUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    /**
     * Builds a debug string with String fields in single quotes, for example
     * HotelRoomListDataSet{roomId=3, roomState=1, roomIconUrl='a.png', ...}. Null strings print as
     * 'null'.
     */
    @Override
    public String toString() {
        return "HotelRoomListDataSet{" +
                "roomId=" + roomId +
                ", roomState=" + roomState +
                ", roomIconUrl='" + roomIconUrl + '\'' +
                ", roomName='" + roomName + '\'' +
                ", sellPrice='" + sellPrice + '\'' +
                ", marketPrice='" + marketPrice + '\'' +
                '}';
    }
}
