package com.quaberia.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The API server's paths, each answering with the JSON the app's result model for it reads.
 * Every answer carries {@code code} (0 = success), {@code msg} and {@code server_time}.
 */
final class Routes {

    private Routes() {
    }

    static void register(ApiServer server, final Store store) {
        AccountRoutes.register(server, store);
        SettingsRoutes.register(server, store);
        PageRoutes.register(server, store);
        RoomRoutes.register(server, store);
        ZoneRoutes.register(server, store);
        ShopRoutes.register(server, store);
        FamilyRoutes.register(server, store);
        VoiceRoutes.register(server, store);
        LiveGameRoutes.register(server, store);
        GiftRoutes.register(server, store);
        SongRoutes.register(server, store);
        server.route("public/room_list", (seg, p) -> roomList(store, p));
        server.route("public/poster", (seg, p) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Banner banner : store.seed.banners) {
                list.add(map("pic_url", store.image(banner.pic), "click_url", store.link(banner.url),
                        "title", banner.title));
            }
            return ok(list);
        });
        server.route("show/yesterday_special_gift", (seg, p) -> {
            Store.User star = store.users.get(store.seed.wonderGiftStar);
            Map<String, Object> data = map("start_time", System.currentTimeMillis() - 86400000L,
                    "end_time", System.currentTimeMillis(), "top_list", new ArrayList<Object>());
            if (star != null) {
                Store.Room room = store.rooms.get(star.id);
                data.put("star", map("id", star.id, "pic", store.image(star.pic), "pic_url", store.image(star.pic),
                        "nick_name", star.nick, "live", room != null && room.live,
                        "followers", room == null ? 0 : room.followers,
                        "visiter_count", room == null ? 0 : room.visitors, "finance", finance(star),
                        "count", store.seed.wonderGift.yesterdayCount, "bonus", store.seed.wonderGift.bonus));
            }
            for (Store.Gift gift : store.seed.gifts) {
                if (gift.id == store.seed.wonderGift.yesterdayGift) {
                    data.put("gift", map("id", gift.id, "name", gift.name, "pic_url", store.image(gift.pic)));
                }
            }
            Store.User fan = store.users.get(store.seed.wonderGift.fan);
            if (fan != null) {
                data.put("fan", map("id", fan.id, "pic", store.image(fan.pic), "nick_name", fan.nick,
                        "count", store.seed.wonderGift.fanCount, "finance", finance(fan)));
            }
            return ok(data);
        });
        server.route("public/blackword_list", (seg, p) ->
                ok("1".equals(first(seg)) ? store.seed.sensitiveWords : store.seed.keyWords));
        server.route("public/inform", (seg, p) -> {
            List<Object> list = new ArrayList<Object>();
            for (String msg : store.seed.rechargeAwards) {
                list.add(map("msg", msg));
            }
            return ok(list);
        });
        server.route("properties/list", (seg, p) -> {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, String> e : store.seed.properties.entrySet()) {
                list.add(map("id", e.getKey(), "content", store.link(e.getValue())));
            }
            return ok(list);
        });
        server.route("public/online_count", (seg, p) -> {
            long count = 0;
            for (Store.Room room : store.rooms.values()) {
                count += room.live ? room.visitors : 0;
            }
            return ok(map("online_visitor_count", count));
        });
        server.route("user/pay_log", (seg, p) -> {
            Store.User user = store.userByToken(p.get("access_token"));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Map<String, Object> result = ok(user.payments);
            result.put("count", user.payments.size());
            return result;
        });
    }

    /** public/room_list: page and size (from 1), sort 3 = by star beans, a bean range when ebean > 0. */
    private static Object roomList(Store store, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int size = Math.max(1, num(p.get("size"), 10));
        long sbean = num(p.get("sbean"), 0);
        long ebean = num(p.get("ebean"), 0);
        List<Store.Room> rooms = new ArrayList<Store.Room>();
        for (Store.Room room : store.rooms.values()) {
            long beans = store.users.get(room.id).beans;
            if (ebean <= 0 || (beans >= sbean && beans <= ebean)) {
                rooms.add(room);
            }
        }
        Comparator<Store.Room> order = "3".equals(p.get("sort"))
                ? Comparator.comparingLong((Store.Room r) -> -store.users.get(r.id).beans)
                : Comparator.comparing((Store.Room r) -> !r.live).thenComparingInt(r -> -r.visitors);
        rooms.sort(order);
        List<Object> list = new ArrayList<Object>();
        for (int i = (page - 1) * size; i < Math.min(rooms.size(), page * size); i++) {
            list.add(roomRow(store, rooms.get(i)));
        }
        Map<String, Object> result = ok(list);
        result.put("count", rooms.size());
        return result;
    }

    static Map<String, Object> roomRow(Store store, Store.Room room) {
        Store.User star = store.users.get(room.id);
        return map("id", room.id, "xy_star_id", star.id, "live", room.live, "visitor_count", room.visitors,
                "pic", store.image(star.pic), "cover", store.image(room.cover), "nick_name", star.nick,
                "l", store.starLevel(star), "followers", room.followers, "found_time", 0L,
                "finance", finance(star));
    }

    /** Error code for too few coins. */
    static final int NOT_ENOUGH_COINS = 30412;

    /** Takes the coins, counting them as spent; false (nothing taken) when the user has too few. */
    static boolean charge(Store.User user, long price) {
        if (user.coins < price) {
            return false;
        }
        user.coins -= price;
        user.coinSpend += price;
        return true;
    }

    static Map<String, Object> finance(Store.User user) {
        return map("coin_count", user.coins, "coin_spend_total", user.coinSpend, "bean_count", user.beans,
                "bean_count_total", user.beans, "feather_count", user.feathers,
                "feather_receive_total", user.feathersReceived);
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> result = map("code", 0, "msg", "", "server_time", System.currentTimeMillis());
        result.put("data", data);
        return result;
    }

    static Map<String, Object> error(int code, String msg) {
        return map("code", code, "msg", msg, "server_time", System.currentTimeMillis());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String first(List<String> segments) {
        return segments.isEmpty() ? null : segments.get(0);
    }

    static int num(String value, int def) {
        try {
            return value == null ? def : (int) Math.min(Integer.MAX_VALUE, Long.parseLong(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
