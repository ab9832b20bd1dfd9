/*
 * Represents one text message with a contact name, a number, a body, a date held as a long and a
 * type code, plus a selection flag. It has a no-argument constructor and a five-argument one;
 * neither sets the flag, so it starts false.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 短信实体类
 */
public class SmsBean implements Serializable {

    private String name;        //联系人名称
    private String phoneNumber; //电话号码
    private String smsBody;     //短信内容
    /**
     * Stored unchanged: both the constructor and setDate keep the value as given, with no unit
     * conversion.
     */
    private long date;          //日期
    private int type;           //类型 Telephony.Sms 的 TYPE
    /**
     * Its accessors are isSelect() and setSelect(boolean); the field name itself appears only in
     * toString.
     */
    private boolean isSelect;

    /**
     * Leaves every field at its default: null strings, 0 for date and type, and false for the
     * flag.
     */
    public SmsBean() {
    }

    public SmsBean(String name, String phoneNumber, String smsBody, long date, int type) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.smsBody = smsBody;
        this.date = date;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Includes the full message body, so the output grows with the text.
     */
    @Override
    public String toString() {
        return "SmsBean{" +
                "name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", smsBody='" + smsBody + '\'' +
                ", date=" + date +
                ", type=" + type +
                ", isSelect=" + isSelect +
                '}';
    }
}
