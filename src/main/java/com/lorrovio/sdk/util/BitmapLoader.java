/*
 * Decodes image files into bitmaps in two BitmapFactory passes: a bounds-only pass measures the
 * image, then a second pass decodes it downsampled. The constructor builds default options, which
 * are copied into fresh options on every decodeBitmap call. The pixel format (when dithering is
 * off) and the alpha flag are then chosen from the MIME type the first pass reports.
 */
package com.lorrovio.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public final class BitmapLoader
{
    private static final int FRAMEBUFFER_WIDTH_THRESHOLD = 120;
    private static final int FRAMEBUFFER_HEIGHT_THRESHOLD = 200;
    private BitmapFactory.Options defaultOptions, decodeOptions;
    /**
     * True above API level 10. When false, decodeBitmap may switch non-PNG images to RGB_565.
     */
    private boolean ditherEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    private boolean hasAlpha = false;
    
    public BitmapLoader()
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inDither = ditherEnabled;
        defaultOptions = options;
    }
    
    /**
     * Returns the ratio of the shorter side to its requested size, rounded. A 1000x500 image
     * requested at 200x200 has width > height, so the result is round(500/200 = 2.5) = 3. Returns
     * 1 when either requested size is non-positive or the image already fits.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int sampleSize = 1;
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        if (reqWidth > 0 && reqHeight > 0 && 
            (rawHeight > reqHeight || rawWidth > reqWidth))
        {
            sampleSize = rawWidth > rawHeight ? 
                Math.round((float)rawHeight / reqHeight) :
                Math.round((float)rawWidth / reqWidth);
        }
        return sampleSize;
    }
    
    /**
     * True only for a known MIME type not ending in png, so "image/jpeg" gives true and an unknown
     * (empty) type gives false.
     */
    private static boolean isNonPngMime(BitmapFactory.Options options)
    {
        final String mimeType = options.outMimeType;
        return !TextUtils.isEmpty(mimeType) && !mimeType.toLowerCase(Locale.US).endsWith("png");
    }
    
    /**
     * Returns null for an empty path, for a file with no positive bounds such as a non-image, or
     * after an OutOfMemoryError.
     */
    public final Bitmap decodeBitmap(final String imagePath)
    {
        Bitmap bitmap = null;
        try
        {
            if (!TextUtils.isEmpty(imagePath))
            {
                // Init decodeOptions each invocation
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Fresh options each call keep out-fields from a previous decode from carrying
                // over. decodeOptions and hasAlpha are instance fields overwritten on every call.
                options.inDither = defaultOptions.inDither;
                options.inJustDecodeBounds = defaultOptions.inJustDecodeBounds;
                options.inPreferredConfig = defaultOptions.inPreferredConfig;
                options.inDensity = defaultOptions.inDensity;
                options.inInputShareable = defaultOptions.inInputShareable;    
                options.inTempStorage = defaultOptions.inTempStorage;
                options.inTargetDensity = defaultOptions.inTargetDensity;
                options.inScreenDensity = defaultOptions.inScreenDensity;
                options.inSampleSize = defaultOptions.inSampleSize;
                options.inPurgeable = defaultOptions.inPurgeable;
                decodeOptions = options;
                hasAlpha = false;
                
                // Decode bounds
                decodeOptions.inJustDecodeBounds = true;
                // Retrieve the bounds for the bitmap
                BitmapFactory.decodeFile(imagePath, decodeOptions);                
                boolean ready = true;

                if (decodeOptions.inJustDecodeBounds && decodeOptions.outHeight > 0 && 
                    decodeOptions.outWidth > 0)
                {
                    // Downsample large images
                    int height = this.decodeOptions.outHeight;
                    int width = this.decodeOptions.outWidth;
                    if (width > FRAMEBUFFER_WIDTH_THRESHOLD || height > FRAMEBUFFER_HEIGHT_THRESHOLD)
                    {
                        // The sample size is the larger of width/60 and height/100, half of each
                        // threshold. A 1200x800 image gives max(20, 8) = 20, and a 100x300 image
                        // gives max(1, 3) = 3.
                        decodeOptions.inSampleSize = Math.max(width / (FRAMEBUFFER_WIDTH_THRESHOLD / 2), 
                            height / (FRAMEBUFFER_HEIGHT_THRESHOLD / 2));
                    }
                    
                    // Decode bitmap
                    decodeOptions.inJustDecodeBounds = false;
                }
                else
                {
                    ready = false;
                }
                
                if (ready)
                {
                    // The options keep BitmapFactory's default of ARGB_8888, so this branch
                    // depends only on dithering being off. A non-PNG type then drops to RGB_565
                    // without dithering, while PNG stays ARGB_8888.
                    if (decodeOptions.inPreferredConfig == Bitmap.Config.ARGB_8888 && 
                        !ditherEnabled)
                    {
                        final BitmapFactory.Options opt = decodeOptions;
                        if (!TextUtils.isEmpty(opt.outMimeType))
                        {
                            if (isNonPngMime(opt))
                            {
                                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                                opt.inDither = false;
                            }
                            else
                            {
                                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            }
                        }
                    }
                    
                    bitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);
                    if (bitmap != null)
                    {
                        // check alpha
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                        {
                            // PNG and unknown types are marked as having alpha, and other types as
                            // opaque.
                            bitmap.setHasAlpha(!isNonPngMime(decodeOptions));
                        }
                    }
                }   
            }
        }
        catch (OutOfMemoryError e)
        {
            // Do nothing
        }
        return bitmap;
    }
}
