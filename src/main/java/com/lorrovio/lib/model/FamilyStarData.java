/*
 * Pairs an id with a nested Star record that describes a star's room as Gson parses it. The room
 * record gives the picture, cover, on-air flag, visitor and follower counts, found time and level.
 * Only the visitor count can be changed after parsing.
 */
package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A star of a family and the star's room. */
public class FamilyStarData implements Serializable {
    /**
     * This outer id is a separate value from Star.id and Star.xyStarId; the code does not tie them
     * together.
     */
    @SerializedName("id")
    private long id;
    /**
     * Null when the JSON has no star object, so callers check it before reading the room.
     */
    @SerializedName("star")
    private Star star;

    public long getId() {
        return id;
    }

    public Star getStar() {
        return star;
    }

    /** The star's room: id is the room id, xy star id the star's user id; l is the star level. */
    public static class Star implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("xy_star_id")
        private long xyStarId;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String picUrl;
        @SerializedName("cover")
        private String coverUrl;
        /**
         * False when the field is absent, so a missing flag shows the room as off air.
         */
        @SerializedName("live")
        private boolean live;
        @SerializedName("visitor_count")
        private int visitorCount;
        @SerializedName("found_time")
        private long foundTime;
        @SerializedName("l")
        private int l;
        @SerializedName("followers")
        private int followers;

        public long getId() {
            return id;
        }

        public long getXyStarId() {
            return xyStarId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public boolean isLive() {
            return live;
        }

        public int getVisitorCount() {
            return visitorCount;
        }

        /**
         * The one setter, letting a newer visitor figure replace the parsed one on this held copy.
         */
        public void setVisitorCount(int visitorCount) {
            this.visitorCount = visitorCount;
        }

        public long getFoundTime() {
            return foundTime;
        }

        public int getL() {
            return l;
        }

        public int getFollowers() {
            return followers;
        }
    }
}
