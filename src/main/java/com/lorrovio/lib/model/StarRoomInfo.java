/*
 * A plain holder filled once by its constructor and read through getters, with no setters, so a
 * changed value means building a new instance. It carries what a list row knows about a star: live
 * state, room and star ids, pictures, profile fields and counts.
 */
package com.lorrovio.lib.model;

/** A star's room as a list row hands it to AppHelper to open the live room or the star's zone. */
public class StarRoomInfo {
    private boolean isLive;
    private long roomId;
    private long starId;
    private String picUrl;
    private String coverUrl;
    private String nickName;
    private int constellation;
    private int sex;
    private String location;
    private int visitorCount;
    private int starLevel;
    private int followers;

    /**
     * Arguments are positional, and five of them are int (constellation, sex, visitorCount,
     * starLevel, followers) beside several String ones, so swapping two still compiles; keep each
     * caller's order matched to this list.
     */
    public StarRoomInfo(boolean isLive, long roomId, long starId, String picUrl, String coverUrl, String nickName,
            int constellation, int sex, String location, int visitorCount, int starLevel, int followers) {
        this.isLive = isLive;
        this.roomId = roomId;
        this.starId = starId;
        this.picUrl = picUrl;
        this.coverUrl = coverUrl;
        this.nickName = nickName;
        this.constellation = constellation;
        this.sex = sex;
        this.location = location;
        this.visitorCount = visitorCount;
        this.starLevel = starLevel;
        this.followers = followers;
    }

    public boolean getIsLive() {
        return isLive;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getStarId() {
        return starId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public int getConstellation() {
        return constellation;
    }

    public int getSex() {
        return sex;
    }

    public String getLocation() {
        return location;
    }

    public int getVisiterCount() {
        return visitorCount;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public int getmFollowers() {
        return followers;
    }
}
