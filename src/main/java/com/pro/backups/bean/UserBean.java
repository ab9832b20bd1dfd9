/*
 * Holds the current-user reply: data carries an avatar, a nickname, a username, a numeric user id,
 * a type, a membership name, an expiry-time text and two storage sizes. Only plain getters and
 * setters exist, and no field is derived from another.
 */
package com.pro.backups.bean;

/**
 * 当前登录用户信息（getUser）
 */
public class UserBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String avatar;
        private String nickName;
        private String username;
        /**
         * Primitive, so a reply without it reads 0.
         */
        private int userId;
        /**
         * Kept as a string, so any check on the type is a text comparison.
         */
        private String type;
        private String memberName;
        /**
         * Raw text, not parsed into a date here, so any expiry check must parse it first.
         */
        private String expTime;
        /**
         * Both pan fields are longs, so values past the int limit of about 2.1 billion fit without
         * overflow; this class does not relate the two.
         */
        private long panSize;
        private long panAvailable;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getExpTime() {
            return expTime;
        }

        public void setExpTime(String expTime) {
            this.expTime = expTime;
        }

        public long getPanSize() {
            return panSize;
        }

        public void setPanSize(long panSize) {
            this.panSize = panSize;
        }

        public long getPanAvailable() {
            return panAvailable;
        }

        public void setPanAvailable(long panAvailable) {
            this.panAvailable = panAvailable;
        }

    }

}
