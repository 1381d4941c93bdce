package com.quaberia.stub;

import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.finance;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The API server's paths for families and topics: a family's members, stars and topics; joining,
 * leaving, dismissing and creating a family; the leaders' kicks, promotions, applications, notice
 * and picture; topics and their comments and replies (posts checked against the auth code shown
 * by auth_code/{token}); official topics by label.
 */
final class FamilyRoutes {

    /** Coins a new family costs (FamilyCreateActivity's FAMILY_CREATE_PRICE). */
    static final long CREATE_PRICE = 30000L;

    private FamilyRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        // public/family_members/{familyId}?size&page: the big leader, then the leaders, then the others.
        server.route("public/family_members", (seg, p) -> {
            Store.Family family = family(store, num(first(seg), -1));
            if (family == null) {
                return error(30400, "no such family");
            }
            List<Object> rows = new ArrayList<Object>();
            for (long id : membersInOrder(family)) {
                rows.add(member(store, family, id));
            }
            return paged(rows, p);
        });
        // public/family_stars/{familyId}?size&page: the members who are stars, with their rooms.
        server.route("public/family_stars", (seg, p) -> {
            Store.Family family = family(store, num(first(seg), -1));
            if (family == null) {
                return error(30400, "no such family");
            }
            List<Object> rows = new ArrayList<Object>();
            for (long id : family.members) {
                Store.User star = store.users.get(id);
                Store.Room room = store.rooms.get(id);
                if (star != null && star.star && room != null) {
                    rows.add(map("id", star.id, "star", Routes.roomRow(store, room)));
                }
            }
            return paged(rows, p);
        });
        // topic/list/{familyId}?size&page: the family's topics, newest first.
        server.route("topic/list", (seg, p) -> {
            long familyId = num(first(seg), -1);
            List<Object> rows = new ArrayList<Object>();
            for (Store.Topic topic : newestFirst(store.seed.topics)) {
                if (!topic.official && topic.familyId == familyId) {
                    Store.User author = store.users.get(topic.userId);
                    rows.add(map("id", topic.id, "title", topic.title, "nick_name", author == null ? null : author.nick,
                            "finance", author == null ? null : finance(author), "reply_time", replyTime(store, topic),
                            "reply_count", comments(store, topic.id).size()));
                }
            }
            return paged(rows, p);
        });
        // topic/official_list?label&page&size: official topics with that label ("" = all), newest first.
        server.route("topic/official_list", (seg, p) -> {
            String label = p.get("label");
            List<Object> rows = new ArrayList<Object>();
            for (Store.Topic topic : newestFirst(store.seed.topics)) {
                if (topic.official && (label == null || label.isEmpty() || label.equals(topic.label))) {
                    Store.User author = store.users.get(topic.userId);
                    rows.add(map("id", topic.id, "label", topic.label, "title", topic.title, "user_id", topic.userId,
                            "nick_name", author == null ? null : author.nick, "official_ids", "",
                            "reply_time", replyTime(store, topic), "reply_count", comments(store, topic.id).size()));
                }
            }
            return paged(rows, p);
        });
        // comments/list/{topicId}, comments/official_list/{topicId}?size&page: a topic's comments, oldest first;
        // 30406 when the topic is gone.
        server.route("comments/list", (seg, p) -> commentList(store, first(seg), p));
        // Official comments use the same listing as family comments; nothing here tells the two
        // apart.
        server.route("comments/official_list", (seg, p) -> commentList(store, first(seg), p));
        // comments/add/{token}/{topicId}?content&auth_code: a comment (1-500 characters) in a topic.
        server.route("comments/add", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Topic topic = store.topic(seg.size() > 1 ? seg.get(1) : null);
            if (topic == null) {
                return error(30406, "topic deleted");
            }
            return addComment(store, user, topic, null, p);
        });
        // comments/reply/{token}/{commentId}?content&auth_code: a reply to a comment, in the comment's topic.
        server.route("comments/reply", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Comment comment = comment(store, seg.size() > 1 ? seg.get(1) : null);
            Store.Topic topic = comment == null ? null : store.topic(comment.topicId);
            if (topic == null) {
                return error(30406, "topic deleted");
            }
            return addComment(store, user, topic, comment, p);
        });
        // topicmg/add/{token}/{familyId}?title&content&auth_code: a member's topic in the family.
        server.route("topicmg/add", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = family(store, seg.size() > 1 ? num(seg.get(1), -1) : -1);
            if (family == null || !family.members.contains(user.id)) {
                return error(30301, "not a member");
            }
            return addTopic(store, user, family.id, null, p);
        });
        // topicmg/add_official/{token}?title&content&label&auth_code: an official topic.
        server.route("topicmg/add_official", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            return addTopic(store, user, 0, p.get("label") == null ? "" : p.get("label"), p);
        });
        // member/apply/{token}/{familyId}: asks to join; one waiting request at a time (30443).
        server.route("member/apply", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = family(store, seg.size() > 1 ? num(seg.get(1), -1) : -1);
            if (family == null) {
                return error(30400, "no such family");
            }
            if (user.star || store.familyOf(user.id) != null) {
                return error(30413, "no permission");
            }
            for (Store.ApplyRecord apply : store.seed.applies) {
                if (apply.userId == user.id && apply.status == 0) {
                    return error(30443, "apply waiting");
                }
            }
            Store.ApplyRecord apply = new Store.ApplyRecord();
            apply.id = UUID.randomUUID().toString().replace("-", "");
            apply.userId = user.id;
            apply.familyId = family.id;
            apply.lastModify = System.currentTimeMillis();
            store.seed.applies.add(apply);
            return ok(null);
        });
        // member/list/{token}?size&page: the requests to join the leader's family, newest first. This list
        // speaks the apply screen's status codes: 3 waiting, 2 passed, 1 refused (the store keeps 0, 1, 2).
        server.route("member/list", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            if (family == null || role(family, user.id) > 2) {
                return error(30413, "no permission");
            }
            List<Object> rows = new ArrayList<Object>();
            for (Store.ApplyRecord apply : newestFirst(store.seed.applies)) {
                Store.User applicant = store.users.get(apply.userId);
                if (apply.familyId == family.id && apply.status <= 2 && applicant != null) {
                    rows.add(map("_id", apply.id, "xy_user_id", applicant.id, "nick_name", applicant.nick,
                            "pic", store.image(applicant.pic), "finance", finance(applicant), "status", apply.status == 0 ? 3 : apply.status == 1 ? 2 : 1));
                }
            }
            return paged(rows, p);
        });
        // member/handle/{token}?_id&status: a leader passes (2) or refuses (1) a waiting request.
        server.route("member/handle", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            // The requested status is turned into the store's codes: 2 (pass) becomes 1, 1
            // (refuse) becomes 2, and anything else becomes -1, which the status check below
            // rejects.
            int status = num(p.get("status"), -1) == 2 ? 1 : num(p.get("status"), -1) == 1 ? 2 : -1;
            for (Store.ApplyRecord apply : store.seed.applies) {
                if (apply.id.equals(p.get("_id"))) {
                    if (family == null || apply.familyId != family.id || role(family, user.id) > 2) {
                        return error(30413, "no permission");
                    }
                    if (apply.status != 0 || (status != 1 && status != 2)) {
                        return error(30400, "apply already handled");
                    }
                    if (status == 1 && store.familyOf(apply.userId) != null) {
                        return error(30400, "already in a family");
                    }
                    apply.status = status;
                    apply.lastModify = System.currentTimeMillis();
                    if (status == 1) {
                        family.members.add(apply.userId);
                    }
                    return ok(null);
                }
            }
            return error(30400, "no such apply");
        });
        // family/kick/{token}/{memberId}: the big leader kicks anyone, a leader only plain members.
        server.route("family/kick", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            long target = seg.size() > 1 ? num(seg.get(1), -1) : -1;
            // Roles compare as numbers, and a lower number is a higher role. A big leader (1) may
            // kick a leader (2), but a leader may not kick another leader, and no one can kick
            // themselves because equal roles fail.
            if (family == null || !family.members.contains(target) || role(family, user.id) >= role(family, target)) {
                return error(30413, "no permission");
            }
            family.members.remove(Long.valueOf(target));
            family.leaders.remove(Long.valueOf(target));
            return ok(null);
        });
        // member/choose_leader/{token}/{memberId}/{2 promote | 3 demote}: the big leader's choice of leaders.
        server.route("member/choose_leader", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            long target = seg.size() > 1 ? num(seg.get(1), -1) : -1;
            int tag = seg.size() > 2 ? num(seg.get(2), -1) : -1;
            if (family == null || role(family, user.id) != 1 || !family.members.contains(target) || target == user.id) {
                return error(30413, "no permission");
            }
            if (tag == 2 && !family.leaders.contains(target)) {
                family.leaders.add(target);
            } else if (tag == 3 && family.leaders.contains(target)) {
                family.leaders.remove(Long.valueOf(target));
            } else {
                return error(30400, "bad leader tag");
            }
            return ok(null);
        });
        // user/exit_family/{token}: a member leaves; the big leader may only dismiss (30413).
        server.route("user/exit_family", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            if (family == null || role(family, user.id) == 1) {
                return error(30413, "no permission");
            }
            family.members.remove(Long.valueOf(user.id));
            family.leaders.remove(Long.valueOf(user.id));
            return ok(null);
        });
        // family/close/{token}: the big leader dismisses the family; its topics go with it.
        server.route("family/close", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            Store.Family family = store.familyOf(user.id);
            if (family == null || role(family, user.id) != 1) {
                return error(30413, "no permission");
            }
            store.seed.families.remove(family);
            store.seed.topics.removeIf(t -> !t.official && t.familyId == family.id);
            for (Store.ApplyRecord apply : store.seed.applies) {
                if (apply.familyId == family.id && apply.status == 0) {
                    // Waiting applications to the dismissed family are set to 3. member/list skips
                    // them because it shows only statuses up to 2, and the waiting checks look
                    // only for status 0, so these users may apply again.
                    apply.status = 3;
                }
            }
            return ok(null);
        });
        // family/edit_notices/{token}?family_notice, family/edit_pic/{token}?family_pic: leaders only.
        server.route("family/edit_notices", (seg, p) -> edit(store, first(seg), f -> f.notice = p.get("family_notice")));
        server.route("family/edit_pic", (seg, p) -> edit(store, first(seg), f -> f.pic = p.get("family_pic")));
        // POST user/family_apply/{token}: family_name, badge_name, family_pic, family_notice. The request is
        // kept for the site's review and the price taken; 30443 while the user has a request (to found or
        // to join) waiting, 30442 a taken name, 30413 a star or a member of a family, 30412 too few coins.
        server.route("user/family_apply", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return error(30405, "access_token invalid");
            }
            String name = p.get("family_name");
            String badge = p.get("badge_name");
            if (name == null || name.trim().isEmpty() || badge == null || badge.trim().isEmpty()) {
                return error(30400, "name and badge needed");
            }
            // The order of checks decides which error wins: a waiting request comes before a taken
            // name, and a taken name before the star or membership check. The coin charge comes
            // last, so coins are taken only when every check passes.
            boolean waiting = store.familyRequests.stream().anyMatch(r -> r.userId == user.id)
                    || store.seed.applies.stream().anyMatch(a -> a.userId == user.id && a.status == 0);
            if (waiting) {
                return error(30443, "apply waiting");
            }
            boolean taken = store.seed.families.stream().anyMatch(f -> name.equals(f.name))
                    || store.familyRequests.stream().anyMatch(r -> name.equals(r.name));
            if (taken) {
                return error(30442, "family name taken");
            }
            if (user.star || store.familyOf(user.id) != null) {
                return error(30413, "no permission");
            }
            if (!Routes.charge(user, CREATE_PRICE)) {
                return error(Routes.NOT_ENOUGH_COINS, "not enough coins");
            }
            Store.FamilyRequest request = new Store.FamilyRequest();
            request.id = UUID.randomUUID().toString().replace("-", "");
            request.userId = user.id;
            request.name = name;
            request.badge = badge;
            request.pic = p.get("family_pic");
            request.notice = p.get("family_notice");
            request.time = System.currentTimeMillis();
            store.familyRequests.add(request);
            return ok(null);
        });
    }

    private static Object commentList(Store store, String topicId, Map<String, String> p) {
        if (store.topic(topicId) == null) {
            return error(30406, "topic deleted");
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Comment c : comments(store, topicId)) {
            Store.User author = store.users.get(c.userId);
            Store.Comment quoted = comment(store, c.replyTo);
            Store.User quotedAuthor = quoted == null ? null : store.users.get(quoted.userId);
            rows.add(map("id", c.id, "content", c.content, "user_id", c.userId,
                    "nick_name", author == null ? null : author.nick, "pic", author == null ? null : store.image(author.pic),
                    "finance", author == null ? null : finance(author), "timestamp", c.timestamp,
                    "reply_nick_name", quotedAuthor == null ? null : quotedAuthor.nick,
                    "quote_content", quoted == null ? null : quoted.content, "official_ids", ""));
        }
        return paged(rows, p);
    }

    private static Object addComment(Store store, Store.User user, Store.Topic topic, Store.Comment replyTo,
            Map<String, String> p) {
        String content = p.get("content");
        if (content == null || content.trim().isEmpty() || content.length() > 500) {
            return error(30400, "content must be 1-500 characters");
        }
        if (!store.checkAuthCode(user.token, p.get("auth_code"))) {
            return error(30419, "auth code wrong");
        }
        Store.Comment c = new Store.Comment();
        c.id = UUID.randomUUID().toString().replace("-", "");
        c.topicId = topic.id;
        c.userId = user.id;
        c.content = content;
        c.timestamp = System.currentTimeMillis();
        c.replyTo = replyTo == null ? null : replyTo.id;
        store.seed.comments.add(c);
        Store.User told = store.users.get(replyTo == null ? topic.userId : replyTo.userId);
        // The topic's author, or the quoted comment's author for a reply, gets a reminder unless
        // they wrote the new comment themselves.
        if (told != null && told.id != user.id) {
            store.remind(told, topic, content);
        }
        return ok(null);
    }

    private static Object addTopic(Store store, Store.User user, long familyId, String label, Map<String, String> p) {
        String title = p.get("title");
        String content = p.get("content");
        if (title == null || title.trim().isEmpty() || title.length() > 100
                || content == null || content.trim().isEmpty() || content.length() > 1000) {
            return error(30400, "title 1-100 and content 1-1000 characters");
        }
        if (!store.checkAuthCode(user.token, p.get("auth_code"))) {
            return error(30419, "auth code wrong");
        }
        Store.Topic topic = new Store.Topic();
        topic.id = UUID.randomUUID().toString().replace("-", "");
        topic.familyId = familyId;
        // Whether a topic is official depends only on whether a label was passed: add_official
        // always passes one, at least "", and family topics pass null.
        topic.official = label != null;
        topic.label = label;
        topic.userId = user.id;
        topic.title = title;
        topic.content = content;
        topic.timestamp = System.currentTimeMillis();
        store.seed.topics.add(topic);
        return ok(null);
    }

    private static Object edit(Store store, String token, java.util.function.Consumer<Store.Family> change) {
        Store.User user = store.userByToken(token);
        if (user == null) {
            return error(30405, "access_token invalid");
        }
        Store.Family family = store.familyOf(user.id);
        if (family == null || role(family, user.id) > 2) {
            return error(30413, "no permission");
        }
        change.accept(family);
        return ok(null);
    }

    /** 1 big leader, 2 leader, 3 member, 4 not in the family. */
    static int role(Store.Family family, long userId) {
        return family.leader == userId ? 1 : family.leaders.contains(userId) ? 2 : family.members.contains(userId) ? 3 : 4;
    }

    private static List<Long> membersInOrder(Store.Family family) {
        List<Long> ids = new ArrayList<Long>(family.members);
        // List.sort is stable, so within each role the members keep their order from
        // family.members.
        ids.sort((a, b) -> Integer.compare(role(family, a), role(family, b)));
        return ids;
    }

    private static Map<String, Object> member(Store store, Store.Family family, long id) {
        Store.User user = store.users.get(id);
        int role = role(family, id);
        return map("id", id, "nick_name", user == null ? null : user.nick, "pic", user == null ? null : store.image(user.pic),
                "finance", user == null ? null : finance(user), "leader_tag", role <= 2 ? role : 0);
    }

    static Store.Family family(Store store, long id) {
        for (Store.Family family : store.seed.families) {
            if (family.id == id) {
                return family;
            }
        }
        return null;
    }

    private static List<Store.Comment> comments(Store store, String topicId) {
        List<Store.Comment> list = new ArrayList<Store.Comment>();
        for (Store.Comment c : store.seed.comments) {
            if (c.topicId.equals(topicId)) {
                list.add(c);
            }
        }
        return list;
    }

    private static Store.Comment comment(Store store, String id) {
        for (Store.Comment c : store.seed.comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static long replyTime(Store store, Store.Topic topic) {
        List<Store.Comment> list = comments(store, topic.id);
        // A topic with no comments reports its own timestamp. Otherwise it reports the timestamp
        // of the last of its comments in store order.
        return list.isEmpty() ? topic.timestamp : list.get(list.size() - 1).timestamp;
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<T>(list);
        // Newest first means reversed insertion order; the timestamps themselves are not compared.
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static Map<String, Object> paged(List<Object> rows, Map<String, String> p) {
        int page = Math.max(1, num(p.get("page"), 1));
        int size = Math.max(1, num(p.get("size"), 10));
        // Page 3 of size 10 over 25 rows starts at 20 and holds 5 rows. Page 4 starts past the end
        // and is empty, while count still gives 25.
        int from = Math.min(rows.size(), (page - 1) * size);
        Map<String, Object> result = ok(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size))));
        result.put("count", rows.size());
        return result;
    }
}
