/*
 * Three-level holder for feedback details: a data object containing a records list. Each record
 * carries a user name, a server name, the content, a reply time and an image string.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 反馈详情（getFeedbackDetail）
 */
public class FeedbackDetailsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested types let each level be built without an instance of the level above.
     */
    public static class DataBean {

        /**
         * Stays null until set, so code that iterates it needs a null check.
         */
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public static class RecordsBean {

            private String userName;
            private String serverName;
            private String content;
            private String replyTime;
            /**
             * A single string rather than a list, so each record holds at most one image value.
             */
            private String img;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getServerName() {
                return serverName;
            }

            public void setServerName(String serverName) {
                this.serverName = serverName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getReplyTime() {
                return replyTime;
            }

            public void setReplyTime(String replyTime) {
                this.replyTime = replyTime;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

        }

    }

}
