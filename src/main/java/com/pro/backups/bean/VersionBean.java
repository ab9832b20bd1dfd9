/*
 * Holds a version reply: a top-level code and data with a version string, a url and a remark.
 */
package com.pro.backups.bean;

/**
 * 版本信息（getVersion）
 */
public class VersionBean {

    /**
     * Kept beside data, so a caller can test the result code before reading data, which stays null
     * if it was never set.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Text, so comparing versions by this string is textual: "1.10" sorts below "1.9" even
         * though 10 > 9 in the second part.
         */
        private String no;
        private String url;
        private String remark;

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

    }

}
