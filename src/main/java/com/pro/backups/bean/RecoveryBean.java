/*
 * Describes one recovery record: where the restored file was saved, its name, the recovery-time
 * text, a type number and a size, plus a select flag. There is no constructor, so every value
 * arrives through a setter.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 恢复记录（DbManagerForRecovery 的一行）：保存路径、文件名、恢复时间 "yyyy/MM/dd HH:mm:ss"、
 * 类型（菜单 id）、大小（字节数的十进制字符串）。
 */
public class RecoveryBean implements Serializable {

    private String path;
    private String name;
    private String lastModifiedTime;
    /**
     * Primitive, so an unset type reads 0.
     */
    private int type;
    /**
     * Being text, this must be parsed before arithmetic or comparing sizes: Long.parseLong("2048")
     * gives 2048, while plain string order puts "900" after "2048".
     */
    private String size;
    private boolean select;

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

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Quotes size like the other string fields, while type prints without quotes.
     */
    @Override
    public String toString() {
        return "RecoveryBean{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", lastModifiedTime='" + lastModifiedTime + '\'' +
                ", type=" + type +
                ", size='" + size + '\'' +
                ", select=" + select +
                '}';
    }
}
