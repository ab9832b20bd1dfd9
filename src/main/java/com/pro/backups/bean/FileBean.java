/*
 * Describes one local document: its path, display name, an icon resource id, a size, a short type
 * tag and a formatted modification time, plus two flags for selection and backup. The constructor
 * sets every field except those two flags, which start false. Serializable lets a whole instance
 * go through Java serialization.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 本地文档
 */
public class FileBean implements Serializable {

    private String path;
    private String name;
    private int iconId;
    /**
     * Kept as a long, so values past the int limit of about 2.1 billion still fit.
     */
    private long size;
    private String type;//xls doc ppt zip txt pdf unknow
    private String date;//修改时间 yyyy/MM/dd HH:mm:ss
    private boolean select;
    /**
     * Like select, this defaults to false and changes only through setBackup.
     */
    private boolean backup;

    public FileBean(String path, String name, int iconId, long size, String type, String date) {
        this.path = path;
        this.name = name;
        this.iconId = iconId;
        this.size = size;
        this.type = type;
        this.date = date;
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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isBackup() {
        return backup;
    }

    public void setBackup(boolean backup) {
        this.backup = backup;
    }
}
