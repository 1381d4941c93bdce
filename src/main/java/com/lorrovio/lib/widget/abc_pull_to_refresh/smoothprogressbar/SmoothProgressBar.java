/*
 * Indeterminate progress bar whose drawable is a SmoothProgressDrawable built from XML attributes.
 * The constructor reads each attribute with a resource default and maps the interpolator code to
 * an Interpolator. It then builds the drawable with either a color array or a single color.
 * setInterpolator keeps the bar and the drawable on the same interpolator.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.smoothprogressbar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.lorrovio.lib.AppResources;

/**
 * 自定义进度条
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        // The shorter constructors fall through to here, so the theme's spbStyle supplies defaults
        // before the resource fallbacks do.
        this(context, attrs, AppResources.attr.spbStyle);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = context.getResources();
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.SmoothProgressBar, defStyle, 0);

        int color = a.getColor(1, res.getColor(AppResources.color.spb_default_color));
        int sectionsCount = a.getInteger(4, res.getInteger(AppResources.integer.spb_default_sections_count));
        int separatorLength = a.getDimensionPixelSize(3, res.getDimensionPixelSize(AppResources.dimen.spb_default_separator_length));
        float strokeWidth = a.getDimension(2, res.getDimension(AppResources.dimen.spb_default_stroke_width));
        // The default speed is kept as a string resource and parsed, so it must be a valid float.
        float speed = a.getFloat(5, Float.parseFloat(res.getString(AppResources.string.spb_default_speed)));
        int interpolatorResId = a.getInteger(6, res.getInteger(AppResources.integer.spb_default_interpolator));
        boolean reversed = a.getBoolean(7, res.getBoolean(AppResources.bool.spb_default_reversed));
        boolean mirrorMode = a.getBoolean(8, res.getBoolean(AppResources.bool.spb_default_mirror_mode));
        // 0 means no color array was given.
        int colorsId = a.getResourceId(9, 0);

        // Every attribute is read before recycling, since the TypedArray cannot be used after
        // that.
        a.recycle();

        Interpolator interpolator;
        // Codes 1 to 3 pick linear, accelerate-decelerate and decelerate. Any other value, for
        // example 0, gets AccelerateInterpolator.
        switch (interpolatorResId) {
            case 1:
                interpolator = new LinearInterpolator();
                break;
            case 2:
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            case 3:
                interpolator = new DecelerateInterpolator();
                break;
            default:
                interpolator = new AccelerateInterpolator();
                break;
        }

        int[] colors = null;
        if (colorsId != 0) {
            colors = res.getIntArray(colorsId);
        }

        SmoothProgressDrawable.Builder builder = new SmoothProgressDrawable.Builder(context)
                .speed(speed)
                .interpolator(interpolator)
                .sectionsCount(sectionsCount)
                .separatorLength(separatorLength)
                .strokeWidth(strokeWidth)
                .reversed(reversed)
                .mirrorMode(mirrorMode);

        // An empty array falls back to the single color, as a missing one does.
        if (colors != null && colors.length > 0) {
            builder.colors(colors);
        } else {
            builder.color(color);
        }

        setIndeterminateDrawable(builder.build());
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        super.setInterpolator(interpolator);
        // Only a SmoothProgressDrawable gets the new interpolator; a drawable of any other type is
        // left alone.
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null && drawable instanceof SmoothProgressDrawable)
            ((SmoothProgressDrawable) drawable).setInterpolator(interpolator);
    }
}
