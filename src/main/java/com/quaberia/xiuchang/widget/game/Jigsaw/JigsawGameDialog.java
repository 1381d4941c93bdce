/*
 * Runs a timed sliding-puzzle round in a dialog that the back key and outside taps cannot close.
 * The constructor fills in the title, the prize, and the time and move counters at zero. It then
 * hands the bitmap and a JigsawBoard to the JigsawView, starts a one-second tick and loads two
 * sounds. As the JigsawListener, the dialog receives move counts and the solved state, while run()
 * counts seconds up to a 300-second limit. The finished flag stops both the clock and any repeated
 * solve, and completed records a win. Closing the dialog stops the tick, releases the sounds and
 * calls onComplete only when the puzzle was not solved.
 */
package com.quaberia.xiuchang.widget.game.Jigsaw;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;

public final class JigsawGameDialog extends BaseDialog implements JigsawView.JigsawListener, Runnable {
    public JigsawGameDialog(Context context, String anchorName, String giftName, Bitmap giftJigsawBitmap, int x, int y) {
        super(context, R.layout.layout_jigsaw_game_dialog);
        // Because the back key and outside taps do nothing, the bottom button is the only way out.
        // It reads as waiver until the round ends and as close afterwards.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.id_title)).setText(context.getString(R.string.jigsaw_title, anchorName));
        ((TextView) findViewById(R.id.id_award)).setText(context.getString(R.string.award, giftName));
        ((TextView) findViewById(R.id.id_jigsaw_time)).setText(context.getString(R.string.jigsaw_time, 0));
        ((TextView) findViewById(R.id.id_jigsaw_step)).setText(context.getString(R.string.jigsaw_step, 0));
        ((Button) findViewById(R.id.id_jigsaw_complete)).setText(R.string.waiver);
        findViewById(R.id.id_jigsaw_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        JigsawView view = (JigsawView) findViewById(R.id.jigsaw);
        view.setImage(giftJigsawBitmap);
        // x is the puzzle's column count and y its row count (JigsawManager passes column, row).
        view.setGrid(new JigsawBoard(x, y));
        view.setListener(this);

        // The first tick comes after one second, and run() reposts itself each second while the
        // round is open.
        handler = new Handler();
        handler.postDelayed(this, 1000);

        // Plays at most two sounds at once on the ring stream. The ids returned by load() are kept
        // so onSolved and run() can pass them to play().
        soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
        completeSoundId = soundPool.load(context, R.raw.sound_jigsaw_complete, 0);
        failSoundId = soundPool.load(context, R.raw.sound_jigsaw_fail, 0);

        // Cancel and dismiss do the same cleanup. They remove any pending tick so run() cannot
        // play through a released pool, release the sounds, and report onComplete only when the
        // puzzle was not solved, for example after giving up or timing out.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacks(JigsawGameDialog.this);
                soundPool.release();
                if (listener != null && !completed)
                    listener.onComplete();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(JigsawGameDialog.this);
                soundPool.release();
                if (listener != null && !completed)
                    listener.onComplete();
            }
        });
    }

    @Override
    public void onSolved() {
        // A solve that comes after the timeout, or a repeated solve, is ignored. Setting finished
        // also stops run() from counting further.
        if (finished)
            return;
        finished = true;
        ImageView view = ((ImageView) findViewById(R.id.id_jigsaw_hint_img));
        view.setImageResource(R.drawable.img_jigsaw_complete);
        view.setVisibility(View.VISIBLE);

        ((Button) findViewById(R.id.id_jigsaw_complete)).setText(R.string.close);

        soundPool.play(completeSoundId, 1, 1, 0, 0, 1);

        // Marks a win so that closing the dialog skips onComplete. The listener instead gets the
        // last move count stored by onMoveCountChanged.
        completed = true;
        if (listener != null) {
            listener.onStepChanged(step);
        }
    }

    @Override
    public void onMoveCountChanged(int moveCount) {
        step = moveCount;
        ((TextView) findViewById(R.id.id_jigsaw_step)).setText(getContext().getString(R.string.jigsaw_step, moveCount));
    }

    private Handler handler;

    private SoundPool soundPool;
    private int failSoundId;
    private int completeSoundId;

    private int elapsedSeconds;
    private int step;

    private boolean finished;
    private boolean completed;

    @Override
    public void run() {
        if (!finished) {
            // The count is incremented before the test, so the 301st tick, about five minutes in,
            // ends the round with the fail image. Any earlier tick updates the shown time and
            // posts the next tick, so posting stops once finished is set.
            if (++elapsedSeconds > 300) {
                ImageView view = ((ImageView) findViewById(R.id.id_jigsaw_hint_img));
                view.setImageResource(R.drawable.img_jigsaw_fail);
                view.setVisibility(View.VISIBLE);

                ((Button) findViewById(R.id.id_jigsaw_complete)).setText(R.string.close);

                soundPool.play(failSoundId, 1, 1, 0, 0, 1);

                finished = true;
            } else {
                ((TextView) findViewById(R.id.id_jigsaw_time))
                        .setText(getContext().getString(R.string.jigsaw_time, elapsedSeconds));
                handler.postDelayed(this, 1000);
            }
        }
    }

    public interface GameListener {
        void onStepChanged(int step);

        void onComplete();
    }

    private GameListener listener;

    public void setListener(GameListener listener) {
        this.listener = listener;
    }
}
