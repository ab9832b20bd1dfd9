/*
 * Describes one received file found on disk: its path, name, icon resource, byte size, category,
 * formatted date and source flag, plus a selection flag that callers toggle. Implementing
 * Serializable lets a bean, or a list of them, travel through Java serialization such as Intent
 * extras.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 微信、QQ接收的文件实体类（FileUtils.getAllFiles 生成）
 */
public class WeChatQQBean implements Serializable {

    private String path;        //文件路径
    private String name;        //文件名
    private int iconId;         //类型图标
    /**
     * Stored in bytes as a long, so files over 2 GB fit.
     */
    private long size;          //文件大小 字节
    private String type;        //picture、video、file、unknow
    private String date;        //最后修改时间 yyyy/MM/dd HH:mm:ss
    private int isWeChatOrQQ;   //1 微信 2 QQ
    /**
     * Not a constructor argument, so every new bean starts unselected.
     */
    private boolean isSelect;

    /**
     * Sets every field except isSelect; values are stored as given, with no checks on null or
     * range.
     */
    public WeChatQQBean(String path, String name, int iconId, long size, String type, String date, int isWeChatOrQQ) {
        this.path = path;
        this.name = name;
        this.iconId = iconId;
        this.size = size;
        this.type = type;
        this.date = date;
        this.isWeChatOrQQ = isWeChatOrQQ;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsWeChatOrQQ() {
        return isWeChatOrQQ;
    }

    public void setIsWeChatOrQQ(int isWeChatOrQQ) {
        this.isWeChatOrQQ = isWeChatOrQQ;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Named setSelect rather than setIsSelect, pairing with isSelect() for the boolean field.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String toString() {
        // Prints every field, including the full path, for logging.
        return "WeChatQQBean{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", iconId=" + iconId +
                ", size=" + size +
                ", type='" + type + '\'' +
                ", date='" + date + '\'' +
                ", isWeChatOrQQ=" + isWeChatOrQQ +
                ", isSelect=" + isSelect +
                '}';
    }
}
