/*
 * Describes one local backup file with its path, name, modification-time text, an item count and a
 * note, plus a select flag for choosing entries. There is no constructor, so every field starts at
 * its default (null strings, 0, false) until a setter fills it.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 本地备份文件（DbManagerForFile 的一行）：路径、文件名、修改时间 "yyyy/MM/dd HH:mm:ss"、条数、备注。
 */
public class LocalFileBean implements Serializable {

    private String path;
    private String name;
    private String lastModifiedTime;
    private int num;
    private String note;
    /**
     * Defaults to false and changes only through setSelect.
     */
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Prints all six fields, select included, so two entries that differ only in selection print
     * differently.
     */
    @Override
    public String toString() {
        return "LocalFileBean{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", lastModifiedTime='" + lastModifiedTime + '\'' +
                ", num=" + num +
                ", note='" + note + '\'' +
                ", select=" + select +
                '}';
    }
}
