/*
 * Holds one room line of a hotel order for the payment screen: room picture, name, unit price,
 * number of rooms, number of nights and stay dates. The constructor sets every field once, and
 * there are no setters, so the values never change afterwards. Price and dates are kept as the
 * text they were given, so any arithmetic or date comparison needs parsing first.
 */
package com.zennora.wifidemo.entity;

/**
 * 酒店订单 房间信息数据
 */
public class HotelOrderPaymentDataSet {
    /**房间图片url**/
    private String roomIconUrl;
    /**房间名字**/
    private String roomName;
    /**单价**/
    private String salePrice;
    /**房间数量**/
    private int selectedCount;
    /**共几晚**/
    private int nightCount;
    /**入住日期**/
    private String checkInDate;
    /**退房日期**/
    private String checkOutDate;

    public HotelOrderPaymentDataSet(String roomIconUrl, String roomName, String salePrice, int selectedCount,
                                    int nightCount, String checkInDate, String checkOutDate) {
        this.roomIconUrl = roomIconUrl;
        this.roomName = roomName;
        this.salePrice = salePrice;
        this.selectedCount = selectedCount;
        this.nightCount = nightCount;
        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;
    }

    public String getRoomIconUrl() {
        return roomIconUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public int getNightCount() {
        return nightCount;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }
}
