/*
 * Describes one local photo with a name, a path, a modification time and a description, plus
 * selection and backup flags that the constructor leaves false.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 本地照片
 */
public class PicBean implements Serializable {

    private String name;
    private String path;
    /**
     * A long because millisecond counts overflow an int; one year alone is about 31.5 billion ms,
     * far past the int limit of about 2.1 billion.
     */
    private long date;//修改时间，毫秒
    private String desc;
    private boolean select;
    private boolean backup;

    /**
     * Takes the four descriptive values; select and backup keep their false defaults until their
     * setters are called.
     */
    public PicBean(String name, String path, long date, String desc) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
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
