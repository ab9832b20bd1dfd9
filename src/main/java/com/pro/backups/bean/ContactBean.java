/*
 * Serializable contact with id, name and phone. The name feeds the pinyin index through getTarget,
 * and a public flag marks selection.
 */
package com.pro.backups.bean;

import com.pro.backups.utils.side.BaseIndexPinyinBean;

import java.io.Serializable;

/**
 * 联系人实体类
 */
public class ContactBean extends BaseIndexPinyinBean implements Serializable {

    private String id;
    /**
     * name and phone start as empty strings, so a fresh contact gives getTarget "" rather than
     * null unless setName(null) is called.
     */
    private String name = "";
    private String phone = "";
    /**
     * Public and also exposed through isSelect/setSelect; both routes change the same flag.
     */
    public boolean isSelect;

    public ContactBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    @Override
    public String getTarget() {
        return name;
    }

    @Override
    public String toString() {
        return "ContactBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
