package com.lorrovio.lib.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Text span that shows an animated GIF emoticon at a fixed size. While the host view draws the
 * text, the span keeps asking it to redraw, so the emoticon animates. A GIF the platform cannot
 * animate is shown as its still drawable.
 */
public class GifSpan extends DynamicDrawableSpan {

    private static final int FRAME_DELAY = 100;

    /** Decoded GIFs by resource id, shared by all spans of the same emoticon. */
    private static final Map<Integer, Movie> sMovies = new HashMap<Integer, Movie>();

    private final Drawable mDrawable;

    public GifSpan(Context context, int drawableId, View host, int width, int height) {
        super(ALIGN_BOTTOM);
        Movie movie = loadMovie(context, drawableId);
        if (movie != null) {
            mDrawable = new MovieDrawable(movie, host);
        } else {
            mDrawable = context.getResources().getDrawable(drawableId);
        }
        mDrawable.setBounds(0, 0, width, height);
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    private static Movie loadMovie(Context context, int drawableId) {
        synchronized (sMovies) {
            if (sMovies.containsKey(drawableId)) {
                return sMovies.get(drawableId);
            }
            Movie movie = null;
            try {
                InputStream in = context.getResources().openRawResource(drawableId);
                try {
                    movie = Movie.decodeStream(new java.io.BufferedInputStream(in));
                } finally {
                    in.close();
                }
            } catch (Throwable e) {
                movie = null;
            }
            if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
                movie = null;
            }
            sMovies.put(drawableId, movie);
            return movie;
        }
    }

    /**
     * Draws the movie frame for the current time, scaled into the bounds.
     */
    private static final class MovieDrawable extends Drawable {
        private final Movie mMovie;
        private final View mHost;

        MovieDrawable(Movie movie, View host) {
            mMovie = movie;
            mHost = host;
        }

        @Override
        public void draw(Canvas canvas) {
            int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
            mMovie.setTime((int) (SystemClock.uptimeMillis() % duration));
            int save = canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            canvas.scale((float) getBounds().width() / mMovie.width(), (float) getBounds().height() / mMovie.height());
            mMovie.draw(canvas, 0, 0);
            canvas.restoreToCount(save);
            if (mHost != null) {
                mHost.postInvalidateDelayed(FRAME_DELAY);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
