package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member of a family, in member lists and as leader of a family; members are the same when their
 * ids are.
 */
public class FamilyMemberData implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("pic")
    private String pic;
    @SerializedName("finance")
    private Finance finance;
    @SerializedName("leader_tag")
    private int leaderTag;

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPic() {
        return pic;
    }

    public Finance getFinance() {
        return finance;
    }

    public int getLeaderTag() {
        return leaderTag;
    }

    public void setLeaderTag(int leaderTag) {
        this.leaderTag = leaderTag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FamilyMemberData && ((FamilyMemberData) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
