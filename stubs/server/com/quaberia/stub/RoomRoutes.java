package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.finance;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The API server's paths for the live room: stream URL, star info, kick and mute, audience, fans
 * and family ranks, sofas, whispers. A room's id is its star's id. Mutes and kicks are also told to
 * the room over the room server.
 */
final class RoomRoutes {

    /** Error code for a room action the user's role does not allow. */
    static final int NOT_ALLOWED = 30403;
    /** Error code for a room that is not on air. */
    static final int LIVE_CLOSED = 30415;

    private RoomRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        server.route("roommanage/streamUrl", (seg, p) -> {
            Store.Room room = store.rooms.get((long) num(p.get("roomId"), 0));
            if (room == null || !room.live) {
                return error(LIVE_CLOSED, "live closed");
            }
            Map<String, Object> result = ok(null);
            result.put("stream_url", store.baseUrl + "stream/" + room.id + ".flv");
            return result;
        });
        server.route("public/room_star", (seg, p) -> {
            Store.Room room = room(store, seg, 0);
            if (room == null) {
                return error(404, "no such room");
            }
            Store.User star = store.users.get(room.id);
            return ok(map("user", map("id", star.id, "nick_name", star.nick, "vip", star.vip,
                    "pic", store.image(star.pic), "finance", finance(star),
                    "star", map("room_id", room.id, "gift_week", null)),
                    "room", map("pic", store.image(room.cover), "song_price", SongRoutes.songPrice(store, star),
                            "live_id", room.live ? "live" + room.id : "", "greetings", room.greetings,
                            "message", room.message, "leave_message_time", room.messageTime,
                            "nick_format", star.nick + "的粉丝")));
        });
        server.route("user/kick_ttl", (seg, p) -> ttl(store, seg, false));
        server.route("user/shutup_ttl", (seg, p) -> ttl(store, seg, true));
        server.route("public/room_sofa", (seg, p) -> {
            Store.Room room = room(store, seg, 0);
            return room == null ? error(404, "no such room") : ok(sofaData(store, room));
        });
        server.route("public/room_familys", (seg, p) -> {
            Store.Room room = room(store, seg, 0);
            if (room == null) {
                return error(404, "no such room");
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Store.Family family : store.seed.families) {
                long cost = 0;
                for (long member : family.members) {
                    cost += room.fanSpend.getOrDefault(member, 0L);
                }
                if (cost > 0) {
                    rows.add(map("id", family.id, "family_name", family.name, "badge_name", family.badge,
                            "total_cost", cost, "timestamp", family.timestamp));
                }
            }
            rows.sort((a, b) -> Long.compare((Long) b.get("total_cost"), (Long) a.get("total_cost")));
            return ok(rows.subList(0, Math.min(rows.size(), Math.max(1, num(p.get("size"), 3)))));
        });
        server.route("rank/room_user_live", (seg, p) -> fanRank(store, seg, p, true));
        server.route("rank/room_user_month", (seg, p) -> fanRank(store, seg, p, false));
        server.route("rank/room_user_total", (seg, p) -> fanRank(store, seg, p, false));
        server.route("public/room_admin", (seg, p) -> {
            Store.Room room = room(store, seg, 0);
            if (room == null) {
                return error(404, "no such room");
            }
            List<Object> users = new ArrayList<Object>();
            for (long id : room.admins) {
                Store.User admin = store.users.get(id);
                if (admin != null) {
                    users.add(audienceRow(store, room, admin));
                }
            }
            return ok(map("users", users, "count", (long) users.size()));
        });
        server.route("public/room_viewer", (seg, p) -> {
            Store.Room room = room(store, seg, 0);
            if (room == null) {
                return error(404, "no such room");
            }
            List<Store.User> viewers = store.roomServer == null
                    ? new ArrayList<Store.User>() : store.roomServer.viewers(room.id);
            int size = Math.max(1, num(p.get("size"), 100));
            int from = Math.max(0, num(p.get("page"), 0)) * size;
            List<Object> users = new ArrayList<Object>();
            for (int i = from; i < Math.min(viewers.size(), from + size); i++) {
                users.add(audienceRow(store, room, viewers.get(i)));
            }
            long count = store.roomServer == null ? 0 : store.roomServer.connectionCount(room.id);
            return ok(map("users", users, "count", count));
        });
        // manage/shutup/{token}/{userId}/{roomId}?minute=
        server.route("manage/shutup", (seg, p) -> {
            Store.User actor = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
            Store.User target = store.users.get(seg.size() > 1 ? (long) num(seg.get(1), 0) : 0L);
            Store.Room room = seg.size() > 2 ? store.rooms.get((long) num(seg.get(2), 0)) : null;
            return mute(store, actor, target, room, num(p.get("minute"), 0));
        });
        // manage/recover/{token}/{roomId}/{userId}
        server.route("manage/recover", (seg, p) -> {
            Store.User actor = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
            Store.Room room = seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
            Store.User target = store.users.get(seg.size() > 2 ? (long) num(seg.get(2), 0) : 0L);
            return mute(store, actor, target, room, 0);
        });
        // manage/kick/{token}/{roomId}/{userId}?minute=: the star's or a manager's kick (no
        // screen of this app sends it; the room's star side does).
        server.route("manage/kick", (seg, p) -> {
            Store.User actor = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
            Store.Room room = seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
            Store.User target = store.users.get(seg.size() > 2 ? (long) num(seg.get(2), 0) : 0L);
            Object refused = refusal(actor, target, room);
            if (refused != null) {
                return refused;
            }
            room.kickedUntil.put(target.id, System.currentTimeMillis() + Math.max(1, num(p.get("minute"), 60)) * 60000L);
            store.push(room.id, "notice", map("message", target.nick + " 被 " + actor.nick + " 踢出了房间"));
            if (store.roomServer != null) {
                store.roomServer.disconnect(room.id, target.id);
            }
            return ok(null);
        });
        // roommanage/open_live/{token}, roommanage/close_live/{token}: the star puts the room on or
        // off the air (the star's side sends them, no screen of this app); the room hears of it.
        for (final boolean open : new boolean[] {true, false}) {
            server.route(open ? "roommanage/open_live" : "roommanage/close_live", (seg, p) -> {
                Store.User star = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
                Store.Room room = star == null ? null : store.rooms.get(star.id);
                if (room == null) {
                    return star == null ? error(30405, "access_token invalid") : error(NOT_ALLOWED, "not a star");
                }
                room.live = open;
                store.push(room.id, open ? "live_open" : "live_close", null);
                return ok(null);
            });
        }
        server.route("whisper/add", (seg, p) -> {
            Store.User from = store.userByToken(p.get("access_token"));
            if (from == null) {
                return error(30405, "access_token invalid");
            }
            store.whispers.add(map("from", from.id, "to", (long) num(p.get("to_id"), 0),
                    "room", (long) num(p.get("room_id"), 0), "msg", p.get("msg"),
                    "timestamp", System.currentTimeMillis()));
            return ok(null);
        });
    }

    private static Store.Room room(Store store, List<String> seg, int index) {
        return seg.size() > index ? store.rooms.get((long) num(seg.get(index), 0)) : null;
    }

    /** user/kick_ttl or user/shutup_ttl /{token}/{roomId}: seconds left, 0 when none. */
    private static Object ttl(Store store, List<String> seg, boolean mute) {
        Store.User user = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = room(store, seg, 1);
        if (room == null) {
            return error(404, "no such room");
        }
        Long until = (mute ? room.mutedUntil : room.kickedUntil).get(user.id);
        long left = until == null ? 0 : (until - System.currentTimeMillis() + 999) / 1000;
        return ok(map("ttl", Math.max(0, left)));
    }

    /**
     * A role in the room, as the app's user card works it out: 3 the star, 2 a room manager, 1
     * anyone else.
     */
    static int role(Store.Room room, Store.User user) {
        return user.id == room.id ? 3 : room.admins.contains(user.id) ? 2 : 1;
    }

    /**
     * Who may mute (or kick) whom, the rules of the app's user card: the star anyone but
     * themselves; a manager a user who is neither manager nor star and has no VIP; anyone else
     * only as a super VIP, and only a user who is neither manager nor star nor super VIP.
     */
    static boolean maySilence(Store.Room room, Store.User actor, Store.User target) {
        if (actor.id == target.id) {
            return false;
        }
        int actorRole = role(room, actor);
        int targetRole = role(room, target);
        if (actorRole == 3) {
            return true;
        }
        if (actorRole == 2) {
            return targetRole == 1 && target.vip == 0;
        }
        return actor.vip == 2 && targetRole == 1 && target.vip != 2;
    }

    /** Why the actor may not mute or kick the target in the room, or null when it may. */
    private static Object refusal(Store.User actor, Store.User target, Store.Room room) {
        if (actor == null) {
            return error(30405, "access_token invalid");
        }
        if (room == null || target == null) {
            return error(404, "no such room or user");
        }
        return maySilence(room, actor, target) ? null : error(NOT_ALLOWED, "not allowed");
    }

    /** Mutes for the minutes given, or lifts the mute with 0; the room hears of it. */
    private static Object mute(Store store, Store.User actor, Store.User target, Store.Room room, int minutes) {
        Object refused = refusal(actor, target, room);
        if (refused != null) {
            return refused;
        }
        if (minutes > 0) {
            room.mutedUntil.put(target.id, System.currentTimeMillis() + minutes * 60000L);
            store.push(room.id, "shut_up", map("from_id", actor.id, "from_name", actor.nick,
                    "to_id", target.id, "to_name", target.nick, "time", (long) minutes));
        } else {
            room.mutedUntil.remove(target.id);
            store.push(room.id, "notice", map("message", target.nick + " 已被 " + actor.nick + " 解除禁言"));
        }
        return ok(null);
    }

    /** rank/room_user_{live|month|total}/{roomId}?size: the room's fans by coins spent there. */
    private static Object fanRank(Store store, List<String> seg, Map<String, String> p, boolean live) {
        Store.Room room = room(store, seg, 0);
        if (room == null) {
            return error(404, "no such room");
        }
        Map<Long, Long> spend = live ? room.liveSpend : room.fanSpend;
        List<Long> ids = new ArrayList<Long>(spend.keySet());
        ids.sort((a, b) -> Long.compare(spend.get(b), spend.get(a)));
        List<Object> rows = new ArrayList<Object>();
        for (long id : ids.subList(0, Math.min(ids.size(), Math.max(1, num(p.get("size"), 10))))) {
            Store.User user = store.users.get(id);
            if (user != null) {
                rows.add(map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic), "vip", user.vip,
                        "type", user.star ? 2 : 1, "coin_spend", spend.get(id), "finance", finance(user)));
            }
        }
        return ok(rows);
    }

    /** One user as AudienceResult lists them. */
    private static Map<String, Object> audienceRow(Store store, Store.Room room, Store.User user) {
        Store.Family family = store.familyOf(user.id);
        return map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic), "vip", user.vip,
                "type", user.star ? 2 : 1, "coin_spend", room.fanSpend.getOrDefault(user.id, 0L),
                "finance", finance(user), "family", family == null ? null : map("family_id", family.id,
                        "family_name", family.name, "badge_name", family.badge, "timestamp", family.timestamp),
                "device_type", "android");
    }

    /** The sofa seats as public/room_sofa and the "sofa" room frame carry them. */
    static Map<String, Object> sofaData(Store store, Store.Room room) {
        List<Object> seats = new ArrayList<Object>();
        List<Object> users = new ArrayList<Object>();
        for (Store.Sofa sofa : room.sofas) {
            seats.add(map("id", sofa.id, "user_id", sofa.userId, "base_coin_spend", sofa.baseCoinSpend));
            Store.User user = store.users.get(sofa.userId);
            if (user != null) {
                users.add(map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic),
                        "finance", finance(user), "vip", user.vip));
            }
        }
        return map("sofa_list", seats, "user_list", users);
    }
}
