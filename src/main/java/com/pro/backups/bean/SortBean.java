/*
 * One sort option: a name and a selected flag, both set by the constructor and changeable through
 * setters.
 */
package com.pro.backups.bean;

/**
 * 排序方式
 */
public class SortBean {

    private String name;
    /**
     * Each instance holds its own flag, so nothing here keeps several options from being selected
     * at once.
     */
    private boolean select;

    public SortBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
