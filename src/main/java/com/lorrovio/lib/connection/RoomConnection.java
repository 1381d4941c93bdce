package com.lorrovio.lib.connection;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The WebSocket to one live room. send(String) writes one JSON text message; frames from the
 * server, the opening and the closing are handed to the Listener on the socket's own thread. A
 * connection is opened once: reconnecting means a new RoomConnection.
 */
public class RoomConnection extends WebSocketClient {
    /**
     * Seconds without a pong before the connection counts as lost.
     */
    private static final int CONNECTION_LOST_TIMEOUT = 30;

    private volatile Listener mListener;

    public RoomConnection(URI uri, Listener listener) {
        super(uri);
        mListener = listener;
        setConnectionLostTimeout(CONNECTION_LOST_TIMEOUT);
    }

    /**
     * A null listener silences the connection, for instance just before it is closed.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onOpened(this);
        }
    }

    @Override
    public void onMessage(String message) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onMessage(this, message);
        }
    }

    /**
     * Also called when the connection could not be opened at all.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        Listener listener = mListener;
        if (listener != null) {
            listener.onClosed(this);
        }
    }

    /**
     * Errors are followed by onClose when they end the connection, so they are only printed.
     */
    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }

    /**
     * What the owner of a connection hears from it. All three run on the socket's thread.
     */
    public interface Listener {
        void onOpened(RoomConnection connection);

        void onMessage(RoomConnection connection, String message);

        void onClosed(RoomConnection connection);
    }
}
