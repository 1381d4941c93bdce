/*
 * Stand-in for the WeChat open SDK's web page object (com.tencent.mm.sdk.openapi.WXWebpageObject).
 */
package com.tencent.mm.sdk.openapi;

/**
 * A link to a web page.
 */
public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
