/*
 * Keeps the state of the room being watched in static fields shared by the whole process: room and
 * star identity, star profile and audience results, the chat-target lists, the room connection,
 * overlay view and display switches. loadFromIntent fills the identity from a launch Intent,
 * setStarInfo later refreshes the star fields from a StarInfoResult, and reset clears them and
 * closes the connection. Several getters prefer the StarInfoResult once set and fall back to the
 * Intent values. The marquee and enter-message switches, the follower count and the feather view
 * are not cleared by reset.
 */
package com.lorrovio.lib.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorrovio.lib.CacheStore;
import com.lorrovio.lib.connection.RoomConnection;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.ChatTargetUtils;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.helper.StarDetailIntentBuilder;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.StarInfoResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class RoomState {
    private static long roomId;
    private static String roomPicUrl;
    private static boolean isLive;
    private static long starId;
    private static String starNickName;
    private static int starLevel;
    private static String starAvatar;
    private static int rank;
    private static boolean isFromUc;
    /**
     * Set only through its setter and zeroed by reset.
     */
    private static long lastEventTime;
    private static boolean isStarMode;

    private static StarInfoResult starInfo;
    private static AudienceResult audienceResult;
    private static AudienceResult previousAudience;
    /**
     * The chosen chat target; reset sets it back to null.
     */
    private static Message.To currentTo = null;
    private static boolean isMuted;
    /**
     * Both lists are cleared in place, never replaced, so list references handed out by the
     * getters stay the live lists.
     */
    private static List<Message.To> broadcastList = new ArrayList<Message.To>();
    private static List<Message.To> giftList = new ArrayList<Message.To>();

    private static RoomConnection connection;
    private static View overlayView;
    private static String extraUrl;
    /**
     * Re-read from preferences on every loadFromIntent.
     */
    private static boolean broadcastMarqueeEnabled;
    private static boolean giftMarqueeEnabled;
    private static boolean enterMessageEnabled;
    private static int starFollowers;
    /**
     * Weak so the registered view can be collected.
     */
    private static WeakReference<View> featherCountView;

    public static View getOverlayView() {
        return overlayView;
    }

    public static void reset() {
        roomId = 0L;
        roomPicUrl = "";
        isLive = false;
        rank = 0;
        starId = 0L;
        starNickName = "";
        starLevel = 0;
        starAvatar = "";
        lastEventTime = 0L;
        isFromUc = false;
        isStarMode = false;

        starInfo = null;
        audienceResult = null;
        previousAudience = null;
        currentTo = null;
        isMuted = false;
        broadcastList.clear();
        giftList.clear();

        if (connection != null) {
            // The listener is detached before closing, so the closing connection has no listener
            // left to call.
            connection.setListener((RoomConnection.Listener) null);
            connection.close();
            connection = null;
        }
        extraUrl = null;

        overlayView = null;
    }

    public static void loadFromIntent(Intent intent) {
        // Extras are read first; a data URI then overrides the identity fields, while avatar,
        // cover picture and rank always come from the extras.
        StarDetailIntentBuilder builder = new StarDetailIntentBuilder(intent);

        long roomId = builder.getRoomId();
        long starId = builder.getStarId();
        String starAvatar = builder.getStarPic();
        // Missing picture extras become empty strings so the fallback values are never null.
        if (starAvatar == null) starAvatar = "";
        String roomPicUrl = builder.getRoomCover();
        if (roomPicUrl == null) roomPicUrl = "";
        String starNickName = builder.getStarNickName();
        int starLevel = builder.getStarLevel();
        boolean isLive = builder.isLive();
        int rank = builder.getVisitorCount();
        boolean isFromUc = builder.isFromUc();
        // Unlike the other values this is written to the static field at once.
        starFollowers = builder.getStarFollowers();

        Uri data = intent.getData();
        if (data != null) {
            // With a data URI, room_id, star_id, star_level and star_followers must all be present
            // and numeric, or parsing throws NumberFormatException.
            roomId = Long.parseLong(data.getQueryParameter("room_id"));
            starId = Long.parseLong(data.getQueryParameter("star_id"));
            starLevel = Integer.parseInt(data.getQueryParameter("star_level"));
            // Only the exact text "true" sets these flags; a missing parameter gives false.
            isLive = "true".equals(data.getQueryParameter("is_live"));
            isFromUc = "true".equals(data.getQueryParameter("is_from_uc"));
            starNickName = data.getQueryParameter("star_nick_name");
            starFollowers = Integer.parseInt(data.getQueryParameter("star_followers"));
        }

        // The star becomes a chat target in both lists only when a nickname is known.
        if (starNickName != null) {
            ChatTargetUtils.upsertTo(broadcastList, starId, starNickName, CacheStore.Protocol.VipLevel.NONE, 2, 0L);
            ChatTargetUtils.upsertTo(giftList, starId, starNickName, CacheStore.Protocol.VipLevel.NONE, 2, 0L);
        }

        // If a parse above throws, the fields below keep their earlier values; only starFollowers
        // has already changed.
        RoomState.roomId = roomId;
        RoomState.roomPicUrl = roomPicUrl;
        RoomState.isLive = isLive;
        RoomState.rank = rank;
        RoomState.starId = starId;
        RoomState.starNickName = starNickName;
        RoomState.starLevel = starLevel;
        RoomState.starAvatar = starAvatar;
        RoomState.isFromUc = isFromUc;

        // The marquee and enter-message flags default to true when the preference is absent.
        broadcastMarqueeEnabled = PreferenceHolder.getPrefs().getBoolean("show_broadcast_marquee", true);
        giftMarqueeEnabled = PreferenceHolder.getPrefs().getBoolean("show_gift_marquee", true);
        enterMessageEnabled = PreferenceHolder.getPrefs().getBoolean("show_enter_message", true);
    }

    public static void setOverlayView(View overlayView) {
        RoomState.overlayView = overlayView;
    }

    public static void setConnection(RoomConnection connection) {
        RoomState.connection = connection;
    }

    public static void setAudienceResult(AudienceResult audienceResult) {
        RoomState.audienceResult = audienceResult;
    }

    public static void setCurrentTo(Message.To currentTo) {
        RoomState.currentTo = currentTo;
    }

    public static void setStarInfo(StarInfoResult starInfo) {
        // The argument and its data and user must be non-null, as they are dereferenced without
        // checks.
        long id = starInfo.getData().getUser().getId();
        String nickName = starInfo.getData().getUser().getNickName();
        RoomState.starId = id;
        RoomState.starNickName = nickName;

        if (nickName != null) {
            ChatTargetUtils.upsertTo(broadcastList, id, nickName, CacheStore.Protocol.VipLevel.NONE, 2, 0L);
            ChatTargetUtils.upsertTo(giftList, id, nickName, CacheStore.Protocol.VipLevel.NONE, 2, 0L);
        }

        // The level is the wealth level of the star's total beans, or 0 when finance is missing.
        Finance finance = starInfo.getData().getUser().getFinance();
        int level = 0;
        if (finance != null) {
            level = (int) LevelUtil.getWealthLevelInfo(finance.getBeanCountTotal()).getLevel();
        }
        // 同一主播等级提升时发出升级事件
        if (RoomState.starInfo != null && RoomState.starInfo.getData().getUser().getId() == starInfo.getData().getUser().getId()) {
            if (level > RoomState.starLevel) {
                RoomState.starLevel = level;
                EventBus.getInstance().post(EventType.STAR_UPGRADE);
            }
        }

        // The level is overwritten even when lower, so a drop is stored without an event.
        RoomState.starInfo = starInfo;
        RoomState.starLevel = level;
    }

    public static void setExtraUrl(String extraUrl) {
        RoomState.extraUrl = extraUrl;
    }

    public static void setBroadcastMarqueeEnabled(boolean broadcastMarqueeEnabled) {
        RoomState.broadcastMarqueeEnabled = broadcastMarqueeEnabled;
    }

    public static boolean isBroadcastMarqueeEnabled() {
        return broadcastMarqueeEnabled;
    }

    public static void setPreviousAudience(AudienceResult previousAudience) {
        RoomState.previousAudience = previousAudience;
    }

    public static void setGiftMarqueeEnabled(boolean giftMarqueeEnabled) {
        RoomState.giftMarqueeEnabled = giftMarqueeEnabled;
    }

    public static boolean isGiftMarqueeEnabled() {
        return giftMarqueeEnabled;
    }

    /** Whether the chat shows a line when someone enters the room (settings switch "show_enter_message"). */
    public static void setEnterMessageEnabled(boolean enterMessageEnabled) {
        RoomState.enterMessageEnabled = enterMessageEnabled;
    }

    public static boolean isEnterMessageEnabled() {
        return enterMessageEnabled;
    }

    public static int getStarFollowers() {
        return starFollowers;
    }

    public static void setLive(boolean isLive) {
        RoomState.isLive = isLive;
    }

    public static long getRoomId() {
        return roomId;
    }

    public static void setStarMode(boolean isStarMode) {
        RoomState.isStarMode = isStarMode;
    }

    public static String getRoomPicUrl() {
        // Once star info is loaded its room picture wins over the Intent cover.
        return starInfo != null ? starInfo.getData().getRoom().getPicUrl() : roomPicUrl;
    }

    public static void setMuted(boolean isMuted) {
        RoomState.isMuted = isMuted;
    }

    public static boolean isLive() {
        return isLive;
    }

    public static int getRank() {
        return rank;
    }

    public static long getStarId() {
        return starId;
    }

    public static String getStarNickName() {
        // A null nickname can come from the Intent or from setStarInfo; a fixed fallback name is
        // returned instead.
        return starNickName != null ? starNickName : "主播";
    }

    public static int getStarLevel() {
        return starLevel;
    }

    public static boolean isFromUc() {
        return isFromUc;
    }

    public static String getStarAvatar() {
        // Read once into a local so the null check and the dereference see the same object.
        StarInfoResult starInfo = RoomState.starInfo;
        return starInfo != null ? starInfo.getData().getUser().getPicUrl() : starAvatar;
    }

    public static long getLastEventTime() {
        return lastEventTime;
    }

    public static boolean isStarMode() {
        return isStarMode;
    }

    public static StarInfoResult getStarInfo() {
        return starInfo;
    }

    /**
     * These three fall back to 0, an empty string and null before star info is loaded.
     */
    public static long getSongPrice2() {
        return starInfo != null ? starInfo.getData().getRoom().getSongPrice() : 0L;
    }

    public static String getLiveId2() {
        return starInfo != null ? starInfo.getData().getRoom().getLiveId() : "";
    }

    public static long[] getGiftWeek2() {
        return starInfo != null ? starInfo.getData().getUser().getStar().getGiftWeek() : null;
    }

    public static AudienceResult getAudienceResult() {
        return audienceResult;
    }

    public static AudienceResult getPreviousAudience() {
        return previousAudience;
    }

    public static Message.To getCurrentTo() {
        return currentTo;
    }

    public static boolean isMuted() {
        return isMuted;
    }

    public static List<Message.To> getBroadcastList() {
        return broadcastList;
    }

    public static List<Message.To> getGiftList() {
        return giftList;
    }

    public static RoomConnection getConnection() {
        return connection;
    }

    public static String getExtraUrl() {
        return extraUrl;
    }

    public static void setLastEventTime(long lastEventTime) {
        RoomState.lastEventTime = lastEventTime;
    }

    /**
     * The view showing the star's feather total. It outlives reset(), as the room's views do when
     * the star is switched, and is held weakly so a closed room's view is not kept.
     */
    public static void registerFeatherCountView(View view) {
        featherCountView = new WeakReference<View>(view);
    }

    /**
     * Where a sent feather flies to: the star's feather total, or null before it is registered.
     */
    public static View getAnimationTarget() {
        // Also null once the registered view has been garbage-collected.
        return featherCountView != null ? featherCountView.get() : null;
    }
}
