/*
 * Shows HTML in a TextView, drawing img sources from the SDK bitmap cache and swapping every
 * URLSpan for a ShowURLSpan that keeps the link's URL and visible text. An image not yet cached
 * shows a placeholder and starts a load whose callback calls setHtmlText again with the same html,
 * so the text is rebuilt once the bitmap is cached.
 */
package com.lorrovio.lib.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.sdk.image.ImageCallbackHolder;

/**
 * @function 将HTML显示到TextView里
 */
public final class HtmlTextHelper {

    public static void setHtmlText(final TextView textView, final String html) {
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public final Drawable getDrawable(final String source) {
                Drawable result = null;
                Bitmap bitmap = CacheManager.getSdkCache().getBitmap(source, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                if (bitmap == null) {
                    // 图片加载完成后重新设置文本
                    CacheManager.getSdkCache().loadBitmap(source, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCallbackHolder.ImageLoadListener(){
                        @Override
                        public final void onImageLoaded(String url, Bitmap bitmap) {
                            // Re-parsing the whole text lets the lookup above find the now-cached
                            // bitmap and replace the placeholder.
                            HtmlTextHelper.setHtmlText(textView, html);
                        }
                    });
                    result = textView.getResources().getDrawable(AppResources.drawable.image_placeholder);
                } else {
                    result = new BitmapDrawable(bitmap);
                }
                // An image drawable is drawn within its bounds, so each one is sized to its
                // intrinsic dimensions.
                result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                return result;
            }
        }, null);

        // A mutable copy keeps the same offsets, so span positions read from it match the parsed
        // text.
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        CharacterStyle[] spans = spanned.getSpans(0, spanned.length(), CharacterStyle.class);
        for (int i = 0; i < spans.length; ++i) {
            if (spans[i] instanceof URLSpan) {
                URLSpan span = (URLSpan) spans[i];
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new ShowURLSpan(textView.getContext(), span.getURL(), builder.subSequence(start, end).toString()),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // LinkMovementMethod makes taps on the link spans reach their click handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);
    }
}
