package com.quaberia.stub;

import java.io.IOException;

/**
 * Starts the stand-ins for the app's servers on this machine, sharing one {@link Store}: the API
 * server (port from the system property {@code api.port}, default 8080) and the live room's
 * WebSocket server (port from {@code room.port}, default 8081). Tests start them in-process on
 * free ports through {@link #start(int)} with 0. The app is pointed at them through the system
 * properties {@code api.base} and {@code room.url}.
 */
public final class StubServers {

    private static ApiServer api;
    private static RoomServer room;

    /** Starts the servers once per process and returns the API server's base URL. */
    public static synchronized String start(int apiPort) throws IOException {
        if (api == null) {
            Store store = Store.load();
            api = new ApiServer(store);
            int port = api.start(apiPort);
            store.baseUrl = "http://127.0.0.1:" + port + "/";
            System.setProperty("api.base", store.baseUrl);
            room = new RoomServer(store, apiPort == 0 ? 0 : Integer.getInteger("room.port", 8081));
            int roomPort = room.startAndWait();
            store.roomServer = room;
            System.setProperty("room.url", "ws://127.0.0.1:" + roomPort + "/");
        }
        return api.getStore().baseUrl;
    }

    public static Store store() {
        return api.getStore();
    }

    public static void main(String[] args) throws IOException {
        String base = start(Integer.getInteger("api.port", 8080));
        System.out.println("API server stand-in listening at " + base);
        System.out.println("Room server stand-in listening at " + System.getProperty("room.url"));
    }
}
