/*
 * Carries a set of temporary storage credentials: data holds a credentials object with an access
 * key id, an access key secret and a security token. Gson's @SerializedName on each field lets the
 * mapping accept either a lower-camel key or the same key with a capital first letter.
 */
package com.pro.backups.bean;

import com.google.gson.annotations.SerializedName;

/**
 * OSS STS 临时凭证
 */
public class OssTokenBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Gson fills this from either "credentials" or "Credentials"; if the reply has neither
         * key, it stays null, so check it before reading the keys.
         */
        @SerializedName(value = "credentials", alternate = {"Credentials"})
        private CredentialsBean credentials;

        public CredentialsBean getCredentials() {
            return credentials;
        }

        public void setCredentials(CredentialsBean credentials) {
            this.credentials = credentials;
        }
    }

    /**
     * Declared at the top level of OssTokenBean, not inside DataBean, but in this file only
     * DataBean refers to it.
     */
    public static class CredentialsBean {

        @SerializedName(value = "accessKeyId", alternate = {"AccessKeyId"})
        private String accessKeyId;
        @SerializedName(value = "accessKeySecret", alternate = {"AccessKeySecret"})
        private String accessKeySecret;
        /**
         * Each of the three fields takes the same two spellings, so a reply may mix lower-camel
         * and capitalised keys and still fill every field.
         */
        @SerializedName(value = "securityToken", alternate = {"SecurityToken"})
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }
}
