package com.quaberia.xiuchang.share;

/**
 * What is shared: a title, a message, the page the share links to, and the pictures shown with
 * it. For a live room, the share timestamp holds the room id.
 */
public class ShareInfo {

    private String shareTitle;
    private String shareMessage;
    private String targetUrl;
    private String shareImageUrl;
    private String thumbnailUrl;
    private String localImagePath;
    private long shareTimestamp;
    private long shareDuration;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /** Where the shared picture is cached on this device. */
    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public long getShareTimestamp() {
        return shareTimestamp;
    }

    public void setShareTimestamp(long shareTimestamp) {
        this.shareTimestamp = shareTimestamp;
    }

    /** How long the shared thing lasted (a song, a stay in a room), in ms; 0 when unknown. */
    public long getShareDuration() {
        return shareDuration;
    }

    public void setShareDuration(long shareDuration) {
        this.shareDuration = shareDuration;
    }
}
