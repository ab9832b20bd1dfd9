/*
 * Plain holder for a list of membership plans: data holds one DataBean per plan, each with an id,
 * name, price, size and unit, plus a select flag that starts false and changes only through
 * setSelect.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 会员套餐（getAll）
 */
public class VipAllSetBean {

    /**
     * Null until setData is called; getData hands back the same list, not a copy.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private int memberId;
        private String memberName;
        /**
         * The price is a String, so callers must parse it before any arithmetic; panSize, by
         * contrast, is an int.
         */
        private String price;
        private int panSize;
        private String unit;
        private boolean select;

        public int getMemberId() {
            return memberId;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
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
