/*
 * Stand-in for the WeChat open SDK's response (com.tencent.mm.sdk.openapi.BaseResp).
 */
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's answer to a request.
 */
public class BaseResp {

    /** The answer codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
