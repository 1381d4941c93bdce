/*
 * Plays the jigsaw puzzle rounds announced by event-bus messages. A begin message downloads the
 * puzzle image and opens a game dialog with a start sound. A win message plays a win or lose sound
 * and shows a timed result image, but only while this manager's puzzle is active. The puzzleActive
 * flag is shared by the event handler, the image callback and the dialog callbacks. It is set when
 * the dialog appears and cleared on completion, on each win message and on each new begin message.
 * Step changes from the dialog are reported to the server.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.game.Jigsaw.JigsawGameDialog;
import com.quaberia.xiuchang.widget.game.Jigsaw.TimedImageDialog;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.request.ResultListener;
import com.lorrovio.sdk.util.AppEnvironment;

import org.json.JSONObject;

public final class JigsawManager implements JigsawGameDialog.GameListener, EventListener {

    Context context;
    SoundPool soundPool;
    JigsawGameDialog puzzleDialog;

    private int winSoundId;
    private int loseSoundId;

    int startSoundId;
    boolean puzzleActive;


    public JigsawManager(Context context) {
        this.context = context;
        // Up to three sounds can play at once on the ring stream. All three clips are loaded up
        // front so their ids are ready before any message arrives.
        soundPool = new SoundPool(3, AudioManager.STREAM_RING, 0);
        startSoundId = soundPool.load(context, R.raw.sound_jigsaw_start, 0);
        winSoundId = soundPool.load(context, R.raw.sound_jigsaw_win, 0);
        loseSoundId = soundPool.load(context, R.raw.sound_jigsaw_no_win, 0);

        // From construction on, this instance receives both puzzle messages.
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_BEGIN, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_WIN, this, EventHelper.getDefault());
    }

    @Override
    public void onComplete() {
        // Clearing the flag on completion means a later win message shows no result sound or image
        // to this player.
        puzzleActive = false;
        SyncHelper.reloadAll();
    }

    @Override
    public void onStepChanged(int step) {
        // Each step change is posted to live/puzzle_win with the token, room id and step, and the
        // response is ignored. Without an access token in the app cache, only a login prompt is
        // shown.
        if (CacheManager.getAppCache().contains("AccessToken")) {
            String token = UserSession.getAccessToken();
            long roomId = RoomState.getRoomId();
            new RequestBuilder<BaseResult>(BaseResult.class,
                    ApiConfig.getBaseUrl(), "live/puzzle_win")
                    .add(token).add(roomId).add("step", step)
                    .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                    .execute((ResultListener) null);
        } else {
            ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
        }
    }

    public void release() {
        // Frees the loaded sound clips; the three sound ids belong to this pool.
        soundPool.release();
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.MESSAGE_PARSE_PUZZLE_BEGIN.equals(type)) {
            // The begin payload is an array holding the title, image URL, column count and row
            // count, in that order.
            final Object[] args = (Object[]) data;
            final String title = (String) args[0];
            final String url = (String) args[1];
            final int column = (Integer) args[2];
            final int row = (Integer) args[3];

            // A new puzzle is ignored while one is still on screen, whose result is still shown.
            if (puzzleDialog != null && puzzleDialog.isShowing())
                return;

            // The flag is cleared before the download starts, so a win message that arrives
            // meanwhile is not counted against this new puzzle.
            puzzleActive = false;

            // Without streamer info there is no name to show in the dialog, so the round is
            // skipped.
            if (RoomState.getStarInfo() == null)
                return;

            // The cached copy under this URL is removed first, so a puzzle reusing the same URL
            // downloads the image again.
            CacheManager.getSdkCache().remove(url, Integer.MAX_VALUE, Integer.MAX_VALUE);
            CacheManager.getSdkCache().loadBitmap(url, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCallbackHolder.ImageLoadListener() {
                @Override
                public void onImageLoaded(String url, Bitmap bitmap) {
                    String name = RoomState.getStarInfo().getData().getUser().getNickName();
                    soundPool.play(startSoundId, 1, 1, 0, 0, 1);

                    // The dialog reports onStepChanged and onComplete back to this manager through
                    // the listener set next.
                    puzzleDialog = new JigsawGameDialog(context, name, title, bitmap, column, row);
                    puzzleDialog.setListener(JigsawManager.this);
                    puzzleDialog.show();
                    // The flag is set only once the dialog is actually shown, so only players who
                    // saw the puzzle get a result.
                    puzzleActive = true;
                    SyncHelper.reloadAll();
                }
            });
        } else if (EventType.MESSAGE_PARSE_PUZZLE_WIN.equals(type)) {
            // The flag is cleared after this branch in every case, so one win message ends the
            // round.
            if (puzzleActive) {
                JSONObject wrapper = (JSONObject) data;
                JSONObject json = wrapper.optJSONObject("data_d");
                // The winner id arrives as a string under data_d and is compared with the
                // logged-in user's id; a guest, who gets the puzzle too, has not won.
                long userId = Long.valueOf(json.optString("user_id"));
                boolean won = UserSession.getUserInfo() != null
                        && UserSession.getUserInfo().getData().getId() == userId;
                // The sound and the result image come from the same won flag, so they always
                // match.
                soundPool.play(won ? winSoundId : loseSoundId, 1, 1, 0, 0, 1);

                TimedImageDialog dialog = new TimedImageDialog(context, won ? R.drawable.img_jigsaw_win : R.drawable.img_jigsaw_no_win);
                dialog.show();
            }
            puzzleActive = false;
        }
    }
}
