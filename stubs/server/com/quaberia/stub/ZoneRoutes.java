package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The API server's paths for zones: star and user zones, photos and praise, badges, profile pictures, reports. */
final class ZoneRoutes {

    private static final long DAY = 86400000L;
    /** What a report of a star costs the reporter (AccuseActivity.ACCUSE_COST); 30412 when the coins fall short. */
    static final long ACCUSE_COST = 100;
    /** The description a report needs, in characters (AccuseActivity's bounds). */
    private static final int ACCUSE_MIN = 20;
    private static final int ACCUSE_MAX = 100;
    /** The report types the app offers (Protocol.AccuseType codes). */
    private static final int ACCUSE_TYPES = 6;

    private ZoneRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // zone/user_info/{userId}: a user's (or star's) public record, with the mounts held and the wealth rank.
        server.route("zone/user_info", (seg, p) -> {
            Store.User user = store.users.get((long) num(first(seg), 0));
            if (user == null) {
                return error(30403, "no such user");
            }
            Map<String, Object> info = AccountRoutes.userInfo(store, user);
            Map<String, Long> cars = new LinkedHashMap<String, Long>();
            for (Map.Entry<Long, Long> mount : user.mounts.entrySet()) {
                if (mount.getValue() > System.currentTimeMillis()) {
                    cars.put(String.valueOf(mount.getKey()), mount.getValue());
                }
            }
            Object sex = user.profile.containsKey("sex") ? user.profile.get("sex") : (user.star ? 0 : 1);
            return ok(map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic), "sex", sex,
                    "location", user.profile.get("location"), "vip", user.vip, "finance", Routes.finance(user),
                    "family", info.get("family"), "cars", cars, "rank", info.get("rank")));
        });
        // zone/user_medal/{userId}: every badge with the user's progress; coin badges count the coins spent.
        server.route("zone/user_medal", (seg, p) -> {
            Store.User user = store.users.get((long) num(first(seg), 0));
            if (user == null) {
                return error(30403, "no such user");
            }
            List<Object> medals = new ArrayList<Object>();
            for (Store.Medal medal : store.seed.medals) {
                boolean timed = "2".equals(medal.type);
                Integer daysLeft = user.medalDays.get(medal.name);
                boolean award = timed ? daysLeft != null && daysLeft > 0 : user.coinSpend >= medal.sumCost;
                long expire = !award ? 0L : store.started + (timed ? daysLeft : medal.days) * DAY;
                medals.add(map("award", award, "name", medal.name, "desc", medal.desc,
                        "pic_url", store.image(medal.pic), "small_pic", store.image("small_" + medal.pic),
                        "grey_pic", store.image("grey_" + medal.pic), "medal_type", timed ? "2" : "1",
                        "expiry_day", medal.days, "sum_cost", Math.min(user.coinSpend, medal.sumCost),
                        "coins", medal.sumCost, "expire", expire));
            }
            return ok(medals);
        });
        // photo/list/{starId}?page=&size=: one page of a star's album (pages from 1), with the total under count.
        server.route("photo/list", (seg, p) -> {
            Store.User star = store.users.get((long) num(first(seg), 0));
            List<Store.Photo> photos = star == null ? new ArrayList<Store.Photo>() : star.photos;
            int page = Math.max(1, num(p.get("page"), 1));
            int size = Math.max(1, num(p.get("size"), 30));
            List<Object> rows = new ArrayList<Object>();
            for (int i = (page - 1) * size; i < Math.min(photos.size(), page * size); i++) {
                Store.Photo photo = photos.get(i);
                rows.add(map("pic_url", store.image(photo.name), "thumbnail", store.image("thumb_" + photo.name),
                        "short_url", photo.name, "title", photo.title, "timestamp", photo.time,
                        "praise", photo.praise));
            }
            Map<String, Object> result = ok(rows);
            result.put("count", photos.size());
            return result;
        });
        // photo/praise/{token}?path=<short url>: one praise per user and photo.
        server.route("photo/praise", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Photo photo = photo(store, p.get("path"));
            if (photo == null) {
                return error(30400, "no such photo");
            }
            if (user.praised.contains(photo.name)) {
                return error(30444, "already praised");
            }
            user.praised.add(photo.name);
            photo.praise++;
            return ok(map("praise", photo.praise));
        });
        // POST user/android_pic/{token}[/{kind}], the picture as the raw body: stored and served back
        // under /img/; the reply's code is 1 on success, as the app's uploaders read it.
        server.route("user/android_pic", (seg, p) -> {
            if (store.userByToken(first(seg)) == null) {
                return error(30405, "access_token invalid");
            }
            byte[] picture = ApiServer.body();
            if (picture.length == 0) {
                return error(30400, "no picture");
            }
            String name = "upload_" + (store.uploads.size() + 1) + "_" + first(seg).hashCode() + ".jpg";
            store.uploads.put(name, picture);
            Map<String, Object> result = ok(map("pic_url", store.image(name)));
            result.put("code", 1);
            return result;
        });
        // public/room_new?page=&size=: the newest stars' rooms (the highest star ids), live ones first.
        server.route("public/room_new", (seg, p) -> {
            List<Store.Room> rooms = new ArrayList<Store.Room>(store.rooms.values());
            rooms.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1) : Long.compare(b.id, a.id));
            int page = Math.max(1, num(p.get("page"), 1));
            int size = Math.max(1, num(p.get("size"), 10));
            List<Object> rows = new ArrayList<Object>();
            for (int i = (page - 1) * size; i < Math.min(rooms.size(), page * size); i++) {
                rows.add(Routes.roomRow(store, rooms.get(i)));
            }
            Map<String, Object> result = ok(rows);
            result.put("count", rooms.size());
            return result;
        });
        // public/timestamp: the server time in seconds, as hexadecimal text.
        server.route("public/timestamp", (seg, p) -> ok(Long.toHexString(System.currentTimeMillis() / 1000)));
        // POST user/accuse: a report of a star with its type, description and uploaded pictures (pics[]).
        server.route("user/accuse", (seg, p) -> {
            Store.User user = store.userByToken(p.get("access_token"));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.User star = store.users.get((long) num(p.get("id1"), 0));
            int type = num(p.get("type"), 0);
            String desc = p.get("desc") == null ? "" : p.get("desc");
            List<String> pics = p.get("pics[]") == null ? new ArrayList<String>()
                    : Arrays.asList(p.get("pics[]").split("\n"));
            if (star == null || !star.star || type < 1 || type > ACCUSE_TYPES
                    || desc.length() < ACCUSE_MIN || desc.length() > ACCUSE_MAX || pics.isEmpty()) {
                return error(30400, "report invalid");
            }
            for (String pic : pics) {
                if (!pic.startsWith(store.baseUrl + "img/") || !store.uploads.containsKey(pic.substring(pic.lastIndexOf('/') + 1))) {
                    return error(30400, "picture not uploaded: " + pic);
                }
            }
            if (user.coins < ACCUSE_COST) {
                return error(Routes.NOT_ENOUGH_COINS, "coins not enough");
            }
            user.coins -= ACCUSE_COST;
            store.accusations.add(map("user_id", user.id, "star_id", star.id, "type", type, "desc", desc,
                    "pics", pics, "time", System.currentTimeMillis()));
            return ok(null);
        });
    }

    /** The star photo with this name (its short URL), or null. */
    private static Store.Photo photo(Store store, String name) {
        for (Store.User user : store.users.values()) {
            for (Store.Photo photo : user.photos) {
                if (photo.name.equals(name)) {
                    return photo;
                }
            }
        }
        return null;
    }
}
