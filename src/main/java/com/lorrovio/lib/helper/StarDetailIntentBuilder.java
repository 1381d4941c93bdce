/*
 * Wraps a caller's Intent to write and read the extras describing a star and its room. Two fill
 * methods chain the same eight private putters and then add their own extras, writing into the
 * wrapped Intent in place and returning this same builder. The getters read the extras back, with
 * 0, false or null when a key is absent.
 */
package com.lorrovio.lib.helper;

import android.content.Intent;

public final class StarDetailIntentBuilder {
    /**
     * Shared with the caller: every put mutates this object, so the Intent passed in carries the
     * extras without a separate build step.
     */
    private Intent intent;

    public StarDetailIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    /**
     * Stored as an int, so it must be read with getIntExtra as getStarLevel does; a getter of
     * another type returns its default.
     */
    private StarDetailIntentBuilder putStarLevel(int starLevel) {
        intent.putExtra("star_level", starLevel);
        return this;
    }

    /**
     * roomId and starId are stored as longs and read back with getLongExtra.
     */
    private StarDetailIntentBuilder putRoomId(long roomId) {
        intent.putExtra("room_id", roomId);
        return this;
    }

    private StarDetailIntentBuilder putStarNickName(String starNickName) {
        intent.putExtra("star_nick_name", starNickName);
        return this;
    }

    private StarDetailIntentBuilder putIsLive(boolean isLive) {
        intent.putExtra("is_live", isLive);
        return this;
    }

    private StarDetailIntentBuilder putVisitorCount(int visitorCount) {
        // The key ends in _key, and getVisitorCount reads the same key.
        intent.putExtra("visitor_count_key", visitorCount);
        return this;
    }

    private StarDetailIntentBuilder putStarId(long starId) {
        intent.putExtra("star_id", starId);
        return this;
    }

    private StarDetailIntentBuilder putStarPic(String starPic) {
        intent.putExtra("star_pic", starPic);
        return this;
    }

    private StarDetailIntentBuilder putRoomCover(String roomCover) {
        intent.putExtra("room_cover", roomCover);
        return this;
    }

    public final StarDetailIntentBuilder fillStarBasics(boolean isLive, long roomId, long starId,
            String starNickName, int starLevel, String starPic, String roomCover, int visitorCount,
            int starFollowers) {
        StarDetailIntentBuilder builder = putIsLive(isLive)
                .putRoomId(roomId)
                .putStarId(starId)
                .putStarNickName(starNickName)
                .putStarLevel(starLevel)
                .putStarPic(starPic)
                .putRoomCover(roomCover)
                .putVisitorCount(visitorCount);
        // builder is this, so the extra lands in the wrapped Intent. Followers are only written
        // here, so after fillStarDetails alone getStarFollowers reads 0 unless the Intent already
        // held the key.
        builder.intent.putExtra("star_followers", starFollowers);
        return builder;
    }

    public final StarDetailIntentBuilder fillStarDetails(boolean isLive, long roomId, long starId,
            String starNickName, int starLevel, String starPic, String roomCover, int visitorCount,
            int starConstellation, int starSex, String starLocation) {
        StarDetailIntentBuilder builder = putIsLive(isLive)
                .putRoomId(roomId)
                .putStarId(starId)
                .putStarNickName(starNickName)
                .putStarLevel(starLevel)
                .putStarPic(starPic)
                .putRoomCover(roomCover)
                .putVisitorCount(visitorCount);
        builder.intent.putExtra("star_constellation", starConstellation);
        builder.intent.putExtra("star_sex", starSex);
        builder.intent.putExtra("star_location", starLocation);
        // Written as false even though a missing key also reads false, which overwrites any true
        // already in the Intent.
        builder.intent.putExtra("is_from_live_room", false);
        return builder;
    }

    public final boolean isLive() {
        return intent.getBooleanExtra("is_live", false);
    }

    public final long getRoomId() {
        return intent.getLongExtra("room_id", 0);
    }

    public final long getStarId() {
        return intent.getLongExtra("star_id", 0);
    }

    public final String getStarNickName() {
        return intent.getStringExtra("star_nick_name");
    }

    public final int getStarLevel() {
        return intent.getIntExtra("star_level", 0);
    }

    public final String getStarPic() {
        return intent.getStringExtra("star_pic");
    }

    public final String getRoomCover() {
        return intent.getStringExtra("room_cover");
    }

    public final int getVisitorCount() {
        return intent.getIntExtra("visitor_count_key", 0);
    }

    public final boolean isFromLiveRoom() {
        return intent.getBooleanExtra("is_from_live_room", false);
    }

    /**
     * No method here writes this key; it reads false unless the Intent already carries it.
     */
    public final boolean isFromUc() {
        return intent.getBooleanExtra("is_from_uc", false);
    }

    public final int getStarFollowers() {
        return intent.getIntExtra("star_followers", 0);
    }

}
