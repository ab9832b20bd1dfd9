/*
 * One cell of the document-category grid: an icon resource id, a category name and a count. The
 * constructor sets all three, and the setters can change them.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 文档分类（顶部类型格子）
 */
public class FileTypeBean implements Serializable {

    private int typeIconId;
    private String name;
    /**
     * A stored number, not derived from any list here, so it changes only through setNum.
     */
    private int num;

    public FileTypeBean(int typeIconId, String name, int num) {
        this.typeIconId = typeIconId;
        this.name = name;
        this.num = num;
    }

    public int getTypeIconId() {
        return typeIconId;
    }

    public void setTypeIconId(int typeIconId) {
        this.typeIconId = typeIconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
