package com.lorrovio.lib.helper;

import android.content.Context;

import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.Message;
import com.lorrovio.sdk.util.JsonUtils;

/**
 * Turns one chat line (the JSON of a Message.ReceiveModel) into the chat event the room windows
 * listen for. Lines from the room server go through here, and so do the lines the client makes
 * itself: the echo of a whisper it sent and the star's greeting.
 */
public final class LocalMessageHandler {

    /**
     * A whisper, or a line whose receiver is marked private, goes to the private window as
     * MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE; any other line to the public ones as
     * MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE. JSON that does not parse, or a line without a sender,
     * is dropped. Must run on the main thread, where the windows are updated.
     */
    public static void handleMessage(Context context, String json, boolean isWhisper) {
        Message.ReceiveModel model = JsonUtils.fromJson(json, Message.ReceiveModel.class);
        if (model == null || model.getFrom() == null) {
            return;
        }
        if (model.getContent() == null) {
            model.setContent("");
        }
        boolean isPrivate = isWhisper || (model.getTo() != null && model.getTo().getPrivate());
        EventBus.getInstance().post(isPrivate
                ? EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE
                : EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, model);
    }
}
