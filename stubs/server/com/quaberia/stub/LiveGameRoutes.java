package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.List;

/**
 * The API server's paths for the room's feathers, sofa seats and jigsaw puzzle. A feather sent
 * ("feather"), a seat taken ("sofa"), a puzzle started by the star ("puzzle_begin") and its winner
 * ("puzzle_win") are pushed to everyone in the room.
 */
final class LiveGameRoutes {

    /** The most feathers a user holds; feather/amass gives none beyond. */
    static final int MAX_FEATHERS = 10;
    /** Error codes: no feather left, a bid not above the seat's price, no puzzle running. */
    static final int NO_FEATHER = 30426;
    static final int BID_TOO_LOW = 30427;
    static final int NO_PUZZLE = 30424;

    private LiveGameRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // feather/send/{token}/{starId}: one feather to a star on air.
        server.route("feather/send", (seg, p) -> {
            Store.User user = user(store, seg);
            Store.Room room = room(store, seg);
            if (user == null || room == null) {
                return user == null ? error(ShopRoutes.TOKEN_INVALID, "access_token invalid") : error(404, "no such star");
            }
            if (!room.live) {
                return error(RoomRoutes.LIVE_CLOSED, "live closed");
            }
            if (user.feathers <= 0) {
                return error(NO_FEATHER, "no feather left");
            }
            user.feathers--;
            // A feather counts one toward the sender's spend, as the app counts it.
            user.coinSpend++;
            store.users.get(room.id).feathersReceived++;
            store.push(room.id, "feather", map("_id", user.id, "nick_name", user.nick));
            return ok(null);
        });
        // feather/amass/{token}: the feather the app asks for every 10 minutes, up to MAX_FEATHERS.
        server.route("feather/amass", (seg, p) -> {
            Store.User user = user(store, seg);
            if (user == null) {
                return error(ShopRoutes.TOKEN_INVALID, "access_token invalid");
            }
            if (user.feathers >= MAX_FEATHERS) {
                return error(ShopRoutes.NOT_ALLOWED, "feathers full");
            }
            user.feathers++;
            return ok(map("feather_count", user.feathers));
        });
        // live/grab_sofa{seat}/{token}/{roomId}/{price in hundreds}: the seat goes to a higher bid.
        for (int seat = 1; seat <= 4; seat++) {
            final int id = seat;
            server.route("live/grab_sofa" + seat, (seg, p) -> grabSofa(store, id, seg));
        }
        // live/puzzle_begin/{token}/{roomId}?title&pic_url&column&row: the star starts a puzzle.
        server.route("live/puzzle_begin", (seg, p) -> {
            Store.User user = user(store, seg);
            Store.Room room = room(store, seg);
            if (user == null || room == null) {
                return user == null ? error(ShopRoutes.TOKEN_INVALID, "access_token invalid") : error(404, "no such room");
            }
            if (user.id != room.id) {
                return error(RoomRoutes.NOT_ALLOWED, "only the star starts a puzzle");
            }
            if (!room.live) {
                return error(RoomRoutes.LIVE_CLOSED, "live closed");
            }
            String pic = p.get("pic_url");
            room.puzzle = map("title", p.getOrDefault("title", "拼图"),
                    "pic_url", pic == null || pic.isEmpty() ? store.image("puzzle_" + room.id + ".png") : pic,
                    "column", Math.max(2, num(p.get("column"), 3)), "row", Math.max(2, num(p.get("row"), 3)));
            store.push(room.id, "puzzle_begin", room.puzzle);
            return ok(room.puzzle);
        });
        // live/puzzle_win/{token}/{roomId}?step: the first viewer to report the puzzle solved wins.
        server.route("live/puzzle_win", (seg, p) -> {
            Store.User user = user(store, seg);
            Store.Room room = room(store, seg);
            if (user == null || room == null) {
                return user == null ? error(ShopRoutes.TOKEN_INVALID, "access_token invalid") : error(404, "no such room");
            }
            if (room.puzzle == null) {
                return error(NO_PUZZLE, "no puzzle running");
            }
            room.puzzle = null;
            store.push(room.id, "puzzle_win", map("user_id", user.id, "nick_name", user.nick, "vip", user.vip,
                    "priv", user.star ? 2 : 1, "level", 0L,
                    "cost", String.valueOf(room.liveSpend.getOrDefault(user.id, 0L)),
                    "step", String.valueOf(Math.max(0, num(p.get("step"), 0)))));
            return ok(null);
        });
    }

    private static Object grabSofa(Store store, int seat, List<String> seg) {
        Store.User user = user(store, seg);
        Store.Room room = room(store, seg);
        if (user == null || room == null) {
            return user == null ? error(ShopRoutes.TOKEN_INVALID, "access_token invalid") : error(404, "no such room");
        }
        if (!room.live) {
            return error(RoomRoutes.LIVE_CLOSED, "live closed");
        }
        long price = (seg.size() > 2 ? num(seg.get(2), 0) : 0) * 100L;
        Store.Sofa sofa = null;
        for (Store.Sofa each : room.sofas) {
            sofa = each.id == seat ? each : sofa;
        }
        if (price < 100 || sofa != null && price <= sofa.baseCoinSpend) {
            return error(BID_TOO_LOW, "the seat takes a higher bid");
        }
        if (!Routes.charge(user, price)) {
            return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
        }
        store.users.get(room.id).beans += price;
        room.fanSpend.merge(user.id, price, Long::sum);
        room.liveSpend.merge(user.id, price, Long::sum);
        if (sofa == null) {
            sofa = new Store.Sofa();
            sofa.id = seat;
            room.sofas.add(sofa);
        }
        sofa.userId = user.id;
        sofa.baseCoinSpend = price;
        store.push(room.id, "sofa", RoomRoutes.sofaData(store, room));
        return ok(null);
    }

    /** The user of the token in the first segment. */
    private static Store.User user(Store store, List<String> seg) {
        return seg.isEmpty() ? null : store.userByToken(seg.get(0));
    }

    /** The room (its star's id) in the second segment. */
    private static Store.Room room(Store store, List<String> seg) {
        return seg.size() > 1 ? store.rooms.get((long) num(seg.get(1), 0)) : null;
    }
}
