/*
 * Holds one room type's booking request: the room id, the stay dates and the room count, all fixed
 * at construction.
 */
package com.zennora.wifidemo.entity;

/**
 * 预定房间请求参数：一种房型的入住、退房日期和间数（由fastjson按getter转为json）
 */
public class roomInfoList {
    private int roomId;
    private String checkInDate;
    private String checkOutDate;
    private int roomCount;

    public roomInfoList(int roomId, String checkInDate, String checkOutDate, int roomCount) {
        this.roomId = roomId;
        this.checkInDate = checkInDate;
        this.checkOutDate = checkOutDate;
        this.roomCount = roomCount;
    }

    /**
     * fastjson names each JSON key after its getter, so renaming any getter here changes the key
     * sent to the server.
     */
    public int getRoomId() {
        return roomId;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public int getRoomCount() {
        return roomCount;
    }
}
