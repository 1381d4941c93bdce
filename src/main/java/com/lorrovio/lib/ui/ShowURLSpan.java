/*
 * Handles a click on a link in text by opening an in-app activity with the link's URL and a title,
 * in place of the default URLSpan handling.
 */
package com.lorrovio.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.sdk.util.StringUtils;

public class ShowURLSpan extends URLSpan {
    private Context context;
    private String title;

    public ShowURLSpan(Context context, String url, String title) {
        super(url);
        this.context = context;
        this.title = title;
    }

    @Override // android.text.style.URLSpan, android.text.style.ClickableSpan
    public void onClick(View widget) {
        // An empty URL makes the click do nothing, and so does a missing activity class.
        if (!StringUtils.isEmpty(getURL())) {
            Class findAppClass = AppHelper.findAppClass("com.quaberia.xiuchang.activity.BannerActivity", "com.quaberia.xiuchang.activity.BannerActivity");
            if (findAppClass != null) {
                Intent intent = new Intent(this.context, findAppClass);
                intent.putExtra("click_url", getURL());
                // Uses the banner_default_title string when no title was given or the title is
                // empty.
                intent.putExtra("title", StringUtils.isEmpty(this.title) ? this.context.getString(AppResources.string.banner_default_title) : this.title);
                this.context.startActivity(intent);
            }
        }
    }
}
