/*
 * Stands in for com.tencent.tauth.UiError from the QQ open SDK, which no registry serves. A small
 * replacement: the error that Tencent hands to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
