/*
 * Holds one text reply: data carries a single content string.
 */
package com.pro.backups.bean;

/**
 * 协议/说明内容（getRule）
 */
public class RuleBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set, so a caller that shows it has to handle the missing case.
         */
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

    }

}
