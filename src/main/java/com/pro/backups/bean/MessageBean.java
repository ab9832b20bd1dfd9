/*
 * Holds a message-list reply in three levels: the outer object has data, data has a list of rows,
 * and each row is one message with an id, title, content and creation time. Only getters and
 * setters exist; nothing here sorts, filters or formats the rows.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 消息列表（getMsg）
 */
public class MessageBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {

            /**
             * Primitive, so it reads 0 when not set.
             */
            private int id;
            private String title;
            private String content;
            /**
             * Raw text; any date parsing, formatting or ordering happens outside this class.
             */
            private String createTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

        }

    }

}
