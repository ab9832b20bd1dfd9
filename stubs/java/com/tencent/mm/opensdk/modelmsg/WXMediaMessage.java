/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.opensdk), whose real calls need the WeChat
 * app, which can't run here. The message shared to WeChat: a media object plus title, description
 * and thumbnail (JPEG bytes, as the real SDK keeps them).
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public final class WXMediaMessage {

    /** What a message carries: a file, a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            thumbData = out.toByteArray();
            out.close();
        } catch (Exception e) {
            Log.e("MicroMsg.SDK.WXMediaMessage", "setThumbImage exception:" + e.getMessage());
        }
    }
}
