/*
 * Holds one hotel list row. All nine fields are set once in the constructor and exposed only
 * through getters, since there are no setters.
 */
package com.zennora.wifidemo.entity;

/**
 * 酒店列表item 数据
 */
public class HotelListDataSet {
    /**酒店ID**/
    private int hotelId;
    /**酒店图片url**/
    private String hotelIconUrl;
    /**酒店名字**/
    private String hotelName;
    /**酒店电话**/
    private String phone;
    /**距离**/
    private String distance;
    /**是否有房**/
    private boolean haveRoom;
    /**最低售价**/
    private String salePrice;
    /**纬度**/
    private String lat;
    /**经度**/
    private String lon;

    /**
     * Arguments follow the field order. The two coordinates come last, latitude before longitude.
     */
    public HotelListDataSet(int hotelId, String hotelIconUrl, String hotelName, String phone,
                            String distance, boolean haveRoom, String salePrice, String lat, String lon) {
        this.hotelId = hotelId;
        this.hotelIconUrl = hotelIconUrl;
        this.hotelName = hotelName;
        this.phone = phone;
        // Distance, price and coordinates stay as the strings given, with no parsing or units
        // applied here.
        this.distance = distance;
        this.haveRoom = haveRoom;
        this.salePrice = salePrice;
        this.lat = lat;
        this.lon = lon;
    }

    public int getHotelId() {
        return hotelId;
    }

    public String getHotelIconUrl() {
        return hotelIconUrl;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isHaveRoom() {
        return haveRoom;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
