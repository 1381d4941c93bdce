package com.quaberia.stub;

import java.io.IOException;

/**
 * Starts the stand-ins for the app's servers on this machine: the API server (port from the
 * system property {@code api.port}, default 8080). Tests start it in-process on a free port
 * through {@link #start(int)}.
 */
public final class StubServers {

    private static ApiServer api;

    /** Starts the servers once per process and returns the API server's base URL. */
    public static synchronized String start(int apiPort) throws IOException {
        if (api == null) {
            Store store = Store.load();
            api = new ApiServer(store);
            int port = api.start(apiPort);
            store.baseUrl = "http://127.0.0.1:" + port + "/";
            System.setProperty("api.base", store.baseUrl);
        }
        return api.getStore().baseUrl;
    }

    public static Store store() {
        return api.getStore();
    }

    public static void main(String[] args) throws IOException {
        String base = start(Integer.getInteger("api.port", 8080));
        System.out.println("API server stand-in listening at " + base);
    }
}
