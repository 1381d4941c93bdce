/*
 * Stand-in for the WeChat open SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage).
 */
package com.tencent.mm.sdk.openapi;

/**
 * What a share shows in WeChat: a title, a description and the shared object.
 */
public final class WXMediaMessage {

    /** What is shared (a web page). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
