package com.lorrovio.lib.widget.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * Factory for the view animations used across the app: fades, scales, slides, rotations, and the
 * flight of a picture from one point of the screen to another.
 */
public final class AnimationHelper {

    /** Duration of a rotation, e.g. the arrow of a pull-to-refresh header turning over. */
    private static final long ROTATE_DURATION = 250L;

    private AnimationHelper() {
    }

    /**
     * Moves a view by the given pixel offsets, from (fromX, fromY) to (toX, toY).
     */
    public static TranslateAnimation createTranslate(int fromX, int toX, int fromY, int toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Scales a view about its centre from full size to (toX, toY), starting after startOffset ms.
     */
    public static ScaleAnimation createScale(float toX, float toY, long duration, long startOffset) {
        ScaleAnimation animation = new ScaleAnimation(1f, toX, 1f, toY,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        return animation;
    }

    /**
     * Runs the animations together. The set keeps its end state until the view is cleared.
     */
    public static AnimationSet createSet(Animation... animations) {
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        set.setFillAfter(true);
        return set;
    }

    /**
     * Fades a view from opaque to toAlpha. It keeps the final alpha until the view is cleared.
     */
    public static AlphaAnimation createAlphaAnimation(float toAlpha, long duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, toAlpha);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Slides a view vertically from fromY to toY pixels off its laid-out position.
     */
    public static TranslateAnimation createSlide(float fromY, float toY, long duration, boolean fillAfter) {
        TranslateAnimation animation = new TranslateAnimation(0f, 0f, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(fillAfter);
        return animation;
    }

    /**
     * Turns a view about its centre between two angles, keeping the end angle.
     */
    public static RotateAnimation createRotateAnimation(float fromDegrees, float toDegrees, Interpolator interpolator) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(interpolator);
        animation.setDuration(ROTATE_DURATION);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Shows the view and flies it from the screen point start to the screen point end, together
     * with the extra animation (which may be null). The view is hidden again when it lands.
     */
    public static void flyAlong(final ImageView view, int[] start, int[] end, long duration, Animation extra) {
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        TranslateAnimation flight = new TranslateAnimation(start[0] - origin[0], end[0] - origin[0],
                start[1] - origin[1], end[1] - origin[1]);
        flight.setDuration(duration);

        AnimationSet set = extra == null ? createSet(flight) : createSet(flight, extra);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
                // Cleared after the end callback, so the set's kept end state is dropped.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.clearAnimation();
                    }
                });
            }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
