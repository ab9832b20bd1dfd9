/*
 * Holds a list of consumption records under data. Each record keeps its status, title, creation
 * time and price as strings, plus a payment type of unspecified kind.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 消费记录（history）
 */
public class ConsumeBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so records can be created without an enclosing ConsumeBean instance.
     */
    public static class DataBean {

        private String status;
        private String title;
        private String createTime;
        private String price;
        /**
         * Typed as Object, so it can hold any value the data source supplied, including null;
         * check its type before use.
         */
        private Object payType;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public Object getPayType() {
            return payType;
        }

        public void setPayType(Object payType) {
            this.payType = payType;
        }

    }

}
