/*
 * Carries the room choice for a hotel order: room id and name, unit sale price as a string, number
 * of rooms selected, check-in and check-out date strings, and a night count. Fields are filled by
 * the constructor and adjusted by setters. Nothing here computes one value from another.
 */
package com.zennora.wifidemo.entity;

/**
 * 酒店下单 房间信息数据
 * */
public class MakeHotelRoomOrderDataSet {

    private int roomId;
    private String roomName;
    private String salePrice;
    private int selectedCount;
    /**
     * The dates are strings stored as given. nightCount is held separately and is not derived from
     * them, so changing a date with a setter leaves nightCount unchanged.
     */
    private String selectCheckInDate;
    private String selectCheckOutDate;
    private int nightCount;

    /**
     * selectedCount and nightCount are accepted without range checks, so zero or negative values
     * are stored as they are.
     */
    public MakeHotelRoomOrderDataSet(int roomId, String roomName, String salePrice, int selectedCount, String selectCheckInDate, String selectCheckOutDate,int nightCount) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.salePrice = salePrice;
        this.selectedCount = selectedCount;
        this.selectCheckInDate = selectCheckInDate;
        this.selectCheckOutDate = selectCheckOutDate;
        this.nightCount = nightCount;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getSelectCheckInDate() {
        return selectCheckInDate;
    }

    public void setSelectCheckInDate(String selectCheckInDate) {
        this.selectCheckInDate = selectCheckInDate;
    }

    public String getSelectCheckOutDate() {
        return selectCheckOutDate;
    }

    public void setSelectCheckOutDate(String selectCheckOutDate) {
        this.selectCheckOutDate = selectCheckOutDate;
    }

    public int getNightCount() {
        return nightCount;
    }

    public void setNightCount(int nightCount) {
        this.nightCount = nightCount;
    }

    /**
     * Debug string listing every field, with String fields wrapped in single quotes, for example
     * MakeHotelRoomOrderDataSet{roomId=7, roomName='Twin', ..., nightCount=2}.
     */
    @Override
    public String toString() {
        return "MakeHotelRoomOrderDataSet{" +
                "roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", salePrice='" + salePrice + '\'' +
                ", selectedCount=" + selectedCount +
                ", selectCheckInDate='" + selectCheckInDate + '\'' +
                ", selectCheckOutDate='" + selectCheckOutDate + '\'' +
                ", nightCount=" + nightCount +
                '}';
    }
}
