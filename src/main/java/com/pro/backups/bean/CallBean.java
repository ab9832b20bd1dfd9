/*
 * Serializable call-log entry: name, number, timestamp, duration and type, plus an address and a
 * selection flag that are filled separately.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 通话记录实体类
 */
public class CallBean implements Serializable {

    private String name;     //联系人名称
    private String number;   //电话号码
    private long date;       //日期
    private int duration;    //通话时长 秒
    private int type;        //通话类型 CallLog.Calls 的 TYPE
    private String address;  //归属地
    private boolean isSelect;

    /**
     * Leaves every field at its default (null, 0 or false), for code that fills the entry through
     * setters.
     */
    public CallBean() {
    }

    /**
     * Leaves address null and isSelect false; the address is set later through setAddress.
     */
    public CallBean(String name, String number, long date, int duration, int type) {
        this.name = name;
        this.number = number;
        this.date = date;
        this.duration = duration;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Prints every field, including address, which appears as null until it is set.
     */
    @Override
    public String toString() {
        return "CallBean{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", date=" + date +
                ", duration=" + duration +
                ", type=" + type +
                ", address='" + address + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
