/*
 * Stand-in for Vitamio's media player (io.vov.vitamio.MediaPlayer). It decodes nothing: it only
 * holds the source, the volume and the playing state, and carries the listener interfaces the app
 * implements. The states are driven by io.vov.vitamio.widget.VideoView.
 */
package io.vov.vitamio;

/**
 * A player for one stream at a time.
 */
public class MediaPlayer {

    /** An error whose cause is not known. */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /** Told how much of the stream has been buffered, in percent. */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    /** Told that playback failed; returns whether the error was handled. */
    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private String mDataSource;

    private boolean mPrepared;

    private boolean mPlaying;

    private float mLeftVolume = 1f;

    private float mRightVolume = 1f;

    public MediaPlayer() {
    }

    /** Sets the stream to play and goes back to the unprepared state. */
    public void setDataSource(String path) {
        mDataSource = path;
        mPrepared = false;
        mPlaying = false;
    }

    public String getDataSource() {
        return mDataSource;
    }

    /** Marks the stream as ready to play. */
    public void prepare() {
        mPrepared = true;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** Starts playing; only a prepared stream plays. */
    public void start() {
        if (mPrepared) {
            mPlaying = true;
        }
    }

    /** Stops playing and forgets the stream. */
    public void stop() {
        mPlaying = false;
        mPrepared = false;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    public float getLeftVolume() {
        return mLeftVolume;
    }

    public float getRightVolume() {
        return mRightVolume;
    }
}
