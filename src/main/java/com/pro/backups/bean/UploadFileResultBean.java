/*
 * Upload result with a code, a message and untyped data; only code has accessors.
 */
package com.pro.backups.bean;

/**
 * 上传文件结果
 */
public class UploadFileResultBean {

    private int code;
    private String msg;
    /**
     * Declared as Object, so its shape is not fixed; it is read back only through toString.
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "UploadFileResultBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
