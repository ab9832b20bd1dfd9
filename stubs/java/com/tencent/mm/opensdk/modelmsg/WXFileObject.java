/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.opensdk), whose real calls need the WeChat
 * app, which can't run here. A local file shared to WeChat.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    public WXFileObject(String filePath) {
        this.filePath = filePath;
    }
}
