package com.quaberia.stub;

/** The API server's paths for accounts: register, log in (password, QQ, Sina), tokens, user info, sign list, password find and change, session refresh. */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(ApiServer server, final Store store) {
    }
}
