/*
 * Holds one choice in a shipping-address picker: the address id, a combined name-and-phone string,
 * the address text, and a selected flag.
 */
package com.zennora.wifidemo.entity;

/**
 * 选择收货地址 数据
 */

public class SelectAddressDataSet {

    /**地址Id**/
    private int addressId;

    /**收货人名字及电话**/
    private String nameAndTel;

    /**具体地址**/
    private String address;

    /**是否是选中**/
    private boolean isSelected;

    public SelectAddressDataSet(int addressId, String nameAndTel, String address, boolean isSelected) {
        this.addressId = addressId;
        this.nameAndTel = nameAndTel;
        this.address = address;
        this.isSelected = isSelected;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getNameAndTel() {
        return nameAndTel;
    }

    public void setNameAndTel(String nameAndTel) {
        this.nameAndTel = nameAndTel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The getter is isSelected and the setter is setSelected, following boolean bean naming for a
     * field that is itself called isSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this instance's flag. Keeping a single address selected across the list is left
     * to the code that holds the list.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The printed output includes the name, phone and address text in full.
     */
    @Override
    public String toString() {
        return "SelectAddressDataSet{" +
                "addressId=" + addressId +
                ", nameAndTel='" + nameAndTel + '\'' +
                ", address='" + address + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
