package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** The API server's paths for accounts: register, log in (password, QQ, Sina), tokens, user info, sign list, password find and change, session refresh. */
final class AccountRoutes {

    /** Error codes: a token the server does not know, and the account errors of the passport. */
    static final int TOKEN_INVALID = 30405;
    static final int BAD_LOGIN = 30401;
    static final int NAME_TAKEN = 30402;
    static final int NO_SUCH_USER = 30403;
    static final int BAD_PARAMS = 30400;
    static final int BAD_AUTHORIZATION = 30406;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private AccountRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // The passport (ApiConfig.getUserApiUrl): form posts of user_name and password.
        server.route("passport/login", (seg, p) -> {
            Store.User user = store.userByName(p.get("user_name"));
            if (user == null || !store.checkPassword(user, p.get("password"))) {
                return error(BAD_LOGIN, "用户名或密码错误");
            }
            return userResult(store, user, user.name);
        });
        server.route("passport/register", (seg, p) -> {
            String name = p.get("user_name");
            String password = p.get("password");
            if (name == null || !EMAIL.matcher(name).matches() || password == null || password.length() < 6) {
                return error(BAD_PARAMS, "邮箱或密码格式不正确");
            }
            if (store.userByName(name) != null) {
                return error(NAME_TAKEN, "该邮箱已被注册");
            }
            Store.User user = newUser(store, name, name.substring(0, name.indexOf('@')));
            store.setPassword(user, password);
            return userResult(store, user, user.name);
        });
        server.route("passport/find_pwd", (seg, p) -> store.userByName(p.get("user_name")) == null
                ? error(NO_SUCH_USER, "用户不存在") : ok(null));

        // QQ login (ApiConfig.getLoginUrl): the QQ account the sign-in stand-in answered with.
        server.route("login/qq", (seg, p) -> {
            String openId = p.get("openId");
            if (openId == null || openId.isEmpty() || !qqToken(store, openId).equals(p.get("access_token"))) {
                return error(BAD_AUTHORIZATION, "QQ授权失败");
            }
            Store.User user = null;
            for (Store.User each : store.users.values()) {
                user = openId.equals(each.qqOpenId) ? each : user;
            }
            if (user == null) {
                user = newUser(store, "qq_" + openId, "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
                user.qqOpenId = openId;
            }
            return userResult(store, user, openId);
        });
        // Sina login: what the Weibo page hands the UserSystem bridge once the user has signed in
        // there as uid (nick: the Weibo name); the account is made on the first login.
        server.route("thirdlogin/sina", (seg, p) -> {
            String uid = p.get("uid");
            if (uid == null || uid.isEmpty()) {
                return error(BAD_AUTHORIZATION, "新浪微博授权失败");
            }
            Store.User user = null;
            for (Store.User each : store.users.values()) {
                user = uid.equals(each.sinaUid) ? each : user;
            }
            if (user == null) {
                String nick = p.get("nick");
                user = newUser(store, "sina_" + uid, nick == null || nick.isEmpty() ? "微博用户" + uid : nick);
                user.sinaUid = uid;
            }
            return userResult(store, user, uid);
        });

        server.route("user/info", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            return user == null ? tokenInvalid() : ok(userInfo(store, user));
        });
        server.route("user/refresh_session", (seg, p) ->
                store.userByToken(first(seg)) == null ? tokenInvalid() : ok(null));
        server.route("sign/list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return tokenInvalid();
            }
            List<Object> days = new ArrayList<Object>();
            for (String day : user.signDays) {
                days.add(map("id", day));
            }
            List<Object> awards = new ArrayList<Object>();
            for (int type : user.signAwards) {
                awards.add(map("type", type));
            }
            Map<String, Object> result = ok(days);
            result.put("award", awards);
            return result;
        });
        server.route("mission/list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return tokenInvalid();
            }
            List<Object> missions = new ArrayList<Object>();
            for (Store.Mission mission : store.seed.missions) {
                missions.add(map("id", mission.id, "title", mission.title, "coin", mission.coin));
            }
            return ok(map("missions", missions, "completed_mission", user.completedMissions));
        });
        server.route("user/changePassword", (seg, p) -> {
            Store.User user = store.userByToken(p.get("access_token"));
            if (user == null) {
                return tokenInvalid();
            }
            if (!store.checkPassword(user, p.get("op"))) {
                return error(BAD_LOGIN, "password mismatch");
            }
            String password = p.get("np");
            if (password == null || password.length() < 6 || password.length() > 16 || !password.equals(p.get("vp"))) {
                return error(BAD_PARAMS, "new password invalid");
            }
            store.setPassword(user, password);
            return ok(null);
        });
    }

    static Map<String, Object> tokenInvalid() {
        return error(TOKEN_INVALID, "access_token invalid");
    }

    /** A login's answer (UserResult): a new access token for the user, and its openid. */
    private static Map<String, Object> userResult(Store store, Store.User user, String openId) {
        return ok(map("user_name", user.name, "nick_name", user.nick, "pic", store.image(user.pic),
                "sex", 1, "access_token", store.issueToken(user), "open_id", openId));
    }

    /**
     * user/info's data (UserInfoResult) for the user: the account, its finance, family and profile. A VIP's
     * vip_expires is when the bought VIP ends; a seeded VIP with none bought has 30 days left.
     */
    static Map<String, Object> userInfo(Store store, Store.User user) {
        Store.Family family = store.familyOf(user.id);
        int rank = 0;
        for (Store.User other : store.users.values()) {
            // The rank counts the non-star users, this user included, who spent at least as many
            // coins as this user. With spends of 500, 300 and 300, both users at 300 get rank 3.
            rank += !other.star && other.coinSpend >= user.coinSpend ? 1 : 0;
        }
        // A VIP with no bought expiry gets the current time plus 30 days on each call, so the end
        // date it reports moves forward every time user/info is asked.
        Map<String, Object> data = map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic),
                "sex", 1, "email", user.name != null && user.name.contains("@") ? user.name : null,
                "finance", Routes.finance(user),
                "family", family == null ? null : map("family_id", family.id, "family_name", family.name,
                        "badge_name", family.badge, "timestamp", family.timestamp),
                "vip", user.vip, "vip_expires", user.vip <= 0 ? 0L
                        : user.vipExpires > 0 ? user.vipExpires : System.currentTimeMillis() + 30L * 86400000L,
                "vip_hiding", user.vipHiding, "priv", user.star ? 2 : 1,
                "rank", user.star || user.coinSpend <= 0 ? "-1" : String.valueOf(rank),
                "max_message_length", user.vip > 0 ? 100 : 50);
        data.putAll(user.profile);
        return data;
    }

    /** The access token the QQ account holds: from the seed, or the stand-in's settings qq.openid and qq.token. */
    private static String qqToken(Store store, String openId) {
        if (openId.equals(System.getProperty("qq.openid")) && System.getProperty("qq.token") != null) {
            return System.getProperty("qq.token");
        }
        String token = store.seed.qqAccounts.get(openId);
        return token == null ? "" : token;
    }

    /** Adds an ordinary user with the next free id. */
    private static Store.User newUser(Store store, String name, String nick) {
        Store.User user = new Store.User();
        for (long id : store.users.keySet()) {
            user.id = Math.max(user.id, id + 1);
        }
        user.name = name;
        user.nick = nick;
        user.pic = "user" + user.id + ".png";
        store.users.put(user.id, user);
        return user;
    }
}
