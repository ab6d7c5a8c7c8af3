/*
 * Holds one withdrawal record: the amount and times as strings, the source, type, currency and
 * state as bare int codes, and ids for the contribution, finance entry, updating admin and owner.
 * It has no logic beyond the all-fields constructor and one getter and setter per field. The
 * meaning of each int code is not defined here.
 */
package com.zennora.wifidemo.entity;

public class WithdrawalsRecorderDataSet {

    /**
     * The amount is text, so sums or comparisons need parsing first: compared as strings, "10.00"
     * sorts before "9.50".
     */
    private String cash; //提现金额
    private int cashSource;  //提现来源
    /**
     * Times are plain strings with no parsing here, so their format is whatever the caller
     * supplied.
     */
    private String cashTime;   //提现时间
    private int cashType;   //提现类型
    private int contributionId; //customerServicesId
    private int currencyType;  //货币类型
    private String description;   //提现描述
    private int financeId;  //客户资产Id
    private String immoveables;  //客户资产编号
    /**
     * A raw int code; no constants or checks limit its allowed values.
     */
    private int state;     //状态
    private String updateTime;  //更新时间
    private int updateUser;   //更新人（管理员）
    private int userId;  //资产人
    /**
     * Typed as Object, so callers must check and cast it before use.
     */
    private Object userInfo;

    /**
     * Takes fourteen parameters in field order, many of them ints, so swapping two of them still
     * compiles and stores the wrong values.
     */
    public WithdrawalsRecorderDataSet(String cash, int cashSource, String cashTime, int cashType, int contributionId, int currencyType, String description, int financeId, String immoveables, int state, String updateTime, int updateUser, int userId, Object userInfo) {
        this.cash = cash;
        this.cashSource = cashSource;
        this.cashTime = cashTime;
        this.cashType = cashType;
        this.contributionId = contributionId;
        this.currencyType = currencyType;
        this.description = description;
        this.financeId = financeId;
        this.immoveables = immoveables;
        this.state = state;
        this.updateTime = updateTime;
        this.updateUser = updateUser;
        this.userId = userId;
        this.userInfo = userInfo;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public int getCashSource() {
        return cashSource;
    }

    public void setCashSource(int cashSource) {
        this.cashSource = cashSource;
    }

    public String getCashTime() {
        return cashTime;
    }

    public void setCashTime(String cashTime) {
        this.cashTime = cashTime;
    }

    public int getCashType() {
        return cashType;
    }

    public void setCashType(int cashType) {
        this.cashType = cashType;
    }

    public int getContributionId() {
        return contributionId;
    }

    public void setContributionId(int contributionId) {
        this.contributionId = contributionId;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFinanceId() {
        return financeId;
    }

    public void setFinanceId(int financeId) {
        this.financeId = financeId;
    }

    public String getImmoveables() {
        return immoveables;
    }

    public void setImmoveables(String immoveables) {
        this.immoveables = immoveables;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(int updateUser) {
        this.updateUser = updateUser;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }
}
