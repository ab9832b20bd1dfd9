/*
 * Holds the number-location reply: data is a list of phone and address pairs, both strings.
 */
package com.pro.backups.bean;

import java.util.List;

/**
 * 号码归属地（byTel）：code、msg、data[] {phone, address}。
 */
public class TelephoneAddressBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One lookup result; because phone is plain text, matching it with a local number compares
     * strings exactly, including spaces and prefixes.
     */
    public static class DataBean {
        private String phone;
        private String address;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
