/*
 * Stand-in for the WeChat open SDK's request base (com.tencent.mm.sdk.openapi.BaseReq).
 */
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat; the transaction comes back in its response.
 */
public abstract class BaseReq {

    public String transaction;
}
