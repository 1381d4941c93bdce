package com.quaberia.stub;

import static com.quaberia.stub.Routes.charge;
import static com.quaberia.stub.Routes.error;
import static com.quaberia.stub.Routes.first;
import static com.quaberia.stub.Routes.map;
import static com.quaberia.stub.Routes.num;
import static com.quaberia.stub.Routes.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The API server's paths for the shop, recharge, missions, records and sharing: mounts and VIP
 * bought with coins, beans exchanged for coins, recharge orders, mission and sign-in awards, the
 * gift records, the auth-code picture those awards and the exchange ask for, and sharing.
 */
final class ShopRoutes {

    static final int TOKEN_INVALID = 30405;
    static final int BAD_PARAMS = 30400;
    static final int WRONG_AUTH_CODE = 30419;
    static final int NOT_ALLOWED = 30420;

    private static final long DAY = 86400000L;
    /** How long one purchase of a mount lasts. */
    private static final long MOUNT_DAYS = 30;
    /** VIP (shop/buy_vip, shop/renew_vip): the "month" index 0 is one month, 1 twelve; days and price. */
    private static final long[] VIP_DAYS = {30, 365};
    private static final long[] VIP_PRICE = {1000, 10000};
    /** Signed-days awards, sign/award types 1..4: the days needed and the coins given. */
    private static final int[] SIGN_AWARD_DAYS = {3, 7, 15, 28};
    private static final long[] SIGN_AWARD_COINS = {100, 300, 800, 2000};
    /** Coins per yuan of a recharge, and per yuan of the SMS (phone bill) recharge. */
    private static final long COINS_PER_YUAN = 100;
    private static final long SMS_COINS_PER_YUAN = 50;
    /** Card status the phone-card gateway stand-in gives every card: card invalid, nothing paid. */
    private static final String CARD_NOT_PAID = "1004";

    private ShopRoutes() {
    }

    static void register(ApiServer server, final Store store) {
        server.route("auth_code", (seg, p) -> codePicture(store.authCode(first(seg))));
        registerShop(server, store);
        registerPay(server, store);
        registerMissions(server, store);
        registerRecords(server, store);
        server.route("user/m_share", (seg, p) -> store.userByToken(first(seg)) == null ? tokenInvalid() : ok(null));
        server.route("open", (seg, p) -> openPlatform(store, seg, p));
    }

    /**
     * Stand-ins of the Weibo open platforms (open/{sina_weibo|qq_weibo}/...): the web authorization
     * page, whose "授权" link hands a new channel token to the redirect URL, and the status post.
     */
    private static Object openPlatform(Store store, List<String> seg, Map<String, String> p) {
        String channel = first(seg);
        String path = String.join("/", seg.subList(Math.min(1, seg.size()), seg.size()));
        if (!"sina_weibo".equals(channel) && !"qq_weibo".equals(channel)) {
            return error(BAD_PARAMS, "unknown channel");
        }
        if (path.equals("oauth2/authorize")) {
            String redirect = p.getOrDefault("redirect_uri", "");
            String token = UUID.randomUUID().toString().replace("-", "");
            store.channelTokens.put(token, channel);
            String allow = redirect + "#access_token=" + token + "&expires_in=" + 30 * DAY / 1000 + "&uid=" + token.substring(0, 8);
            return "<html><head><meta charset=\"utf-8\"><title>授权</title></head><body>"
                    + "<p>秀场 请求使用你的" + ("sina_weibo".equals(channel) ? "新浪微博" : "腾讯微博") + "帐号分享内容</p>"
                    + "<a id=\"allow\" href=\"" + allow.replace("&", "&amp;") + "\">授权</a> "
                    + "<a id=\"deny\" href=\"" + (redirect + "#error=access_denied").replace("&", "&amp;") + "\">取消</a>"
                    + "</body></html>";
        }
        if (path.equals("statuses/update")) {
            if (!channel.equals(store.channelTokens.get(p.get("access_token")))) {
                return error(21332, "invalid access_token");
            }
            store.channelPosts.add(map("channel", channel, "status", p.get("status"), "pic", p.get("pic"),
                    "time", System.currentTimeMillis()));
            return ok(null);
        }
        return error(404, "no such path: open/" + channel + "/" + path);
    }

    /** Mounts, VIP and the bean exchange. */
    private static void registerShop(ApiServer server, final Store store) {
        server.route("shop/car_list", (seg, p) -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.Mount mount : store.seed.mounts) {
                list.add(map("id", mount.id, "name", mount.name, "price", mount.price,
                        "pic_url", store.image(mount.pic), "vip", mount.vip));
            }
            return ok(list);
        });
        server.route("shop/my_car", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return tokenInvalid();
            }
            Map<String, Object> cars = new LinkedHashMap<String, Object>();
            for (Map.Entry<Long, Long> owned : user.mounts.entrySet()) {
                cars.put(String.valueOf(owned.getKey()), owned.getValue());
            }
            if (user.currentMount != 0) {
                cars.put("curr", user.currentMount);
            }
            return ok(map("cars", cars));
        });
        // Buying a mount, or buying it again to renew it: 30 more days from its expiry or now.
        server.route("shop/buy_car", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            Store.Mount mount = seg.size() < 2 ? null : mount(store, num(seg.get(1), 0));
            if (user == null) {
                return tokenInvalid();
            }
            if (mount == null) {
                return error(BAD_PARAMS, "没有这个坐骑");
            }
            if (mount.vip && !isVip(user)) {
                return error(NOT_ALLOWED, "VIP专属坐骑");
            }
            if (!charge(user, mount.price)) {
                return error(Routes.NOT_ENOUGH_COINS, "金币不足");
            }
            Long expiry = user.mounts.get(mount.id);
            long now = System.currentTimeMillis();
            user.mounts.put(mount.id, Math.max(now, expiry == null ? 0 : expiry) + MOUNT_DAYS * DAY);
            if (user.currentMount == 0) {
                user.currentMount = mount.id;
            }
            return ok(null);
        });
        server.route("shop/set_curr_car", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            long id = seg.size() < 2 ? 0 : num(seg.get(1), 0);
            if (user == null) {
                return tokenInvalid();
            }
            Long expiry = user.mounts.get(id);
            if (expiry == null || expiry <= System.currentTimeMillis()) {
                return error(NOT_ALLOWED, "坐骑已过期或未拥有");
            }
            user.currentMount = id;
            return ok(null);
        });
        server.route("shop/unset_curr_car", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return tokenInvalid();
            }
            user.currentMount = 0;
            return ok(null);
        });
        server.route("shop/del_car", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            long id = seg.size() < 2 ? 0 : num(seg.get(1), 0);
            if (user == null) {
                return tokenInvalid();
            }
            if (user.mounts.remove(id) == null) {
                return error(BAD_PARAMS, "未拥有该坐骑");
            }
            user.currentMount = user.currentMount == id ? 0 : user.currentMount;
            return ok(null);
        });
        server.route("shop/buy_vip", (seg, p) -> vip(store, seg, p));
        server.route("shop/renew_vip", (seg, p) -> vip(store, seg, p));
        server.route("user/exchange", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            long coins = seg.size() < 2 ? 0 : num(seg.get(1), 0);
            if (user == null) {
                return tokenInvalid();
            }
            if (!store.checkAuthCode(user.token, p.get("auth_code"))) {
                return error(WRONG_AUTH_CODE, "验证码错误");
            }
            if (coins <= 0 || coins > user.beans) {
                return error(BAD_PARAMS, "秀豆不足");
            }
            user.beans -= coins;
            user.coins += coins;
            user.exchanges.add(0, map("timestamp", String.valueOf(System.currentTimeMillis()), "coin", coins));
            return ok(null);
        });
        server.route("user/exchange_log", (seg, p) -> {
            Store.User user = store.userByToken(p.get("access_token"));
            return user == null ? tokenInvalid() : page(user.exchanges, num(p.get("page"), 0), num(p.get("size"), 50), 0);
        });
    }

    /** Recharge orders of each channel. The payment services are outside: no order gets paid here. */
    private static void registerPay(ApiServer server, final Store store) {
        server.route("user/first_charge", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            if (user == null) {
                return tokenInvalid();
            }
            boolean first = user.payments.isEmpty() && !store.seed.firstChargeAward.isEmpty();
            return ok(map("flag", first, "info", first ? store.seed.firstChargeAward : new ArrayList<String>()));
        });
        server.route("payformobile/ali_mobile_sign", (seg, p) -> {
            Store.Order order = order(store, p.get("payUserId"), "alipay", num(p.get("cny"), 0) * COINS_PER_YUAN);
            return order == null ? error(BAD_PARAMS, "订单参数错误") : ok(map("order_info",
                    "out_trade_no=\"" + order.id + "\"&subject=\"" + order.coins + "金币\"&total_fee=\""
                            + order.coins / COINS_PER_YUAN + "\"&notify_url=\"" + store.baseUrl + "payformobile/notify\""));
        });
        server.route("tenpay/order_mobile", (seg, p) -> {
            Store.Order order = order(store, p.get("payUserId"), "tenpay", num(p.get("coin"), 0));
            return order == null ? error(BAD_PARAMS, "订单参数错误")
                    : ok(map("token_id", order.id, "bargainor_id", "1900000109"));
        });
        server.route("sms/order_id", (seg, p) -> {
            Store.Order order = order(store, p.get("payUserId"), "sms", num(p.get("mz"), 0) * SMS_COINS_PER_YUAN);
            return order == null ? error(BAD_PARAMS, "订单参数错误")
                    : ok(map("url", store.baseUrl + "sms/pay/" + order.id));
        });
        server.route("unionpay/order_mobile", (seg, p) -> {
            Store.Order order = order(store, p.get("payUserId"), "unionpay", num(p.get("cny"), 0) * COINS_PER_YUAN);
            return order == null ? error(BAD_PARAMS, "订单参数错误") : ok(map("tn", order.id));
        });
        // The phone card goes to the card gateway through this server; its stand-in pays no card.
        server.route("pay/yeepay_wap", (seg, p) -> {
            long yuan = (long) Double.parseDouble(p.getOrDefault("p3_Amt", "0"));
            Store.Order order = p.get("pa8_cardNo") == null || p.get("pa9_cardPwd") == null ? null
                    : order(store, p.get("payUserId"), "card", yuan * COINS_PER_YUAN);
            if (order == null) {
                return error(BAD_PARAMS, "订单参数错误");
            }
            Map<String, Object> result = ok(null);
            result.put("order_id", order.id);
            return result;
        });
        server.route("pay/trade_query", (seg, p) -> {
            Store.Order order = store.orders.get(p.get("order_id"));
            if (order == null) {
                return error(BAD_PARAMS, "没有这个订单");
            }
            return ok(map("callback", map("card_status", "paid".equals(order.status) ? "0" : CARD_NOT_PAID)));
        });
    }

    /** Mission awards and the sign-in awards (the lists are AccountRoutes' mission/list and sign/list). */
    private static void registerMissions(ApiServer server, final Store store) {
        server.route("mission/award", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            String id = p.get("mission_id");
            Store.Mission mission = null;
            for (Store.Mission each : store.seed.missions) {
                mission = each.id.equals(id) ? each : mission;
            }
            if (user == null) {
                return tokenInvalid();
            }
            if (!store.checkAuthCode(user.token, p.get("auth_code"))) {
                return error(WRONG_AUTH_CODE, "验证码错误");
            }
            if (mission == null) {
                return error(BAD_PARAMS, "没有这个任务");
            }
            if ("sign_daily".equals(id)) {
                String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
                for (String day : user.signDays) {
                    if (day.startsWith(today + "_")) {
                        return error(NOT_ALLOWED, "今天已经签到过了");
                    }
                }
                user.signDays.add(today + "_" + user.id);
            } else if (!Integer.valueOf(0).equals(user.completedMissions.get(id))) {
                return error(NOT_ALLOWED, "任务未完成或奖励已领取");
            } else {
                user.completedMissions.put(id, 1);
            }
            user.coins += mission.coin;
            return ok(null);
        });
        server.route("sign/award", (seg, p) -> {
            Store.User user = store.userByToken(first(seg));
            int type = seg.size() < 2 ? 0 : num(seg.get(1), 0);
            if (user == null) {
                return tokenInvalid();
            }
            if (!store.checkAuthCode(user.token, p.get("auth_code"))) {
                return error(WRONG_AUTH_CODE, "验证码错误");
            }
            if (type < 1 || type > SIGN_AWARD_DAYS.length || user.signAwards.contains(type)
                    || signedThisMonth(user) < SIGN_AWARD_DAYS[type - 1]) {
                return error(NOT_ALLOWED, "签到天数不足或奖励已领取");
            }
            user.signAwards.add(type);
            user.coins += SIGN_AWARD_COINS[type - 1];
            return ok(null);
        });
    }

    /** The gifts the user sent (user/cost_log) and received (user/gift_rec), newest first. */
    private static void registerRecords(ApiServer server, final Store store) {
        server.route("user/cost_log", (seg, p) -> giftRecords(store, seg, p, true));
        server.route("user/gift_rec", (seg, p) -> giftRecords(store, seg, p, false));
    }

    private static Object giftRecords(Store store, List<String> seg, Map<String, String> p, boolean sent) {
        Store.User user = store.userByToken(seg.isEmpty() ? p.get("access_token") : first(seg));
        if (user == null) {
            return tokenInvalid();
        }
        long from = day(p.get("stime"), 0);
        long to = day(p.get("etime"), Long.MAX_VALUE);
        List<Object> rows = new ArrayList<Object>();
        for (int i = store.seed.giftLog.size() - 1; i >= 0; i--) {
            Store.GiftRecord gift = store.seed.giftLog.get(i);
            if ((sent ? gift.from : gift.to) != user.id || gift.time < from || gift.time >= to) {
                continue;
            }
            Store.User sender = store.users.get(gift.from);
            Store.User receiver = store.users.get(gift.to);
            rows.add(map("timestamp", gift.time, "session", map("nick_name", sender == null ? "" : sender.nick,
                    "data", map("count", gift.count, "gift_name", gift.gift, "coin_price", gift.price,
                            "star_name", receiver == null ? "" : receiver.nick))));
        }
        // Pages count from 1. (The sent records also carry "lend", the time of the last row shown:
        // the page alone says where to go on, also past rows of the same time.)
        return page(rows, num(p.get("page"), 1), num(p.get("size"), 20), 1);
    }

    /** One page of rows (pages counted from firstPage), with the total under "count". */
    private static Map<String, Object> page(List<Object> rows, int page, int size, int firstPage) {
        int start = Math.max(0, page - firstPage) * Math.max(1, size);
        List<Object> list = new ArrayList<Object>();
        for (int i = start; i < Math.min(rows.size(), start + Math.max(1, size)); i++) {
            list.add(rows.get(i));
        }
        Map<String, Object> result = ok(list);
        result.put("count", rows.size());
        return result;
    }

    /** Start of the day "yyyy-MM-dd" in ms; the default for a missing value, 0 or another form. */
    private static long day(String text, long otherwise) {
        try {
            return text == null || !text.contains("-") ? otherwise
                    : new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    private static Object vip(Store store, List<String> seg, Map<String, String> p) {
        Store.User user = store.userByToken(first(seg));
        int month = num(p.get("month"), -1);
        if (user == null) {
            return tokenInvalid();
        }
        if (month < 0 || month >= VIP_DAYS.length) {
            return error(BAD_PARAMS, "开通时长错误");
        }
        if (!charge(user, VIP_PRICE[month])) {
            return error(Routes.NOT_ENOUGH_COINS, "金币不足");
        }
        long now = System.currentTimeMillis();
        user.vipExpires = Math.max(now, user.vipExpires) + VIP_DAYS[month] * DAY;
        user.vip = Math.max(user.vip, 1);
        return ok(null);
    }

    /** True when the user is a VIP: any VIP level, not yet expired when bought for a time. */
    static boolean isVip(Store.User user) {
        return user.vip > 0 && (user.vipExpires == 0 || user.vipExpires > System.currentTimeMillis());
    }

    private static Store.Mount mount(Store store, long id) {
        for (Store.Mount mount : store.seed.mounts) {
            if (mount.id == id) {
                return mount;
            }
        }
        return null;
    }

    /** A new unpaid order of a known user for a positive number of coins, or null. */
    private static Store.Order order(Store store, String userId, String channel, long coins) {
        if (coins <= 0 || store.users.get((long) num(userId, 0)) == null) {
            return null;
        }
        Store.Order order = new Store.Order();
        order.id = channel + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        order.userId = num(userId, 0);
        order.channel = channel;
        order.coins = coins;
        order.time = System.currentTimeMillis();
        store.orders.put(order.id, order);
        return order;
    }

    private static int signedThisMonth(Store.User user) {
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        int days = 0;
        for (String day : user.signDays) {
            days += day.startsWith(month) ? 1 : 0;
        }
        return days;
    }

    private static Map<String, Object> tokenInvalid() {
        return error(TOKEN_INVALID, "access_token invalid");
    }

    /** The auth-code picture: the code's digits drawn dark on light, without any font. */
    static byte[] codePicture(String code) {
        // 3x5 dot patterns of the digits 0..9, a row of three dots per octal digit.
        int[] glyphs = {075557, 022222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
        int scale = 6;
        BufferedImage img = new BufferedImage(code.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xF0F0E0);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int glyph = glyphs[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph >> ((4 - row) * 3 + (2 - col)) & 1) != 0) {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                img.setRGB(scale + (i * 4 + col) * scale + dx, (row + 1) * scale + dy, 0x303050);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
