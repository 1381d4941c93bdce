package com.quaberia.xiuchang.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another viewer of a live room, for the tests: a plain WebSocket client of the room server
 * stand-in, signed in as a seed user. It chats in the room and keeps the frames it hears.
 */
final class RoomPeer extends WebSocketClient {

    final Store.User user;
    private final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<JsonObject>();

    private RoomPeer(URI uri, Store.User user) {
        super(uri);
        this.user = user;
    }

    /** Signs the user in (a fresh token) and connects to the room; returns once connected. */
    static RoomPeer join(long roomId, long userId) throws InterruptedException {
        Store store = StubServers.store();
        Store.User user = store.users.get(userId);
        String token;
        synchronized (store) {
            token = user.token != null ? user.token : store.issueToken(user);
        }
        RoomPeer peer = new RoomPeer(URI.create(System.getProperty("room.url") + "?room_id=" + roomId
                + "&access_token=" + token), user);
        if (!peer.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new AssertionError("peer could not connect");
        }
        return peer;
    }

    /** Says a line to the whole room. */
    void say(String text) {
        send("{\"msg\":{\"content\":\"" + text + "\",\"level\":3}}");
    }

    /** Whispers a line to one user of the room. */
    void whisper(long toId, String toNick, String text) {
        send("{\"msg\":{\"content\":\"" + text + "\",\"level\":3,\"to\":{\"_id\":" + toId + ",\"nick_name\":\""
                + toNick + "\",\"vip\":0,\"priv\":1,\"level\":1,\"private\":true}},\"user_id\":" + toId + "}");
    }

    /** The next frame with this action (earlier ones are dropped), or null after 10 s. */
    JsonObject next(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject frame = frames.poll(100, TimeUnit.MILLISECONDS);
            if (frame != null && action.equals(frame.get("action").getAsString())) {
                return frame;
            }
        }
        return null;
    }

    /** The text of the next chat line heard, or null after 10 s. */
    String nextChat() throws InterruptedException {
        JsonObject frame = next("chat");
        return frame == null ? null : frame.getAsJsonObject("data_d").get("content").getAsString();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        frames.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
