package com.lorrovio.sdk.request;

/**
 * A ready-to-run server request whose reply is parsed into T.
 */
public interface Request<T extends BaseResult> {

    /**
     * Sends the request on a background thread and reports to listener on the main thread.
     * A null listener sends it without waiting for the answer.
     */
    void execute(ResultListener<? super T> listener);
}
