/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.opensdk), whose real calls need the WeChat
 * app, which can't run here. A request the app hands to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
