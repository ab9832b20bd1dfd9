/*
 * Stands in for com.tencent.tauth.IUiListener from the QQ open SDK, which no registry serves. A small
 * replacement: how Tencent reports the end of a login or a share.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** For a login, a JSONObject with openid, access_token and expires_in; for a share, {"ret":0}. */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
