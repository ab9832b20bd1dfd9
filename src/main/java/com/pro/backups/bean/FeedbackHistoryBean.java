/*
 * Holds a feedback-history reply in three levels: the outer object has data, data has a list of
 * rows, and each row is one feedback entry with an id, its text, a creation time and a status.
 * Only plain getters and setters exist, and nothing here checks or converts the values.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 历史反馈（getHistory）
 */
public class FeedbackHistoryBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null until set, so code that loops over rows should check for null first.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {

            private int id;
            private String content;
            private String createTime;
            /**
             * Kept as a string, so any status check here is a text comparison, not a numeric one.
             */
            private String status;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

        }

    }

}
