/*
 * Plain holder for the extra plan list, shaped like VipAllSetBean's items but keyed by id and
 * carrying no name; each DataBean has a price, size, unit and a select flag that starts false.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 其他套餐（getOther）
 */
public class VipOtherSetBean {

    /**
     * Null until setData runs; the getter returns the stored list itself.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int id;
        /**
         * A String like the other plan bean's price, so numeric use needs parsing first.
         */
        private String price;
        private int panSize;
        private String unit;
        private boolean select;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getPanSize() {
            return panSize;
        }

        public void setPanSize(int panSize) {
            this.panSize = panSize;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

    }

}
