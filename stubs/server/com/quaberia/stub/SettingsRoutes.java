package com.quaberia.stub;

/** The API server's paths for the settings screens: profile edits, VIP hiding, the log-out report, feedback. */
final class SettingsRoutes {

    private SettingsRoutes() {
    }

    static void register(ApiServer server, final Store store) {
    }
}
