/*
 * Pairs a time-range label with a message count and a selection flag. The label and count are
 * fixed at construction, since only the flag has a setter.
 */
package com.pro.backups.bean;

/**
 * 按时间备份短信的时间段实体类
 */
public class SmsTimeBean {

    private String content; //时间段名称
    private int num;        //短信数量
    private boolean select;

    public SmsTimeBean(String content, int num, boolean select) {
        this.content = content;
        this.num = num;
        this.select = select;
    }

    public String getContent() {
        return content;
    }

    public int getNum() {
        return num;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
