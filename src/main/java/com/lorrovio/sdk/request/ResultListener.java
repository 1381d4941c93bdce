package com.lorrovio.sdk.request;

/**
 * Receives the outcome of a {@link Request} on the main thread: handleSuccess when the reply's
 * code is 0, handleFailure otherwise (including when the server could not be reached, in which
 * case the result reports {@link BaseResult#isUnableConnectServer()}).
 */
public interface ResultListener<R extends BaseResult> {

    void handleSuccess(R result);

    void handleFailure(R result);
}
