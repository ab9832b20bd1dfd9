/*
 * Holds the share reply: data carries a link, a title, a content text and a logo value, all
 * strings, with getters and setters only.
 */
package com.pro.backups.bean;

/**
 * 分享信息（getShare）
 */
public class ShareBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String url;
        private String title;
        private String content;
        /**
         * Plain text; nothing in this class loads or checks it.
         */
        private String logo;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

    }

}
