/*
 * Holds the image-list reply: data is a list of entries, each with an image value, a link, a
 * status and a jump value.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 广告/引导图片（getImg）
 */
public class ImageBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String img;
        private String url;
        private String status;
        /**
         * Kept as text, not a boolean, so any jump check compares strings; status is stored the
         * same way.
         */
        private String isJump;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIsJump() {
            return isJump;
        }

        public void setIsJump(String isJump) {
            this.isJump = isJump;
        }

    }

}
