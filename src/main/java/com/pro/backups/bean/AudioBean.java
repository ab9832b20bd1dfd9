/*
 * Holds one local audio file's path, name, size and formatted modification time, plus selection
 * and cloud-backup flags for the list UI.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 本地音频
 */
public class AudioBean implements Serializable {

    private String path;
    private String name;
    private long size;
    private String date;//修改时间 yyyy/MM/dd HH:mm:ss
    private boolean select;
    private boolean backup;

    /**
     * Takes only the file data, so a new instance starts unselected and not marked as backed up.
     */
    public AudioBean(String path, String name, long size, String date) {
        this.path = path;
        this.name = name;
        this.size = size;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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
