package com.lorrovio.lib.model;

import com.lorrovio.lib.CacheStore.Protocol.VipLevel;

/**
 * A user picked in the live room (chat line, audience or rank list): who a chat line, gift or user
 * card is about.
 */
public class ChatUserInfo {
    private long id;
    private String name;
    private VipLevel vipType;
    private int type;
    private long level;
    private boolean vipHiding;
    private String userPic;
    private int userType;
    private Family family;

    public ChatUserInfo() {
    }

    /**
     * @param type the user's role code in the room
     * @param level the wealth level
     * @param vipHiding whether the user hides behind an anonymous VIP name
     */
    public ChatUserInfo(long id, String name, VipLevel vipType, int type, long level, boolean vipHiding) {
        this.id = id;
        this.name = name;
        this.vipType = vipType;
        this.type = type;
        this.level = level;
        this.vipHiding = vipHiding;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VipLevel getVipType() {
        return vipType;
    }

    public void setVipType(VipLevel vipType) {
        this.vipType = vipType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public boolean isVipHiding() {
        return vipHiding;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public Family getFamily() {
        return family;
    }

    public void setFamily(Family family) {
        this.family = family;
    }
}
