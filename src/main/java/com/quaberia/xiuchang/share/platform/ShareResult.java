package com.quaberia.xiuchang.share.platform;

/**
 * How a share ended, with a message to show (null to show the default text).
 */
public class ShareResult {

    private final boolean success;
    private final String message;

    public ShareResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
