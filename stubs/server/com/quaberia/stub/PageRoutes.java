package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.finance;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;
import static com.quaberia.stub.Routes.roomRow;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/** The API server's paths for the main screen's pages: ranks, families, favourites, recently viewed, search, notices and reminders. */
final class PageRoutes {

    private PageRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // rank/star_top?via=""|month|total: stars by beans received. The store keeps only totals, so every period
        // ranks the same.
        server.route("rank/star_top", (seg, p) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Store.User star : sorted(store.users.values(), u -> u.star, u -> u.beans)) {
                Store.Room room = store.rooms.get(star.id);
                rows.add(map("id", star.id, "nick_name", star.nick, "pic", store.image(star.pic),
                        "live", room != null && room.live, "finance", finance(star), "star", map("room_id", star.id)));
            }
            return ok(rows);
        });
        // rank/wealth_top?via: users who have spent coins, most first (totals only, as above).
        server.route("rank/wealth_top", (seg, p) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Store.User user : sorted(store.users.values(), u -> u.coinSpend > 0, u -> u.coinSpend)) {
                rows.add(map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic),
                        "finance", finance(user)));
            }
            return ok(rows);
        });

        // public/family_list?size&page&type&order: type 1 by stars, 2 by support, 5 by wealth rank (1 = most
        // coins spent by the members), 3 (all) by members; order -1 most first, 1 least first.
        server.route("public/family_list", (seg, p) -> {
            List<Store.Family> families = ranked(store, num(p.get("type"), 3), num(p.get("order"), -1));
            List<Object> rows = new ArrayList<Object>();
            for (Store.Family family : page(families, p)) {
                Store.User leader = store.users.get(family.leader);
                rows.add(map("id", family.id, "family_name", family.name, "family_pic", store.image(family.pic),
                        "badge_name", family.badge, "leader_name", leader == null ? null : leader.nick,
                        "member_count", family.members.size(), "star_count", stars(store, family),
                        "topic_count", topics(store, family)));
            }
            Map<String, Object> result = ok(rows);
            result.put("count", families.size());
            return result;
        });
        // public/family_info/{id}
        server.route("public/family_info", (seg, p) -> {
            Store.Family family = family(store, num(first(seg), -1));
            if (family == null) {
                return error(30400, "no such family");
            }
            Store.User leader = store.users.get(family.leader);
            return ok(map("id", family.id, "family_name", family.name, "family_pic", store.image(family.pic),
                    "badge_name", family.badge, "timestamp", family.timestamp, "member_count", family.members.size(),
                    "star_count", stars(store, family), "topic_count", topics(store, family),
                    "leader_id", family.leader,
                    "big_leader", leader == null ? null : map("id", leader.id, "nick_name", leader.nick,
                            "pic", store.image(leader.pic), "finance", finance(leader), "leader_tag", 1),
                    "family_notice", family.notice, "leaders", leaders(store, family.leaders),
                    "rank_count", rank(store, family, 2), "rank_support", rank(store, family, 1),
                    "rank_cost", rank(store, family, 5)));
        });
        // user/member_apply_record/{token}: the user's requests to found a family (status 3, as the create
        // screen reads a waiting one), then those to join a family, the latest last.
        server.route("user/member_apply_record", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.FamilyRequest request : store.familyRequests) {
                if (request.userId == user.id) {
                    rows.add(map("_id", request.id, "status", 3, "family_id", 0L, "family_name", request.name,
                            "family_pic", request.pic, "last_modify", request.time));
                }
            }
            for (Store.ApplyRecord apply : store.seed.applies) {
                if (apply.userId == user.id) {
                    Store.Family family = family(store, apply.familyId);
                    rows.add(map("_id", apply.id, "status", apply.status, "family_id", apply.familyId,
                            "family_name", family == null ? null : family.name,
                            "family_pic", family == null ? null : store.image(family.pic),
                            "last_modify", apply.lastModify));
                }
            }
            return ok(rows);
        });
        // member/cancel_apply/{token}/{applyId}: withdraws the user's own request while it waits; a request to
        // found a family is dropped and its price given back.
        server.route("member/cancel_apply", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            if (seg.size() > 1 && store.familyRequests.removeIf(r -> r.id.equals(seg.get(1)) && r.userId == user.id)) {
                user.coins += FamilyRoutes.CREATE_PRICE;
                user.coinSpend -= FamilyRoutes.CREATE_PRICE;
                return ok(null);
            }
            for (Store.ApplyRecord apply : store.seed.applies) {
                if (seg.size() > 1 && apply.id.equals(seg.get(1)) && apply.userId == user.id) {
                    if (apply.status != 0) {
                        return error(30400, "apply already handled");
                    }
                    apply.status = 6;
                    apply.lastModify = System.currentTimeMillis();
                    return ok(null);
                }
            }
            return error(30400, "no such apply");
        });

        // user/following_list/{token}: the stars the user follows with their rooms.
        server.route("user/following_list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            List<Object> stars = new ArrayList<Object>();
            List<Object> rooms = new ArrayList<Object>();
            for (long id : user.following) {
                Store.User star = store.users.get(id);
                Store.Room room = store.rooms.get(id);
                if (star != null && room != null) {
                    Map<String, Object> roomData = map("id", room.id, "xy_star_id", star.id, "live", room.live,
                            "pic", store.image(room.cover), "visitor_count", room.visitors,
                            "followers", room.followers, "found_time", 0L);
                    stars.add(map("user", map("id", star.id, "nick_name", star.nick, "pic", store.image(star.pic),
                            "finance", finance(star), "star", map("gift_week", null)), "room", roomData));
                    rooms.add(roomData);
                }
            }
            return ok(map("star_info_list", stars, "room_list", rooms));
        });
        // user/add_following/{token}/{starId}, user/del_following/{token}/{starId}
        server.route("user/add_following", (seg, p) -> follow(store, seg, true));
        server.route("user/del_following", (seg, p) -> follow(store, seg, false));
        // public/room_by_ids?ids=a_b_c: the live state of these rooms, by their star (a room's id is its star's).
        server.route("public/room_by_ids", (seg, p) -> {
            List<Object> rows = new ArrayList<Object>();
            for (String id : String.valueOf(p.get("ids")).split("_")) {
                Store.Room room = store.rooms.get((long) num(id, -1));
                if (room != null) {
                    rows.add(map("star_id", room.id, "visitor_count", room.visitors, "followers", room.followers,
                            "live", room.live));
                }
            }
            return ok(rows);
        });
        // public/room_search?keyword|room_id&page&size: rooms whose star's nickname holds the keyword, or the
        // room with that id; live rooms first.
        server.route("public/room_search", (seg, p) -> {
            String keyword = p.get("keyword");
            long roomId = num(p.get("room_id"), -1);
            List<Store.Room> found = new ArrayList<Store.Room>();
            for (Store.Room room : store.rooms.values()) {
                Store.User star = store.users.get(room.id);
                if (keyword != null ? star.nick != null && star.nick.toLowerCase().contains(keyword.toLowerCase())
                        : room.id == roomId) {
                    found.add(room);
                }
            }
            found.sort(Comparator.comparing((Store.Room r) -> !r.live).thenComparingInt(r -> -r.visitors));
            List<Object> rows = new ArrayList<Object>();
            for (Store.Room room : page(found, p)) {
                rows.add(roomRow(store, room));
            }
            Map<String, Object> result = ok(rows);
            result.put("count", found.size());
            return result;
        });

        // msg/list/{token}?page&size, msg/mark_read/{token}/{id}, msg/del/{token}/{id}: the user's notices, newest first.
        server.route("msg/list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.Notice n : newestFirst(user.notices)) {
                rows.add(map("id", n.id, "title", n.title, "content", n.content, "timestamp", n.timestamp,
                        "read", n.read));
            }
            return paged(rows, p);
        });
        server.route("msg/mark_read", (seg, p) -> notice(store, seg, false));
        server.route("msg/del", (seg, p) -> notice(store, seg, true));
        // remind/list/{token}?page&size, remind/mark_read|del|set/{token}/{id}: the user's reminders, newest
        // first; set stops reminders of that reminder's topic.
        server.route("remind/list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.Remind r : newestFirst(user.reminds)) {
                rows.add(map("id", r.id, "topic_id", r.topicId, "topic_type", r.topicType, "content", r.content,
                        "timestamp", r.timestamp, "read", r.read));
            }
            return paged(rows, p);
        });
        server.route("remind/mark_read", (seg, p) -> remind(store, seg, "mark_read"));
        server.route("remind/del", (seg, p) -> remind(store, seg, "del"));
        server.route("remind/set", (seg, p) -> remind(store, seg, "set"));
        // topic/info/{id}, topic/official_info/{id}: a topic's details; a deleted one comes back without a title.
        server.route("topic/info", (seg, p) -> topicInfo(store, first(seg), false));
        server.route("topic/official_info", (seg, p) -> topicInfo(store, first(seg), true));
    }

    private static Object follow(Store store, List<String> seg, boolean add) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        long starId = seg.size() > 1 ? num(seg.get(1), -1) : -1;
        Store.Room room = store.rooms.get(starId);
        if (room == null) {
            return error(30400, "no such star");
        }
        if (add == user.following.contains(starId)) {
            return error(30400, add ? "already following" : "not following");
        }
        if (add) {
            user.following.add(starId);
            room.followers++;
            user.completedMissions.putIfAbsent("add_following", 0);
        } else {
            user.following.remove(starId);
            room.followers--;
        }
        return ok(null);
    }

    private static Object notice(Store store, List<String> seg, boolean delete) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        for (Store.Notice n : user.notices) {
            if (seg.size() > 1 && n.id.equals(seg.get(1))) {
                if (delete) {
                    user.notices.remove(n);
                } else {
                    n.read = true;
                }
                return ok(null);
            }
        }
        return error(30400, "no such notice");
    }

    private static Object remind(Store store, List<String> seg, String action) {
        Store.User user = store.userByToken(first(seg));
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        for (Store.Remind r : user.reminds) {
            if (seg.size() > 1 && r.id.equals(seg.get(1))) {
                if ("del".equals(action)) {
                    user.reminds.remove(r);
                } else if ("set".equals(action)) {
                    if (!user.unremindedTopics.contains(r.topicId)) {
                        user.unremindedTopics.add(r.topicId);
                    }
                } else {
                    r.read = true;
                }
                return ok(null);
            }
        }
        return error(30400, "no such remind");
    }

    private static Object topicInfo(Store store, String id, boolean official) {
        Store.Topic topic = store.topic(id);
        if (topic == null || topic.official != official) {
            return ok(map());
        }
        Store.User author = store.users.get(topic.userId);
        return ok(map("title", topic.title, "content", topic.content, "user_id", topic.userId,
                "nick_name", author == null ? null : author.nick, "pic", author == null ? null : store.image(author.pic),
                "finance", author == null ? null : finance(author), "timestamp", topic.timestamp));
    }

    /** The users passing the filter, by the key, largest first. */
    private static List<Store.User> sorted(Iterable<Store.User> users, java.util.function.Predicate<Store.User> filter,
            ToLongFunction<Store.User> key) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User user : users) {
            if (filter.test(user)) {
                list.add(user);
            }
        }
        list.sort(Comparator.comparingLong(key).reversed());
        return list;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    /** One page of the list: page from 1, size 10 by default. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int size = Math.max(1, num(p.get("size"), 10));
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private static Map<String, Object> paged(List<Object> rows, Map<String, String> p) {
        Map<String, Object> result = ok(page(rows, p));
        result.put("count", rows.size());
        return result;
    }

    /** The families as public/family_list ranks them by type and order. */
    private static List<Store.Family> ranked(Store store, int type, int order) {
        List<Store.Family> families = new ArrayList<Store.Family>(store.seed.families);
        List<Store.Family> byCost = new ArrayList<Store.Family>(families);
        byCost.sort(Comparator.comparingLong((Store.Family f) -> -cost(store, f)));
        ToLongFunction<Store.Family> key = type == 1 ? f -> stars(store, f)
                : type == 2 ? f -> f.support
                : type == 5 ? f -> byCost.indexOf(f) + 1
                : f -> f.members.size();
        Comparator<Store.Family> comparator = Comparator.comparingLong(key);
        families.sort(order == 1 ? comparator : comparator.reversed());
        return families;
    }

    /**
     * The family's place, from 1, in the list of its type as the app's family tabs ask for it: 2
     * (popularity, by support), 1 (stars), 5 (wealth, rank 1 first).
     */
    private static int rank(Store store, Store.Family family, int type) {
        return ranked(store, type, type == 5 ? 1 : -1).indexOf(family) + 1;
    }

    private static Store.Family family(Store store, long id) {
        for (Store.Family family : store.seed.families) {
            if (family.id == id) {
                return family;
            }
        }
        return null;
    }

    /** The family's leaders (FamilyMemberData, leader_tag 2). */
    private static List<Object> leaders(Store store, List<Long> ids) {
        List<Object> rows = new ArrayList<Object>();
        for (long id : ids) {
            Store.User user = store.users.get(id);
            if (user != null) {
                rows.add(map("id", user.id, "nick_name", user.nick, "pic", store.image(user.pic),
                        "finance", finance(user), "leader_tag", 2));
            }
        }
        return rows;
    }

    private static long stars(Store store, Store.Family family) {
        return family.members.stream().filter(id -> store.users.containsKey(id) && store.users.get(id).star).count();
    }

    private static long cost(Store store, Store.Family family) {
        return family.members.stream().mapToLong(id -> store.users.containsKey(id) ? store.users.get(id).coinSpend : 0)
                .sum();
    }

    private static long topics(Store store, Store.Family family) {
        return store.seed.topics.stream().filter(t -> !t.official && t.familyId == family.id).count();
    }
}
