package com.lorrovio.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorrovio.lib.R;
import com.lorrovio.lib.connection.RoomConnection;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.SlotWinResult;
import com.lorrovio.lib.model.SofaListResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Owns the live room's WebSocket for one LiveActivity. connect() opens it for
 * RoomState.getRoomId() (with the cached access token, when there is one) and stores it with
 * RoomState.setConnection, where MessageSender finds it. Every frame from the server is an object
 * {"action": name, "data_d": payload}; it is parsed on the main thread into the bus event the
 * room's views listen for. A connection that drops or cannot be opened is tried again after a
 * growing delay; WEB_SOCKET_RECONNECT puts a notice into the chat when an open connection is lost
 * and when it is back.
 */
public class SocketManager implements RoomConnection.Listener {
    /**
     * The room server's address: the system property "room.url", pointing at this machine unless
     * set otherwise.
     */
    public static final String ROOM_URL_PROPERTY = "room.url";
    private static final String DEFAULT_ROOM_URL = "ws://127.0.0.1:8081/";

    private static final long FIRST_RECONNECT_DELAY = 2000L;
    private static final long MAX_RECONNECT_DELAY = 30000L;

    /**
     * The manager whose room is open, for RoomSession.leave().
     */
    private static SocketManager sActive;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RoomConnection mConnection;
    private long mRoomId;
    private boolean mStopped = true;
    private int mRetries;
    /**
     * True while the chat shows that an open connection was lost and not yet restored.
     */
    private boolean mLostNotified;
    /**
     * The last connection that opened.
     */
    private RoomConnection mOpenedConnection;

    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            if (!mStopped) {
                open();
            }
        }
    };

    public SocketManager(Context context) {
        mContext = context;
    }

    static SocketManager getActive() {
        return sActive;
    }

    /**
     * Opens the connection for the current room. Does nothing while this room's connection is
     * still the one in RoomState; after a star switch (RoomState.reset closed the old one) it
     * connects to the new room.
     */
    public void connect() {
        if (!mStopped && mConnection != null && mRoomId == RoomState.getRoomId()
                && RoomState.getConnection() == mConnection) {
            return;
        }
        mStopped = false;
        mRetries = 0;
        mLostNotified = false;
        mHandler.removeCallbacks(mReconnect);
        sActive = this;
        open();
    }

    /**
     * Closes the connection for good: no reconnect follows.
     */
    public void disconnect() {
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
        closeConnection();
        if (sActive == this) {
            sActive = null;
        }
    }

    private void open() {
        closeConnection();
        mRoomId = RoomState.getRoomId();
        URI uri;
        try {
            uri = new URI(buildUrl(mRoomId, UserSession.getAccessToken()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        mConnection = new RoomConnection(uri, this);
        RoomState.setConnection(mConnection);
        mConnection.connect();
    }

    private void closeConnection() {
        if (mConnection != null) {
            mConnection.setListener(null);
            mConnection.close();
            if (RoomState.getConnection() == mConnection) {
                RoomState.setConnection(null);
            }
            mConnection = null;
        }
    }

    /**
     * The room url with "room_id" and, for a signed-in viewer, "access_token" as query parameters.
     */
    private static String buildUrl(long roomId, String accessToken) {
        String url = System.getProperty(ROOM_URL_PROPERTY, DEFAULT_ROOM_URL);
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') >= 0 ? '&' : '?').append("room_id=").append(roomId);
        if (accessToken != null && accessToken.length() > 0) {
            try {
                sb.append("&access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Override
    public void onOpened(final RoomConnection connection) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != mConnection || mStopped) {
                    return;
                }
                mOpenedConnection = connection;
                if (mLostNotified) {
                    EventBus.getInstance().post(EventType.WEB_SOCKET_RECONNECT,
                            mContext.getString(R.string.room_connection_restored));
                    mLostNotified = false;
                }
                mRetries = 0;
            }
        });
    }

    @Override
    public void onMessage(final RoomConnection connection, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connection == mConnection && !mStopped) {
                    handleFrame(message);
                }
            }
        });
    }

    @Override
    public void onClosed(final RoomConnection connection) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != mConnection || mStopped) {
                    return;
                }
                // The loss of an open connection is told once; the delay doubles with each failed
                // attempt.
                if (connection == mOpenedConnection && !mLostNotified) {
                    EventBus.getInstance().post(EventType.WEB_SOCKET_RECONNECT,
                            mContext.getString(R.string.room_connection_lost));
                    mLostNotified = true;
                }
                // A viewer kicked from the room is told and the room closes instead.
                LiveRoomHelper.kickUser(RoomState.getRoomId());
                long delay = Math.min(FIRST_RECONNECT_DELAY << Math.min(mRetries, 4), MAX_RECONNECT_DELAY);
                mRetries++;
                mHandler.removeCallbacks(mReconnect);
                mHandler.postDelayed(mReconnect, delay);
            }
        });
    }

    /**
     * Parses one frame and posts its event. Unknown actions and frames that are not JSON objects
     * are ignored.
     */
    private void handleFrame(String text) {
        JSONObject frame;
        try {
            frame = new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String action = frame.optString("action");
        JSONObject data = frame.optJSONObject("data_d");
        EventBus bus = EventBus.getInstance();

        if ("chat".equals(action)) {
            if (data != null) {
                LocalMessageHandler.handleMessage(mContext, data.toString(), false);
            }
        } else if ("enter".equals(action)) {
            // Only an entrance worth an effect (rank, level, VIP, mount or the viewer) is shown,
            // and only while the settings' enter-message switch is on.
            if (data != null && RoomState.isEnterMessageEnabled()
                    && LiveRoomHelper.isEnterEffectNeeded(mContext, frame)) {
                postChatLine(parse(text, data, Message.EnterRoomModel.class));
            }
        } else if ("shut_up".equals(action)) {
            Message.ShutUpModel model = parse(text, data, Message.ShutUpModel.class);
            if (model != null) {
                postChatLine(model);
                // The viewer's own mute is taken from the server's ttl, which sets star mode.
                if (AccountUtils.isLoggedIn()
                        && model.getData().getToId() == UserSession.getUserInfo().getData().getId()) {
                    LiveRoomHelper.muteUser(RoomState.getRoomId(), false);
                }
            }
        } else if ("song_agree".equals(action)) {
            postChatLine(parse(text, data, Message.SongAgreeModel.class));
        } else if ("song_refuse".equals(action)) {
            postChatLine(parse(text, data, Message.SongRefuseModel.class));
        } else if ("notice".equals(action)) {
            postChatLine(parse(text, data, Message.SystemNoticeModel.class));
        } else if ("fortune".equals(action)) {
            postChatLine(parse(text, data, Message.FortuneModel.class));
        } else if ("treasure_notify".equals(action)) {
            postChatLine(parse(text, data, Message.TreasureNotifyModel.class));
        } else if ("puzzle_begin".equals(action)) {
            if (data != null) {
                bus.post(EventType.MESSAGE_PARSE_PUZZLE_BEGIN, new Object[] {
                        data.optString("title"), data.optString("pic_url"),
                        data.optInt("column"), data.optInt("row") });
            }
        } else if ("puzzle_win".equals(action)) {
            if (data != null) {
                postChatLine(parse(text, data, Message.PuzzleWinModel.class));
                bus.post(EventType.MESSAGE_PARSE_PUZZLE_WIN, frame);
            }
        } else if ("gift".equals(action)) {
            Message.SendGiftModel model = parse(text, data, Message.SendGiftModel.class);
            if (model != null && model.getData().getGift() != null) {
                bus.post(EventType.MESSAGE_PARSE_GIFT_NOTIFY, model);
                bus.post(EventType.GIFT_SHAPE_ANIMATION_NOTIFY, model);
                // A gift with a GIF animation has it downloaded; DOWNLOAD_COMPLETED then plays it.
                GiftListResult.Gift gift = GiftManager.findGiftById(model.getData().getGift().getId());
                if (gift != null) {
                    FileDownloader.download(gift.getAnimUrl(), model);
                }
            }
        } else if ("gift_marquee".equals(action)) {
            postMarquee(parse(text, data, Message.SendGiftModel.class));
        } else if ("treasure_marquee".equals(action)) {
            postMarquee(parse(text, data, Message.TreasureMarqueeModel.class));
        } else if ("treasure_notice".equals(action)) {
            postMarquee(parse(text, data, Message.TreasureNoticeModel.class));
        } else if ("treasure_award".equals(action)) {
            postMarquee(parse(text, data, Message.TreasureAwardModel.class));
        } else if ("slot_win".equals(action)) {
            if (data != null) {
                SlotWinResult.Data win = JsonUtils.fromJson(data.toString(), SlotWinResult.Data.class);
                if (win != null) {
                    bus.post(EventType.SLOT_WIN_ROOM, win);
                    bus.post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, win);
                }
            }
        } else if ("feather".equals(action)) {
            Message.SendFeatherModel model = parse(text, data, Message.SendFeatherModel.class);
            if (model != null) {
                bus.post(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, model);
            }
        } else if ("treasure_room".equals(action)) {
            Message.TreasureRoomModel model = JsonUtils.fromJson(text, Message.TreasureRoomModel.class);
            if (model != null && model.getDataList() != null) {
                bus.post(EventType.MESSAGE_PARSE_TREASURE_ROOM, model);
            }
        } else if ("god_of_wealth".equals(action)) {
            // The listener parses a GodOfWealth, which reads its payload under "data".
            if (data != null) {
                try {
                    bus.post(EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE,
                            new JSONObject().put("data", data).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("broadcast".equals(action)) {
            Message.BroadCastModel model = parse(text, data, Message.BroadCastModel.class);
            if (model != null) {
                bus.post(EventType.MESSAGE_PARSE_LIVE_BROADCAST_NOTIFY, model);
            }
        } else if ("sofa".equals(action)) {
            if (data != null) {
                SofaListResult.Data sofa = JsonUtils.fromJson(data.toString(), SofaListResult.Data.class);
                if (sofa != null) {
                    bus.post(EventType.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, sofa);
                }
            }
        } else if ("live_open".equals(action)) {
            bus.post(EventType.MESSAGE_PARSE_OPEN_ROOM_LIVE);
        } else if ("live_close".equals(action)) {
            bus.post(EventType.MESSAGE_PARSE_CLOSE_ROOM_LIVE);
        }
    }

    /**
     * The frame as a model of the given class, or null when it has no "data_d" object.
     */
    private static <T> T parse(String text, JSONObject data, Class<T> cls) {
        return data != null ? JsonUtils.fromJson(text, cls) : null;
    }

    private static void postChatLine(Object model) {
        if (model != null) {
            EventBus.getInstance().post(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
        }
    }

    private static void postMarquee(Object model) {
        if (model != null) {
            EventBus.getInstance().post(EventType.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
        }
    }
}
