package com.quaberia.xiuchang.share;

/**
 * Where a share goes. Each channel has the key our server knows it by.
 */
public enum ShareChannel {
    NONE("none", false),
    QQ("qq", false),
    QZONE("qzone", false),
    QQ_WEIBO("qq_weibo", true),
    WECHAT("wechat", false),
    WECHAT_FRIENDS("wechat_friends", false),
    SINA_WEIBO("sina_weibo", true);

    private final String key;
    private final boolean needsAuth;

    ShareChannel(String key, boolean needsAuth) {
        this.key = key;
        this.needsAuth = needsAuth;
    }

    /** The channel's name in our server's share paths, e.g. "sina_weibo". */
    public String getKey() {
        return key;
    }

    /** Whether sharing needs the user's authorization for the channel first (the two Weibos). */
    public boolean needsAuth() {
        return needsAuth;
    }
}
