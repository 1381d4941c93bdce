package com.lorrovio.sdk.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The common head of every server reply: "code" (0 means success), "msg" and "server_time".
 * A result that was never filled from a reply keeps {@link #CODE_UNABLE_CONNECT_SERVER}, so
 * an instance made with the no-arg constructor reads as "could not reach the server".
 * Serializable so that results can be kept in the app cache.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Code of a successful reply. */
    public static final int CODE_SUCCESS = 0;

    /** Code of a result made locally because no usable reply came back. */
    public static final int CODE_UNABLE_CONNECT_SERVER = -1;

    @SerializedName("code")
    private int code = CODE_UNABLE_CONNECT_SERVER;

    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;

    @SerializedName("server_time")
    private long serverTime;

    public BaseResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    /**
     * Server clock in milliseconds when the reply was made, 0 when the reply carried none.
     */
    public long getServerTime() {
        return serverTime;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /**
     * True when the server could not be reached, answered with an error status or sent a body
     * that is not a result.
     */
    public boolean isUnableConnectServer() {
        return code == CODE_UNABLE_CONNECT_SERVER;
    }
}
