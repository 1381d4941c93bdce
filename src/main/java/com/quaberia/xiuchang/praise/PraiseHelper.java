package com.quaberia.xiuchang.praise;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.PreferenceHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Photo praises ("likes"): which photos a user has praised is recorded on the device, one
 * preference per user id holding the photos' short URLs, and a praise tap shows a rising "+1".
 */
public final class PraiseHelper {

    private static final String PREF_PREFIX = "praised_photos_";
    private static final long ANIMATION_DURATION = 800L;

    private PraiseHelper() {
    }

    public static boolean isPraised(long userId, String photoUrl) {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs == null || photoUrl == null) {
            return false;
        }
        return prefs.getStringSet(PREF_PREFIX + userId, new HashSet<String>()).contains(photoUrl);
    }

    public static void markPraised(long userId, String photoUrl) {
        SharedPreferences prefs = PreferenceHolder.getPrefs();
        if (prefs == null || photoUrl == null) {
            return;
        }
        // The stored set must not be changed in place, so a copy is written back.
        Set<String> praised = new HashSet<String>(prefs.getStringSet(PREF_PREFIX + userId, new HashSet<String>()));
        praised.add(photoUrl);
        prefs.edit().putStringSet(PREF_PREFIX + userId, praised).apply();
    }

    /**
     * Shows a "+1" over the praise button that rises and fades out, then removes it.
     */
    public static void playPraiseAnimation(Activity activity, View anchor) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || anchor == null) {
            return;
        }
        final TextView plusOne = new TextView(activity);
        plusOne.setText("+1");
        plusOne.setTextColor(Color.RED);
        plusOne.setTextSize(18);
        plusOne.setGravity(Gravity.CENTER);

        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        content.getLocationInWindow(contentPos);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchor.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = anchorPos[0] - contentPos[0];
        params.topMargin = anchorPos[1] - contentPos[1];
        params.gravity = Gravity.TOP | Gravity.LEFT;
        content.addView(plusOne, params);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(0, 0, 0, -DisplayUtils.dpToPx(40)));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removed on the next frame: a view may not leave its parent inside this callback.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(plusOne);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        plusOne.startAnimation(set);
    }
}
