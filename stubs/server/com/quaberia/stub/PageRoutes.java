package com.quaberia.stub;

/** The API server's paths for the main screen's pages: ranks, families, favourites, recently viewed, search, notices and reminders. */
final class PageRoutes {

    private PageRoutes() {
    }

    static void register(ApiServer server, final Store store) {
    }
}
