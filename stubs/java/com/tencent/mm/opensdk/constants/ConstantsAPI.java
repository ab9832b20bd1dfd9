/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.opensdk), whose real calls need the WeChat
 * app, which can't run here. Only the members the app uses. Command types as the real SDK numbers them.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
