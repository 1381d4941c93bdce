package com.lorrovio.lib.model;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.lib.CacheStore;

import java.util.List;

/**
 * The live-room messages, read and written with Gson. Every frame the room server pushes is an
 * object whose "action" names its kind and whose payload sits under "data_d"; the models below
 * with a getData() (or getDataList()) read the whole frame. Chat lines (ReceiveModel) and the one
 * frame the client sends (SendModel) are plain objects. See SocketManager for the action names.
 */
public class Message {

    /**
     * The receiver of a chat line or gift. "vip" holds the VipLevel value and "private" marks a
     * whisper.
     */
    public static class To {
        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("vip")
        private int vipType;
        @SerializedName("priv")
        private int type;
        @SerializedName("level")
        private long level;
        @SerializedName("private")
        private boolean isPrivate;
        @SerializedName("finance")
        private Finance finance;

        public To() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public CacheStore.Protocol.VipLevel getVipType() {
            return CacheStore.Protocol.VipLevel.fromValue(vipType);
        }

        /**
         * A null level is stored as no VIP.
         */
        public void setVipType(CacheStore.Protocol.VipLevel vipType) {
            this.vipType = vipType != null ? vipType.getValue() : 0;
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

        public boolean getPrivate() {
            return isPrivate;
        }

        public void setPrivate(boolean isPrivate) {
            this.isPrivate = isPrivate;
        }

        /**
         * A receiver sent without finance counts as having spent nothing.
         */
        public Finance getFinance() {
            return finance != null ? finance : new Finance();
        }
    }

    /**
     * The sender of a chat line, gift or notice.
     */
    public static class From {
        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("vip")
        private int vipType;
        @SerializedName("priv")
        private int type;
        @SerializedName("finance")
        private Finance finance;

        public From() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public CacheStore.Protocol.VipLevel getVipType() {
            return CacheStore.Protocol.VipLevel.fromValue(vipType);
        }

        public void setVipType(CacheStore.Protocol.VipLevel vipType) {
            this.vipType = vipType != null ? vipType.getValue() : 0;
        }

        public int getType() {
            return type;
        }

        /**
         * A sender sent without finance counts as having spent nothing.
         */
        public Finance getFinance() {
            return finance != null ? finance : new Finance();
        }
    }

    /**
     * The gift of a gift notice: its id in the gift list, how many were sent and its name.
     */
    public static class Gift {
        @SerializedName("_id")
        private long id;
        @SerializedName("count")
        private long count;
        @SerializedName("name")
        private String name;

        public Gift() {
        }

        public long getId() {
            return id;
        }

        public long getCount() {
            return count;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The room a treasure notice is about: its star's name.
     */
    public static class Room {
        @SerializedName("star_name")
        private String starName;
        @SerializedName("nick_name")
        private String nickName;

        public Room() {
        }

        public String getStarName() {
            return starName;
        }

        public String getNickName() {
            return nickName;
        }
    }

    /**
     * One chat line. "to" is absent for a line to everyone; "private" on it marks a whisper.
     */
    public static class ReceiveModel {
        @SerializedName("from")
        private From from;
        @SerializedName("to")
        private To to;
        @SerializedName("content")
        private String content;
        @SerializedName("level")
        private long level;
        @SerializedName("room_id")
        private long roomId;

        public ReceiveModel() {
        }

        public From getFrom() {
            return from;
        }

        public void setFrom(From from) {
            this.from = from;
        }

        public To getTo() {
            return to;
        }

        public void setTo(To to) {
            this.to = to;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getLevel() {
            return level;
        }

        public void setLevel(long level) {
            this.level = level;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }
    }

    /**
     * The chat frame the client sends. "user_id" is set only for a whisper and left out otherwise.
     */
    public static class SendModel {
        @SerializedName("msg")
        private Msg msg;
        @SerializedName("user_id")
        private Long userId;

        public SendModel() {
        }

        public Msg getMsg() {
            return msg;
        }

        public void setMsg(Msg msg) {
            this.msg = msg;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        /**
         * The text, the sender's level, the receiver if one is chosen and a voice clip if any.
         */
        public static class Msg {
            @SerializedName("content")
            private String content;
            @SerializedName("level")
            private long level;
            @SerializedName("to")
            private To to;
            @SerializedName("voice")
            private Voice voice;

            public Msg() {
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public long getLevel() {
                return level;
            }

            public void setLevel(long level) {
                this.level = level;
            }

            public To getTo() {
                return to;
            }

            public void setTo(To to) {
                this.to = to;
            }

            public void setVoice(Voice voice) {
                this.voice = voice;
            }

            /**
             * A voice clip sent with a line. Text chat sends none, and Gson leaves it out.
             */
            public static class Voice {
                public Voice() {
                }
            }
        }
    }

    /**
     * "enter": a viewer came into the room, with the mount ("car") they ride in on.
     */
    public static class EnterRoomModel {
        @SerializedName("data_d")
        private Data data;

        public EnterRoomModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("_id")
            private long userId;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("vip")
            private int vip;
            @SerializedName("priv")
            private int userType;
            @SerializedName("car")
            private long mountId;
            @SerializedName("vip_hiding")
            private int vipHidingFlag;
            @SerializedName("spend")
            private long spend;

            public Data() {
            }

            public long getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            public int getVip() {
                return vip;
            }

            public int getUserType() {
                return userType;
            }

            public long getMountId() {
                return mountId;
            }

            /**
             * 1 when the viewer is a VIP who hides their name.
             */
            public int getVipHidingFlag() {
                return vipHidingFlag;
            }

            public long getSpend() {
                return spend;
            }
        }
    }

    /**
     * "shut_up": a manager muted a viewer for "time" minutes.
     */
    public static class ShutUpModel {
        @SerializedName("data_d")
        private Data data;

        public ShutUpModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from_id")
            private long fromId;
            @SerializedName("from_name")
            private String fromName;
            @SerializedName("to_id")
            private long toId;
            @SerializedName("to_name")
            private String toName;
            @SerializedName("time")
            private long time;

            public Data() {
            }

            public long getFromId() {
                return fromId;
            }

            public String getFromName() {
                return fromName;
            }

            public long getToId() {
                return toId;
            }

            public String getToName() {
                return toName;
            }

            public long getTime() {
                return time;
            }
        }
    }

    /**
     * "song_agree": the star agreed to sing a song a viewer ordered.
     */
    public static class SongAgreeModel {
        @SerializedName("data_d")
        private Data data;

        public SongAgreeModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("song_name")
            private String songName;

            public Data() {
            }

            public String getNickName() {
                return nickName;
            }

            public String getSongName() {
                return songName;
            }
        }
    }

    /**
     * "song_refuse": the star turned down an ordered song.
     */
    public static class SongRefuseModel {
        @SerializedName("data_d")
        private Data data;

        public SongRefuseModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("song_name")
            private String songName;

            public Data() {
            }

            public String getSongName() {
                return songName;
            }
        }
    }

    /**
     * "notice": a system notice shown in the room chat.
     */
    public static class SystemNoticeModel {
        @SerializedName("data_d")
        private Data data;

        public SystemNoticeModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("message")
            private String message;

            public Data() {
            }

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * "puzzle_win": who solved the room's jigsaw, what it cost and in how many steps.
     */
    public static class PuzzleWinModel {
        @SerializedName("data_d")
        private Data data;

        public PuzzleWinModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("user_id")
            private long userId;
            @SerializedName("priv")
            private int priv;
            @SerializedName("vip")
            private int vip;
            @SerializedName("level")
            private long level;
            @SerializedName("nick_name")
            private String userNickName;
            @SerializedName("cost")
            private String cost;
            @SerializedName("step")
            private String step;

            public Data() {
            }

            public long getUserId() {
                return userId;
            }

            public int getPriv() {
                return priv;
            }

            public int getVip() {
                return vip;
            }

            public long getLevel() {
                return level;
            }

            public String getUserNickName() {
                return userNickName;
            }

            public String getCost() {
                return cost;
            }

            public String getStep() {
                return step;
            }
        }
    }

    /**
     * "fortune": a viewer sent the star "count" fortune gifts.
     */
    public static class FortuneModel {
        @SerializedName("data_d")
        private Data data;

        public FortuneModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            @SerializedName("count")
            private int count;

            public Data() {
            }

            public From getFrom() {
                return from;
            }

            public int getCount() {
                return count;
            }
        }
    }

    /**
     * "gift": a gift sent in the room, with the coins the sender won back ("win_coin").
     */
    public static class SendGiftModel {
        @SerializedName("data_d")
        private Data data;

        public SendGiftModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            @SerializedName("to")
            private To to;
            @SerializedName("gift")
            private Gift gift;
            @SerializedName("win_coin")
            private int[] winCoin;

            public Data() {
            }

            public From getFrom() {
                return from;
            }

            public To getTo() {
                return to;
            }

            public Gift getGift() {
                return gift;
            }

            /**
             * Never null: a gift without wins gives an empty array.
             */
            public int[] getWinCoin() {
                return winCoin != null ? winCoin : new int[0];
            }

            public void setWinCoin(int[] winCoin) {
                this.winCoin = winCoin;
            }
        }
    }

    /**
     * "feather": a viewer sent the star a feather.
     */
    public static class SendFeatherModel {
        @SerializedName("data_d")
        private Data data;

        public SendFeatherModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;

            public Data() {
            }

            public long getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }
        }
    }

    /**
     * "treasure_notify": a viewer opened "count" treasure chests.
     */
    public static class TreasureNotifyModel {
        @SerializedName("data_d")
        private Data data;

        public TreasureNotifyModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            @SerializedName("count")
            private int count;

            public Data() {
            }

            public From getFrom() {
                return from;
            }

            public int getCount() {
                return count;
            }
        }
    }

    /**
     * "treasure_room": the "king" awards of a treasure draw, one entry per rank. Entry i shows the
     * winner of rank i+1; the receiver picks it with setCurrentAwardUser.
     */
    public static class TreasureRoomModel {
        @SerializedName("data_d")
        private List<Data> dataList;

        public TreasureRoomModel() {
        }

        public List<Data> getDataList() {
            return dataList;
        }

        public static class Data {
            @SerializedName("first_award_user")
            private AwardUser firstAwardUser;
            @SerializedName("second_award_user")
            private AwardUser secondAwardUser;
            @SerializedName("third_award_user")
            private AwardUser thirdAwardUser;
            @SerializedName("fourth_award_user")
            private AwardUser fourthAwardUser;
            @SerializedName("fifth_award_user")
            private AwardUser fifthAwardUser;
            @SerializedName("other_coin")
            private int otherCoin;
            @SerializedName("obtain_coin")
            private int obtainCoin;
            private transient AwardUser currentAwardUser;

            public Data() {
            }

            public AwardUser getCurrentAwardUser() {
                return currentAwardUser;
            }

            public void setCurrentAwardUser(AwardUser currentAwardUser) {
                this.currentAwardUser = currentAwardUser;
            }

            public AwardUser getFirstAwardUser() {
                return firstAwardUser;
            }

            public AwardUser getSecondAwardUser() {
                return secondAwardUser;
            }

            public AwardUser getThirdAwardUser() {
                return thirdAwardUser;
            }

            public AwardUser getFourthAwardUser() {
                return fourthAwardUser;
            }

            public AwardUser getFifthAwardUser() {
                return fifthAwardUser;
            }

            /**
             * Coins each viewer without a rank gets.
             */
            public int getOtherCoin() {
                return otherCoin;
            }

            /**
             * Coins the ranked winner of this entry gets.
             */
            public int getObtainCoin() {
                return obtainCoin;
            }
        }

        public static class AwardUser {
            @SerializedName("_id")
            private long userId;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("finance")
            private Finance finance;

            public AwardUser() {
            }

            public long getUserId() {
                return userId;
            }

            public String getNickName() {
                return nickName;
            }

            /**
             * A winner sent without finance counts as having spent nothing.
             */
            public Finance getFinance() {
                return finance != null ? finance : new Finance();
            }
        }
    }

    /**
     * "treasure_marquee": a viewer opened "count" chests in another star's room.
     */
    public static class TreasureMarqueeModel {
        @SerializedName("data_d")
        private Data data;

        public TreasureMarqueeModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            @SerializedName("room")
            private Room room;
            @SerializedName("count")
            private int count;

            public Data() {
            }

            public From getFrom() {
                return from;
            }

            public Room getRoom() {
                return room;
            }

            public int getCount() {
                return count;
            }
        }
    }

    /**
     * "treasure_notice": a treasure draw is about to start in a star's room.
     */
    public static class TreasureNoticeModel {
        @SerializedName("data_d")
        private Data data;

        public TreasureNoticeModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("room")
            private Room room;

            public Data() {
            }

            public Room getRoom() {
                return room;
            }
        }
    }

    /**
     * "treasure_award": a treasure draw was given out in a star's room.
     */
    public static class TreasureAwardModel {
        @SerializedName("data_d")
        private Data data;

        public TreasureAwardModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("room")
            private Room room;

            public Data() {
            }

            public Room getRoom() {
                return room;
            }
        }
    }

    /**
     * "broadcast": a viewer's horn message, sent from the room of "star_name".
     */
    public static class BroadCastModel {
        @SerializedName("data_d")
        private Data data;

        public BroadCastModel() {
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            @SerializedName("from")
            private From from;
            @SerializedName("star_name")
            private String starName;
            @SerializedName("message")
            private String message;

            public Data() {
            }

            public From getFrom() {
                return from;
            }

            public String getStarName() {
                return starName;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
