/*
 * Wraps the home-menu reply: data is a list of entries, each with an id, a model text, a remark
 * and a status. Only the entry class is Serializable, so single entries, not the list wrapper, can
 * go through Java serialization.
 */
package com.pro.backups.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页菜单（getSetting）：code、msg、data[]。data 的每一行是一种备份类型，status 为 "1" 的才显示。
 */
public class MenuBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * 一种备份类型：id 1 联系人、2 短信、3 照片、4 通话记录、5 文档、6 音频、7 应用、8 视频、9 微信/QQ。
     * 以 "BEAN" 传给 MainItemActivity，所以要可序列化。
     */
    public static class DataBean implements Serializable {
        /**
         * Primitive, so an entry without an id reads as 0, which is none of the listed types.
         */
        private int id;
        private String model;
        private String remark;
        /**
         * Kept as text, so a visibility check compares against the string "1", not the number 1.
         */
        private String status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
