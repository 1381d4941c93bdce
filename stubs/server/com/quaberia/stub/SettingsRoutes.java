package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** The API server's paths for the settings screens: profile edits, VIP hiding, the log-out report, feedback. */
final class SettingsRoutes {

    /** The profile fields user/edit takes besides nick_name and pic, by their form names and user/info names. */
    private static final String[][] PROFILE_FIELDS = {
            {"sex", "sex"}, {"constellation", "constellation"}, {"stature", "stature"}, {"location", "location"},
            {"Province", "province"}, {"city", "city"}, {"county", "county"}, {"real_name", "real_name"},
            {"telephone", "telephone"}, {"bank_account", "bank_account"}, {"bank_name", "bank_name"},
            {"bank_no", "bank_no"}};

    /** The longest nickname the app lets a user choose. */
    private static final int NICK_MAX_LENGTH = 10;

    private SettingsRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // POST user/edit: the logged-in user's profile; the form carries every field, empty ones leave it as it was.
        server.route("user/edit", (seg, p) -> {
            Store.User user = store.userByToken(p.get("access_token"));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            String nick = p.get("nick_name");
            // A new nickname is checked: not blank, at most 10 characters, nobody else's.
            if (nick != null && !nick.trim().equals(user.nick)) {
                nick = nick.trim();
                if (nick.isEmpty() || nick.length() > NICK_MAX_LENGTH) {
                    return error(30400, "nick_name invalid");
                }
                for (Store.User other : store.users.values()) {
                    if (other != user && nick.equals(other.nick)) {
                        return error(30400, "nick_name already used");
                    }
                }
                user.nick = nick;
                user.completedMissions.putIfAbsent("edit_nick", 0);
            }
            if (p.get("pic") != null && !p.get("pic").isEmpty()) {
                user.pic = p.get("pic");
            }
            for (String[] field : PROFILE_FIELDS) {
                String value = p.get(field[0]);
                if (value != null && !value.isEmpty()) {
                    user.profile.put(field[1], value);
                }
            }
            return ok(null);
        });
        // user/vip_hiding/{token}/{1 on, 0 off}: super VIPs only (vip 2).
        server.route("user/vip_hiding", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            if (user.vip != 2) {
                return error(30413, "super vip only");
            }
            if (seg.size() < 2) {
                return error(30400, "value missing");
            }
            user.vipHiding = num(seg.get(1), 0) == 1;
            return ok(null);
        });
        // report/user_action?user_id&action&extra: kept as reported; a "logout" also ends that user's session.
        server.route("report/user_action", (seg, p) -> {
            long userId = num(p.get("user_id"), 0);
            store.reports.add(map("user_id", userId, "action", p.get("action"), "extra", p.get("extra"),
                    "time", System.currentTimeMillis()));
            Store.User user = store.users.get(userId);
            if ("logout".equals(p.get("action")) && user != null) {
                user.token = null;
            }
            return ok(null);
        });
        // POST feedback/sync (the feedback SDK stand-in): conversation_id, replies = the user's new messages as
        // a JSON array of {content, created}, received = how many team replies the device holds. Answers the
        // team replies after those.
        server.route("feedback/sync", (seg, p) -> {
            String id = p.get("conversation_id");
            if (id == null || id.isEmpty()) {
                return error(30400, "conversation_id missing");
            }
            List<Store.FeedbackMessage> conversation = store.feedback.computeIfAbsent(id, k -> new ArrayList<>());
            String replies = p.get("replies");
            if (replies != null && !replies.isEmpty()) {
                JsonArray array = JsonParser.parseString(replies).getAsJsonArray();
                for (JsonElement element : array) {
                    Store.FeedbackMessage message = new Store.FeedbackMessage();
                    message.content = element.getAsJsonObject().get("content").getAsString();
                    message.created = element.getAsJsonObject().get("created").getAsLong();
                    conversation.add(message);
                }
            }
            int received = Math.max(0, num(p.get("received"), 0));
            List<Object> devReplies = new ArrayList<Object>();
            int seen = 0;
            for (Store.FeedbackMessage message : conversation) {
                if (message.dev && seen++ >= received) {
                    devReplies.add(map("content", message.content, "created", message.created));
                }
            }
            return ok(map("dev_replies", devReplies));
        });
    }
}
