package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.finance;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The API server's paths for songs, horns and broadcasts, the slot machine and today's wonder gift.
 * A song order takes the price from the viewer's coins (back on a refusal); the star's side agrees
 * or refuses (song/agree, song/refuse), which the room hears as "song_agree" or "song_refuse". A
 * broadcast uses a horn, or 500 coins when none is left, and is pushed to every room as
 * "broadcast". A spin of the slot machine costs its lever's price; a win is paid and the room hears
 * "slot_win".
 */
final class SongRoutes {

    /** Error code for what the user's coins cannot pay for. */
    /** Coins a broadcast costs when no horn is left. */
    static final long BROADCAST_PRICE = 500;
    /** The levers: their cost and rewards (the app's RewardType: id and amount, gifts by name). */
    private static final Object[][] LEVERS = {
            {"wood", 100L, "COIN10000", 1, "FEATHER", 10, "鲜花", 5, "掌声", 3, "香吻", 1},
            {"iron", 1000L, "COIN10000", 1, "FEATHER", 100, "鲜花", 50, "香吻", 10, "蛋糕", 5},
            {"gold", 10000L, "COIN10000", 10, "香吻", 100, "蛋糕", 50, "跑车", 1, "VIP_TRIAL", 1}};
    /** The reward ids the app names the gifts by. */
    private static final Map<String, String> GIFT_KEYS = Map.of("鲜花", "GIFT_FLOWER", "掌声", "GIFT_APPLAUSE",
            "香吻", "GIFT_KISS", "蛋糕", "GIFT_CAKE", "跑车", "GIFT_CAR");

    private SongRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // song/list/{starId}: the songs the star offers.
        server.route("song/list", (seg, p) -> {
            Store.Room room = store.rooms.get((long) num(first(seg), 0));
            return room == null ? error(404, "no such star") : ok(room.songs);
        });
        // song/order/{token}/{liveId}?song_name
        server.route("song/order", (seg, p) -> order(store, seg, p));
        // song/ordered/{liveId}: the songs ordered in this live show, newest first.
        server.route("song/ordered", (seg, p) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Room room : store.rooms.values()) {
                for (Map<String, Object> order : room.songOrders) {
                    if (order.get("live_id").equals(seg.size() > 0 ? seg.get(0) : "")) {
                        list.add(0, order);
                    }
                }
            }
            return ok(list);
        });
        // song/agree|refuse/{token}/{orderId}: the star's answer (the star's side calls them).
        server.route("song/agree", (seg, p) -> answer(store, seg, true));
        server.route("song/refuse", (seg, p) -> answer(store, seg, false));
        server.route("user/horn_info", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            return user == null ? error(30405, "access_token invalid") : ok(map("horn", user.horns));
        });
        // room/broadcast/{token}/{roomId}?content
        server.route("room/broadcast", (seg, p) -> broadcast(store, seg, p));
        // slot/spin/{token}/{roomId}?level=wood|iron|gold
        server.route("slot/spin", (seg, p) -> spin(store, seg, p));
        // slot/icon/{id}.png: a reward's picture on the reels (a placeholder).
        server.route("slot/icon", (seg, p) -> {
            try {
                return ApiServer.image(String.valueOf(first(seg)));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        // show/today_special_gift/{roomId}
        server.route("show/today_special_gift", (seg, p) -> today(store, seg));
    }

    /** The price of a song with this star: 500 coins below level 4, 1000 below 10, else 1500. */
    static long songPrice(Store store, Store.User star) {
        int level = store.starLevel(star);
        return level < 4 ? 500 : level < 10 ? 1000 : 1500;
    }

    /** The room on air whose live id (room_star's live_id) this is. */
    private static Store.Room liveRoom(Store store, String liveId) {
        for (Store.Room room : store.rooms.values()) {
            if (room.live && ("live" + room.id).equals(liveId)) {
                return room;
            }
        }
        return null;
    }

    private static Object order(Store store, List<String> seg, Map<String, String> p) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = liveRoom(store, seg.size() > 1 ? seg.get(1) : null);
        String song = p.get("song_name") == null ? "" : p.get("song_name").trim();
        if (room == null) {
            return error(RoomRoutes.LIVE_CLOSED, "live closed");
        }
        if (song.isEmpty()) {
            return error(400, "no song name");
        }
        long price = songPrice(store, store.users.get(room.id));
        if (!Routes.charge(user, price)) {
            return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
        }
        room.songOrders.add(map("id", room.id + "-" + (room.songOrders.size() + 1), "live_id", "live" + room.id,
                "user_id", user.id, "nick_name", user.nick, "song_name", song, "price", price,
                "timestamp", System.currentTimeMillis(), "status", 0));
        return ok(null);
    }

    /** The star agrees (the star gets the price as beans) or refuses (the viewer gets the coins back). */
    private static Object answer(Store store, List<String> seg, boolean agree) {
        Store.User star = store.userByToken(first(seg));
        if (star == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = store.rooms.get(star.id);
        Map<String, Object> order = null;
        for (Map<String, Object> each : room == null ? new ArrayList<Map<String, Object>>() : room.songOrders) {
            if (each.get("id").equals(seg.size() > 1 ? seg.get(1) : "")) {
                order = each;
            }
        }
        if (order == null || !order.get("status").equals(0)) {
            return error(404, "no such waiting order");
        }
        long price = (Long) order.get("price");
        Store.User fan = store.users.get((Long) order.get("user_id"));
        order.put("status", agree ? 1 : 2);
        if (agree) {
            star.beans += price;
            store.push(room.id, "song_agree", map("nick_name", star.nick, "song_name", order.get("song_name")));
        } else {
            fan.coins += price;
            fan.coinSpend -= price;
            store.push(room.id, "song_refuse", map("song_name", order.get("song_name")));
        }
        return ok(null);
    }

    private static Object broadcast(Store store, List<String> seg, Map<String, String> p) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = store.rooms.get(seg.size() > 1 ? (long) num(seg.get(1), 0) : 0L);
        String content = p.get("content") == null ? "" : p.get("content").trim();
        if (room == null || content.isEmpty() || content.length() > 50) {
            return error(400, "no such room, or no content or more than 50 characters");
        }
        if (user.horns > 0) {
            user.horns--;
        } else if (!Routes.charge(user, BROADCAST_PRICE)) {
            return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
        }
        Map<String, Object> data = map("from", RoomServer.user(user), "star_name", store.users.get(room.id).nick,
                "message", content);
        if (store.roomServer != null) {
            store.roomServer.pushToAll("broadcast", data);
        }
        return ok(null);
    }

    /** One spin: the lever's cost is taken; the dice pick a reward (a third of the spins win), which is paid. */
    private static Object spin(Store store, List<String> seg, Map<String, String> p) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = store.rooms.get(seg.size() > 1 ? (long) num(seg.get(1), 0) : 0L);
        Object[] lever = null;
        for (Object[] each : LEVERS) {
            lever = each[0].equals(p.get("level")) ? each : lever;
        }
        if (room == null || lever == null) {
            return error(404, "no such room or lever");
        }
        long cost = (Long) lever[1];
        if (!Routes.charge(user, cost)) {
            return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
        }
        int rewards = (lever.length - 2) / 2;
        int roll = store.slotDice.nextInt(3 * rewards);
        if (roll >= rewards) {
            return ok(map("user", map("nick_name", user.nick)));
        }
        String name = (String) lever[2 + 2 * roll];
        int amount = (Integer) lever[3 + 2 * roll];
        if ("COIN10000".equals(name)) {
            user.coins += 10000L * amount;
        } else if ("FEATHER".equals(name)) {
            user.feathers += amount;
        } else if ("VIP_TRIAL".equals(name)) {
            if (user.vip == 0) {
                user.vip = 3;
                user.vipExpires = System.currentTimeMillis() + amount * 86400000L;
            }
        } else {
            for (Store.Gift gift : store.seed.gifts) {
                if (gift.name.equals(name)) {
                    user.bag.merge(String.valueOf(gift.id), (long) amount, Long::sum);
                }
            }
        }
        Map<String, Object> win = map("user", map("nick_name", user.nick),
                "reward_key", GIFT_KEYS.getOrDefault(name, name));
        store.push(room.id, "slot_win", win);
        return ok(win);
    }

    /** Today's wonder gift as the room sees it: the race's state (0 before, 1 on, 2 over), its leaders and the room's count. */
    private static Object today(Store store, List<String> seg) {
        Store.Room room = store.rooms.get((long) num(first(seg), 0));
        Store.WonderGift wonder = store.seed.wonderGift;
        Store.Gift gift = null;
        for (Store.Gift each : store.seed.gifts) {
            gift = each.id == wonder.gift ? each : gift;
        }
        if (room == null || gift == null) {
            return error(404, "no such room or gift");
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long day = midnight.getTimeInMillis();
        long now = System.currentTimeMillis() - day;
        Map<Long, Long> counts = new java.util.HashMap<Long, Long>();
        for (Store.GiftRecord record : store.seed.giftLog) {
            if (record.gift.equals(gift.name) && record.time >= day + wonder.start && record.time < day + wonder.end) {
                counts.merge(record.to, (long) record.count, Long::sum);
            }
        }
        List<Object> tops = new ArrayList<Object>();
        counts.entrySet().stream().filter(e -> store.users.containsKey(e.getKey()) && store.users.get(e.getKey()).star)
                .sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).forEach(e -> {
                    Store.User star = store.users.get(e.getKey());
                    tops.add(map("id", star.id, "nick_name", star.nick, "count", e.getValue(), "finance", finance(star)));
                });
        Map<String, Object> result = ok(map("start_time", wonder.start, "end_time", wonder.end,
                "gift", map("id", gift.id, "name", gift.name, "pic_url", store.image(gift.pic), "coin_price", gift.price),
                "top_list", tops));
        if (now >= wonder.end && !tops.isEmpty()) {
            // The race is over: its winner, as yesterday's page shows one.
            @SuppressWarnings("unchecked")
            Map<String, Object> winner = (Map<String, Object>) tops.get(0);
            winner.put("bonus", wonder.bonus);
            ((Map<String, Object>) result.get("data")).put("star", winner);
        }
        result.put("state", now < wonder.start ? 0 : now < wonder.end ? 1 : 2);
        result.put("this_room_gift_count", counts.getOrDefault(room.id, 0L));
        return result;
    }
}
