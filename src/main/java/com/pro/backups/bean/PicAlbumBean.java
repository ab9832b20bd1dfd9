/*
 * One cloud album entry with a name, a count and a select flag. There is no constructor, so the
 * fields start as null, 0 and false.
 */
package com.pro.backups.bean;

import java.io.Serializable;

/**
 * 云端相册
 */
public class PicAlbumBean implements Serializable {

    private String name;
    /**
     * A stored count only; it is not derived from any list here.
     */
    private int num;
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
