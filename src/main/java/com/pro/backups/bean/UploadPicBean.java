/*
 * Upload result carrying a numeric code and a url string; no message field is kept.
 */
package com.pro.backups.bean;

/**
 * 上传图片/文件结果（uploadPic）
 */
public class UploadPicBean {

    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
