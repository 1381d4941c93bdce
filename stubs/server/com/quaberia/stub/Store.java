package com.quaberia.stub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub servers' state, in memory, seeded from {@code stubs/server/seed.json}: users (stars
 * among them), their rooms (a room's id is its star's id), banners, word lists and properties.
 */
public final class Store {

    /** A user account; stars have {@code star} set and own the room with their id. */
    public static final class User {
        public long id;
        public String name;
        public String password;
        public String nick;
        public String pic;
        public boolean star;
        public long coins;
        public long coinSpend;
        public long beans;
        public int vip;
        public List<Long> following = new ArrayList<Long>();
        /** Recharge records, as user/pay_log lists them. */
        public List<Object> payments = new ArrayList<Object>();
        /** The access token of the current login, if any. */
        public String token;
        /** A super VIP's choice to enter rooms unseen (user/vip_hiding). */
        public boolean vipHiding;
        /** Profile fields set through user/edit besides nick and pic, under their user/info names (sex, city, ...). */
        public Map<String, Object> profile = new LinkedHashMap<String, Object>();
        /** The QQ openid or Sina uid this account was created for by a third-party login, if any. */
        public String qqOpenId;
        public String sinaUid;
        /** Days signed in, as sign/list lists them ("yyyyMMdd_n"). */
        public List<String> signDays = new ArrayList<String>();
        /** Missions done: mission id to 0 (award to claim) or 1 (claimed), as mission/list gives them. */
        public Map<String, Integer> completedMissions = new LinkedHashMap<String, Integer>();
        /** When the VIP bought with coins ends (ms); 0 when none was bought. */
        public long vipExpires;
        /** Mounts owned: mount id to the time (ms) it expires; and the mount in use, 0 for none. */
        public Map<Long, Long> mounts = new LinkedHashMap<Long, Long>();
        public long currentMount;
        /** A star's album, newest first (photo/list). */
        public List<Photo> photos = new ArrayList<Photo>();
        /** Photos this user has praised, by name: one praise each (photo/praise). */
        public List<String> praised = new ArrayList<String>();
        /** Timed badges held: the medal's name to the days left, counted from the server's start. */
        public Map<String, Integer> medalDays = new LinkedHashMap<String, Integer>();
        /** The signed-days awards claimed (sign/award types 1..4: 3, 7, 15 and 28 days). */
        public List<Integer> signAwards = new ArrayList<Integer>();
        /** Beans exchanged for coins, as user/exchange_log lists them: timestamp and coin. */
        public List<Object> exchanges = new ArrayList<Object>();
        /** Notices sent to this user (msg/list), oldest first. */
        public List<Notice> notices = new ArrayList<Notice>();
        /** Reminders of replies in topics (remind/list), oldest first; {@link Store#remind} adds them. */
        public List<Remind> reminds = new ArrayList<Remind>();
        /** Topics the user asked not to be reminded of again (remind/set). */
        public List<String> unremindedTopics = new ArrayList<String>();
        /** Broadcast horns held (user/horn_info); room/broadcast uses one, or 500 coins when none is left. */
        public long horns;
        /** Feathers held (feather/send spends one, feather/amass gives one); a star's feathers received. */
        public int feathers;
        public long feathersReceived;
        /** Gifts in the user's bag: gift id (as text) to the number held (user/bag_info). */
        public Map<String, Long> bag = new LinkedHashMap<String, Long>();
    }

    /** One message of a feedback conversation: the user's, or the team's reply when {@code dev} is set. */
    public static final class FeedbackMessage {
        public String content;
        public long created;
        public boolean dev;
    }

    /** A live room. */
    public static final class Room {
        public long id;
        public boolean live;
        public int visitors;
        public String cover;
        public int followers;
        /** The star's greeting to each viewer, sent as a private line from the star. */
        public String greetings;
        /** The star's message to viewers while the room is off air, and when it was left (ms). */
        public String message;
        public long messageTime;
        /** Room managers: user ids that may mute ordinary viewers. */
        public List<Long> admins = new ArrayList<Long>();
        /** Coins each user has spent in this room: month and total fan ranks. */
        public Map<Long, Long> fanSpend = new LinkedHashMap<Long, Long>();
        /** Coins each user has spent in this room since it went live: the live fan rank. */
        public Map<Long, Long> liveSpend = new LinkedHashMap<Long, Long>();
        /** Muted users: user id to the time (ms) the mute ends. */
        public Map<Long, Long> mutedUntil = new LinkedHashMap<Long, Long>();
        /** Kicked users: user id to the time (ms) they may come back. */
        public Map<Long, Long> kickedUntil = new LinkedHashMap<Long, Long>();
        /** The taken sofa seats (1..4). */
        public List<Sofa> sofas = new ArrayList<Sofa>();
        /** The songs the star offers to sing (song/list). */
        public List<String> songs = new ArrayList<String>();
        /** Songs ordered (song/order), oldest first: id, live_id, user_id, nick_name, song_name, price, timestamp, status (0 waiting, 1 agreed, 2 refused). */
        public List<Map<String, Object>> songOrders = new ArrayList<Map<String, Object>>();
        /** The jigsaw puzzle the star has started (title, pic_url, column, row), null when none runs. */
        public Map<String, Object> puzzle;
    }

    /** A sofa seat taken in a room: who sits there and what it cost. */
    public static final class Sofa {
        public int id;
        public long userId;
        public long baseCoinSpend;
    }

    /** A medal a user earns once the coins spent reach sumCost. */
    public static final class Medal {
        public String name;
        public String desc;
        public String pic;
        public long sumCost;
        /** "1" (or none): a coin badge, awarded once sumCost coins are spent; "2": a timed badge, held by the users whose medalDays name it. */
        public String type;
        /** How many days the badge lasts once awarded. */
        public int days;
    }

    /** A photo of a star's album (photo/list); its name is also its short URL, the key photo/praise takes. */
    public static final class Photo {
        public String name;
        public String title;
        public long time;
        public int praise;
    }

    /** A family, for the families a room's fans belong to. */
    public static final class Family {
        public long id;
        public String name;
        public String badge;
        public long timestamp;
        public List<Long> members = new ArrayList<Long>();
        public String pic;
        /** The family leader's user id. */
        public long leader;
        /** Support the family has gathered: the family list's support rank. */
        public long support;
        /** The family's notice, set by its leaders (family/edit_notices). */
        public String notice;
        /** The leaders' user ids (leader_tag 2): besides the big leader, they may kick members and handle applications. */
        public List<Long> leaders = new ArrayList<Long>();
    }

    /** A comment in a topic; a reply names the comment it answers ({@code replyTo}). */
    public static final class Comment {
        public String id;
        public String topicId;
        public long userId;
        public String content;
        public long timestamp;
        public String replyTo;
    }

    /** A user's request to join a family; status as FamilyMemberApplyRecord: 0 waiting ... 6 cancelled. */
    public static final class ApplyRecord {
        public String id;
        public long userId;
        public long familyId;
        public int status;
        public long lastModify;
    }

    /** A user's request to found a family (user/family_apply), waiting for the site's review. */
    public static final class FamilyRequest {
        public String id;
        public long userId;
        public String name;
        public String badge;
        public String pic;
        public String notice;
        public long time;
    }

    /** A family topic, or an official one ({@code official}, familyId 0). */
    public static final class Topic {
        public String id;
        public long familyId;
        public boolean official;
        public long userId;
        public String title;
        public String content;
        public long timestamp;
        /** An official topic's label (feedback1, tucao, action, product, star). */
        public String label;
    }

    /** A notice to a user. */
    public static final class Notice {
        public String id;
        public String title;
        public String content;
        public long timestamp;
        public boolean read;
    }

    /** A reminder of a reply in a topic; topicType 1 family topic, 2 official topic. */
    public static final class Remind {
        public String id;
        public String topicId;
        public int topicType;
        public String content;
        public long timestamp;
        public boolean read;
    }

    public static final class Banner {
        public String pic;
        public String url;
        public String title;
    }

    /** What seed.json holds. */
    public static final class Seed {
        public List<User> users = new ArrayList<User>();
        public List<Room> rooms = new ArrayList<Room>();
        public List<Banner> banners = new ArrayList<Banner>();
        public List<Family> families = new ArrayList<Family>();
        /** Requests to join families, oldest first. */
        public List<ApplyRecord> applies = new ArrayList<ApplyRecord>();
        public List<Topic> topics = new ArrayList<Topic>();
        /** Comments in topics, oldest first. */
        public List<Comment> comments = new ArrayList<Comment>();
        public List<Medal> medals = new ArrayList<Medal>();
        public List<String> sensitiveWords = new ArrayList<String>();
        public List<String> keyWords = new ArrayList<String>();
        public List<String> rechargeAwards = new ArrayList<String>();
        public Map<String, String> properties = new LinkedHashMap<String, String>();
        public long wonderGiftStar;
        /** The wonder gift: today's race and yesterday's result besides its star (wonderGiftStar). */
        public WonderGift wonderGift = new WonderGift();
        /** QQ accounts the QQ sign-in stand-in may answer with: openid to access token. */
        public Map<String, String> qqAccounts = new LinkedHashMap<String, String>();
        /** The missions every user has (mission/list). */
        public List<Mission> missions = new ArrayList<Mission>();
        /** The mount mall (shop/car_list). */
        public List<Mount> mounts = new ArrayList<Mount>();
        /** Gifts sent, oldest first: the sent (user/cost_log) and received (user/gift_rec) records. */
        public List<GiftRecord> giftLog = new ArrayList<GiftRecord>();
        /** The first-recharge award text (user/first_charge), offered while a user has no recharge. */
        public List<String> firstChargeAward = new ArrayList<String>();
        /** The gift panel (show/gift_list2): its categories and the gifts that can be sent. */
        public List<GiftCategory> giftCategories = new ArrayList<GiftCategory>();
        public List<Gift> gifts = new ArrayList<Gift>();
    }

    /** A tab of the gift panel. */
    public static final class GiftCategory {
        public long id;
        public String name;
    }

    /** A gift: its price in coins, category and place in it, labels, and its GIF animation's file, if any. */
    public static final class Gift {
        public long id;
        public String name;
        public String pic;
        public long price;
        public long category;
        public int order;
        public boolean star;
        public boolean hot;
        public boolean fresh;
        public String anim;
    }

    /**
     * The wonder gift: today's gift and its race hours (ms after midnight); yesterday's gift, how
     * many its star received, the official bonus, and the fan who gave the most of them.
     */
    public static final class WonderGift {
        public long gift;
        public long start;
        public long end;
        public long yesterdayGift;
        public long yesterdayCount;
        public long bonus;
        public long fan;
        public long fanCount;
    }

    /** A mount ("car") of the mall, bought with coins for 30 days; vip ones only by VIPs. */
    public static final class Mount {
        public long id;
        public String name;
        public long price;
        public String pic;
        public boolean vip;
    }

    /** One gift sent: who to whom, which gift, how many at what unit price, and when (ms; in the seed, 0 or less is that long ago). */
    public static final class GiftRecord {
        public long from;
        public long to;
        public String gift;
        public int count;
        public long price;
        public long time;
    }

    /** A recharge order of one channel; status "unpaid" until the payment service reports it paid. */
    public static final class Order {
        public String id;
        public long userId;
        public String channel;
        public long coins;
        public String status = "unpaid";
        public long time;
    }

    /** A mission and the coins it awards. */
    public static final class Mission {
        public String id;
        public String title;
        public int coin;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    /** Feedback conversations by their id, oldest message first (feedback/sync). */
    public final Map<String, List<FeedbackMessage>> feedback = new LinkedHashMap<String, List<FeedbackMessage>>();
    /** User actions reported by the app (report/user_action), oldest first: user_id, action, extra, time. */
    public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    public final Seed seed;
    /** When this server started (ms): the seed's day counts (medalDays) count from here. */
    public final long started = System.currentTimeMillis();
    /** Pictures uploaded through user/android_pic, by the name /img/ serves them under. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** Voice clips uploaded through room/voice, by the name voice/ serves them under. */
    public final Map<String, byte[]> voices = new LinkedHashMap<String, byte[]>();
    /** Reports of stars (user/accuse), oldest first: user_id, star_id, type, desc, pics, time. */
    public final List<Map<String, Object>> accusations = new ArrayList<Map<String, Object>>();
    /** Requests to found a family, oldest first (user/family_apply); they wait for a review no screen makes. */
    public final List<FamilyRequest> familyRequests = new ArrayList<FamilyRequest>();
    /** The auth code (captcha) each access token was last shown (auth_code/{token}). */
    public final Map<String, String> authCodes = new LinkedHashMap<String, String>();
    /** Recharge orders by their id. */
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Tokens the Weibo open platforms' stand-ins gave on authorization: token to channel. */
    public final Map<String, String> channelTokens = new LinkedHashMap<String, String>();
    /** Statuses posted to those stand-ins, oldest first: channel, status, pic and time. */
    public final List<Map<String, Object>> channelPosts = new ArrayList<Map<String, Object>>();
    /** The URL this server is reached at, for the picture links it hands out. */
    public String baseUrl = "http://127.0.0.1:8080/";
    /** Whispers recorded by whisper/add: from, to, room, text and time. */
    public final List<Map<String, Object>> whispers = new ArrayList<Map<String, Object>>();
    /** The room server stand-in, for the pushes that follow API actions; null when it is not started. */
    public RoomServer roomServer;
    /** The slot machine's dice (slot/spin): a spin wins reward n when nextInt(3 × rewards) gives n. */
    public java.util.Random slotDice = new java.util.Random();

    public Store(Seed seed) {
        this.seed = seed;
        for (User user : seed.users) {
            users.put(user.id, user);
        }
        for (Room room : seed.rooms) {
            rooms.put(room.id, room);
        }
        for (GiftRecord gift : seed.giftLog) {
            // A seeded gift's time of 0 or less counts back from now.
            gift.time = gift.time <= 0 ? System.currentTimeMillis() + gift.time : gift.time;
        }
    }

    /** Loads the seed file, by default {@code stubs/server/seed.json} under the working directory. */
    public static Store load() throws IOException {
        Path path = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, Seed.class));
        }
    }

    /** A link from the seed, with {base} standing for this server. */
    public String link(String text) {
        return text == null ? null : text.replace("{base}", baseUrl);
    }

    /** True when the password matches the stored one (kept as a SHA-256 hex digest or, from the seed, plain). */
    public boolean checkPassword(User user, String password) {
        return password != null && (password.equals(user.password) || hash(password).equals(user.password));
    }

    /** Stores a new password as its SHA-256 hex digest. */
    public void setPassword(User user, String password) {
        user.password = hash(password);
    }

    /** Issues a new access token for the user (one login at a time) and returns it. */
    public String issueToken(User user) {
        user.token = java.util.UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    public User userByName(String name) {
        for (User user : users.values()) {
            if (name != null && name.equalsIgnoreCase(user.name)) {
                return user;
            }
        }
        return null;
    }

    static String hash(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public User userByToken(String token) {
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** A star's level from the beans received: one level per 50,000 beans, at most 40. */
    public int starLevel(User star) {
        return (int) Math.min(40, star.beans / 50000);
    }

    /** Pushes one room frame {"action", "data_d"} to every viewer of the room (nothing when no room server runs). */
    public void push(long roomId, String action, Object data) {
        if (roomServer != null) {
            roomServer.push(roomId, action, data);
        }
    }

    /** The topic with this id, or null (never existed or deleted). */
    public Topic topic(String id) {
        for (Topic topic : seed.topics) {
            if (topic.id.equals(id)) {
                return topic;
            }
        }
        return null;
    }

    /** Reminds the user of a reply in the topic, unless the user stopped reminders of it. */
    public void remind(User user, Topic topic, String content) {
        if (user.unremindedTopics.contains(topic.id)) {
            return;
        }
        Remind remind = new Remind();
        remind.id = java.util.UUID.randomUUID().toString().replace("-", "");
        remind.topicId = topic.id;
        remind.topicType = topic.official ? 2 : 1;
        remind.content = content;
        remind.timestamp = System.currentTimeMillis();
        user.reminds.add(remind);
    }

    /** The family the user belongs to, or null. */
    public Family familyOf(long userId) {
        for (Family family : seed.families) {
            if (family.members.contains(userId)) {
                return family;
            }
        }
        return null;
    }

    /** The auth code shown to this access token: a new 4-digit one when none is waiting. */
    public String authCode(String token) {
        String code = authCodes.get(token);
        if (code == null) {
            code = String.valueOf(1000 + new java.util.Random().nextInt(9000));
            authCodes.put(token, code);
        }
        return code;
    }

    /** True when the code is the one shown to this token; a code is good for one check only. */
    public boolean checkAuthCode(String token, String code) {
        String shown = token == null ? null : authCodes.remove(token);
        return shown != null && shown.equals(code);
    }

    /** Records a gift sent (for the sent and received gift records). */
    public void recordGift(long from, long to, String gift, int count, long price) {
        GiftRecord record = new GiftRecord();
        record.from = from;
        record.to = to;
        record.gift = gift;
        record.count = count;
        record.price = price;
        record.time = System.currentTimeMillis();
        seed.giftLog.add(record);
    }

    /** A picture link served by this server, for a picture named in the seed; a link already (an uploaded picture's) stays as it is. */
    public String image(String name) {
        return name == null || name.startsWith("http") ? name : baseUrl + "img/" + name;
    }
}
