/*
 * Toggles a view between its shown and slid-out positions. A 250 ms translate animation plays, and
 * when it ends the animation is cleared and the top or bottom margin is set, so layout holds the
 * final position. Any nonzero margin marks the view as already slid out, so each call undoes the
 * one before.
 */
package com.lorrovio.lib.helper;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lorrovio.lib.widget.anim.AnimationHelper;

public final class ViewSlideAnimator {

    public static void slideTop(final View view, int px) {
        // The sign of px is ignored. A zero distance or null layout params return early, and the
        // params must be MarginLayoutParams.
        px = Math.abs(px);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (null == params || 0 == px) {
            return;
        }
        // With px 100 and topMargin 0, the view slides up 100 and topMargin becomes -100. The next
        // call sees -100, slides back down and resets the margin to 0.
        final boolean captured = params.topMargin != 0;
        final int distance = px;
        TranslateAnimation anim = AnimationHelper.createSlide(0, !captured ? -px : px, 250, false);
        anim.setFillBefore(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                params.setMargins(0, captured ? 0 : -distance, 0, 0);
                view.requestLayout();
            }
        });
        view.startAnimation(anim);
    }

    public static void slideBottom(final View view, int px) {
        px = Math.abs(px);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (null == params || 0 == px) {
            return;
        }
        // This mirrors slideTop. From a bottomMargin of 0 the view moves down by px and the margin
        // becomes -px. A nonzero margin moves it back up and resets the margin to 0.
        final boolean captured = params.bottomMargin != 0;
        final int distance = px;
        TranslateAnimation anim = AnimationHelper.createSlide(0, !captured ? px : -px, 250, false);
        anim.setFillBefore(true);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                params.setMargins(0, 0, 0, captured ? 0 : -distance);
                view.requestLayout();

            }
        });
        view.startAnimation(anim);
    }

}
