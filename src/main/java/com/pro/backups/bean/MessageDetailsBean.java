/*
 * Holds one message's details: data carries its title, content and creation time as strings.
 * Unlike the list rows, it has no id, so nothing in it links the details back to a row.
 */
package com.pro.backups.bean;

/**
 * 消息详情（getDetail）
 */
public class MessageDetailsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String title;
        private String content;
        private String createTime;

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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

    }

}
