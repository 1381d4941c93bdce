/*
 * Crops bitmaps to a centred square and loads images into ImageViews through the SDK cache.
 * loadImage tags the view with its url and shows a cached bitmap straight away; otherwise it shows
 * the default resource while an asynchronous load runs. refreshImage evicts the cached entry first
 * to force that reload.
 */
package com.lorrovio.lib.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorrovio.lib.R;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.VersionUtils;

public final class ImageLoader {
    /**
     * For an 800x600 source and a maxSize of 300, size is 600, scale is 0.5 and x = 400 - 300 =
     * 100, giving a 300x300 crop of the middle. A smaller source is never scaled up, and the
     * method returns null if createBitmap throws.
     */
    public static Bitmap cropSquareScaled(Bitmap source, int maxSize) {
        Bitmap target = null;
        int x;
        int y;
        int size = Math.min(source.getWidth(), source.getHeight());
        // scale the centered square down to at most maxSize
        float scale = ((float) Math.min(size, maxSize)) / size;

        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        if (source.getWidth() >= source.getHeight()) {
            x = source.getWidth() / 2 - source.getHeight() / 2;
            y = 0;
        } else {
            x = 0;
            y = source.getHeight() / 2 - source.getWidth() / 2;
        }

        try {
            target = Bitmap.createBitmap(source, x, y, size, size, matrix, true);
            if (VersionUtils.isAlphaSupported()) {
                target.setHasAlpha(source.hasAlpha());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return target;
    }

    public static void loadImage(final ImageView view, final String url,
            final int width, final int height, int defaultResId) {
        // The tag is set before any branch, so a late callback for an earlier url on a reused view
        // fails the tag check below and is dropped.
        view.setTag(url);
        if (!StringUtils.isEmpty(url)) {
            Bitmap bitmap = CacheManager.getSdkCache().getBitmap(url, null, width, height);
            if (bitmap == null) {
                AppHelper.setImageResourceSafe(view, defaultResId);
                CacheManager.getSdkCache().loadBitmap(url, width, height, new ImageCallbackHolder.ImageLoadListener() {
                    @Override
                    public void onImageLoaded(String loadedUrl, Bitmap loadedBitmap) {
                        if (loadedUrl != null && loadedUrl.equals(view.getTag())) {
                            view.setImageBitmap(loadedBitmap);
                            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.ENTER_ANIM));
                        }
                    }
                });
            } else {
                view.setImageBitmap(bitmap);
            }
        } else {
            AppHelper.setImageResourceSafe(view, defaultResId);
        }
    }

    public static void refreshImage(final ImageView view, final String url, final int width, final int height, int defaultResId) {
        if (!StringUtils.isEmpty(url)) {
            // Only the entry for this exact width and height is evicted.
            CacheManager.getSdkCache().remove(url, width, height);
        }
        loadImage(view, url, width, height, defaultResId);
    }
}
