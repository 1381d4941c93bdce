package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The API server's paths for gifts: the gift panel's list, the bag, a gift paid with coins or
 * taken from the bag, the fortune gift, and the gifts' GIF animations. A gift takes the sender's
 * coins (or bag), raises the sender's spend and the receiver's beans, is recorded, and is pushed
 * to the room as "gift" (and "gift_marquee" when the sender asks for the marquee). The fortune
 * gift shares coins out among the room's viewers: "fortune" and then "god_of_wealth" with the
 * awards.
 */
final class GiftRoutes {

    /** Error code for a gift the sender's coins or bag cannot pay for. */
    /** The fortune gift's name (the app's FORTUNE_GIFT_NAME): it goes through fortune/send_fortune. */
    static final String FORTUNE = "财神";

    private GiftRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        server.route("show/gift_list2", (seg, p) -> {
            List<Object> gifts = new ArrayList<Object>();
            for (Store.Gift g : store.seed.gifts) {
                gifts.add(map("id", g.id, "name", g.name, "pic_url", store.image(g.pic), "coin_price", g.price,
                        "category_id", g.category, "order", g.order, "star", g.star, "hot", g.hot, "new", g.fresh,
                        "anim_url", g.anim == null ? null : store.baseUrl + "gift/anim/" + g.anim));
            }
            return ok(map("gift_list", gifts, "category_list", store.seed.giftCategories));
        });
        server.route("user/bag_info", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            return user == null ? error(30405, "access_token invalid") : ok(map("bag", user.bag));
        });
        // room/send_gift/{token}/{roomId}/{giftId}?count&user_id&marquee=yes|no
        server.route("room/send_gift", (seg, p) -> send(store, seg, p, false));
        // room/bag_gift/{token}/{roomId}/{giftId}?count&user_id
        server.route("room/bag_gift", (seg, p) -> send(store, seg, p, true));
        // fortune/send_fortune/{token}/{roomId}?count
        server.route("fortune/send_fortune", (seg, p) -> fortune(store, seg, p));
        server.route("gift/anim", (seg, p) -> gift(store, first(seg)) == null ? error(404, "no such animation")
                : gif(first(seg)));
    }

    /** A gift to the star (or the viewer named by user_id), paid with coins or from the bag. */
    private static Object send(Store store, List<String> seg, Map<String, String> p, boolean fromBag) {
        Store.User from = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
        if (from == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
        Store.Gift gift = seg.size() > 2 ? gift(store, seg.get(2)) : null;
        Store.User to = room == null ? null
                : store.users.get(p.get("user_id") == null ? room.id : (long) num(p.get("user_id"), 0));
        int count = num(p.get("count"), 1);
        if (room == null || gift == null || to == null || to == from || count <= 0) {
            return error(404, "no such room, gift or receiver");
        }
        String key = String.valueOf(gift.id);
        long held = from.bag.getOrDefault(key, 0L);
        if (fromBag ? held < count : from.coins < count * gift.price) {
            return error(Routes.NOT_ENOUGH_COINS, fromBag ? "not enough in the bag" : "not enough coins");
        }
        if (fromBag) {
            from.bag.put(key, held - count);
        } else {
            from.coins -= count * gift.price;
        }
        give(store, from, to, room, gift, count);
        Map<String, Object> data = map("from", RoomServer.user(from), "to", RoomServer.user(to),
                "gift", map("_id", gift.id, "count", count, "name", gift.name), "win_coin", new int[0]);
        store.push(room.id, "gift", data);
        if ("yes".equals(p.get("marquee"))) {
            store.push(room.id, "gift_marquee", data);
        }
        return ok(null);
    }

    /**
     * The fortune gift to the star: half its coins go to the room's other signed-in viewers, ten
     * at most for each one sent, shared evenly.
     */
    private static Object fortune(Store store, List<String> seg, Map<String, String> p) {
        Store.User from = seg.size() > 0 ? store.userByToken(seg.get(0)) : null;
        if (from == null) {
            return error(30405, "access_token invalid");
        }
        Store.Room room = seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
        Store.Gift gift = gift(store, FORTUNE);
        int count = num(p.get("count"), 1);
        if (room == null || gift == null || count <= 0) {
            return error(404, "no such room");
        }
        if (from.coins < count * gift.price) {
            return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
        }
        from.coins -= count * gift.price;
        give(store, from, store.users.get(room.id), room, gift, count);
        List<Store.User> winners = store.roomServer == null ? new ArrayList<Store.User>()
                : store.roomServer.viewers(room.id);
        winners.remove(from);
        winners = winners.subList(0, Math.min(winners.size(), 10 * count));
        List<Object> awards = new ArrayList<Object>();
        for (Store.User winner : winners) {
            long coins = count * gift.price / 2 / winners.size();
            winner.coins += coins;
            awards.add(map("user", map("id", winner.id, "nick_name", winner.nick), "obtain_coin", coins));
        }
        store.push(room.id, "fortune", map("from", RoomServer.user(from), "count", winners.size()));
        store.push(room.id, "god_of_wealth", map("user", map("id", from.id, "nick_name", from.nick),
                "award_user", awards, "other_coin", 0));
        return ok(null);
    }

    /**
     * Moves a gift's worth: the sender's spend (also in the room's fan ranks) and the receiver's
     * beans; the sender's "send_gift" mission is done.
     */
    private static void give(Store store, Store.User from, Store.User to, Store.Room room, Store.Gift gift, int count) {
        long worth = count * gift.price;
        from.completedMissions.putIfAbsent("send_gift", 0);
        from.coinSpend += worth;
        to.beans += worth;
        room.fanSpend.merge(from.id, worth, Long::sum);
        room.liveSpend.merge(from.id, worth, Long::sum);
        store.recordGift(from.id, to.id, gift.name, count, gift.price);
    }

    /** The gift with this id, name or animation file, or null. */
    private static Store.Gift gift(Store store, String key) {
        for (Store.Gift g : store.seed.gifts) {
            if (String.valueOf(g.id).equals(key) || g.name.equals(key) || key != null && key.equals(g.anim)) {
                return g;
            }
        }
        return null;
    }

    /** A placeholder GIF animation: one solid colour picked from its name. */
    private static byte[] gif(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "gif", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
