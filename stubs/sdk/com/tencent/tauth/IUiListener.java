/*
 * Stand-in for the Tencent (QQ) open SDK's callback (com.tencent.tauth.IUiListener), in the form
 * the app implements: the answer comes as a JSON object.
 */
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Told how a QQ call ended.
 */
public interface IUiListener {

    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
