package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/** Reply of {@code roommanage/streamUrl}: the address of a room's video stream. */
public class VideoStreamUrlResult extends BaseResult {
    @SerializedName("stream_url")
    private String streamUrl;

    public String getStreamUrl() {
        return streamUrl;
    }
}
