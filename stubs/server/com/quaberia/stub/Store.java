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
    }

    /** A live room. */
    public static final class Room {
        public long id;
        public boolean live;
        public int visitors;
        public String cover;
        public int followers;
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
        public List<String> sensitiveWords = new ArrayList<String>();
        public List<String> keyWords = new ArrayList<String>();
        public List<String> rechargeAwards = new ArrayList<String>();
        public Map<String, String> properties = new LinkedHashMap<String, String>();
        public long wonderGiftStar;
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    public final Map<Long, Room> rooms = new LinkedHashMap<Long, Room>();
    public final Seed seed;
    /** The URL this server is reached at, for the picture links it hands out. */
    public String baseUrl = "http://127.0.0.1:8080/";

    public Store(Seed seed) {
        this.seed = seed;
        for (User user : seed.users) {
            users.put(user.id, user);
        }
        for (Room room : seed.rooms) {
            rooms.put(room.id, room);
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

    /** A picture link served by this server, for a picture named in the seed. */
    public String image(String name) {
        return name == null ? null : baseUrl + "img/" + name;
    }
}
