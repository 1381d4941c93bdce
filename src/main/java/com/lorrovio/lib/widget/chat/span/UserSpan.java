/*
 * Clickable span that draws text in a fixed color with a serif face and a white shadow. On click
 * it shows a user card for its user info, and subclasses replace that action.
 */
package com.lorrovio.lib.widget.chat.span;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.widget.UserCardDialog;

public class UserSpan extends ClickableSpan {

    protected Context context;
    private ChatUserInfo userInfo;
    private int color;

    public UserSpan(Context context, int color) {
        this.context = context;
        this.color = color;
    }

    public UserSpan(Context context, int color, ChatUserInfo userInfo) {
        this(context, color);
        this.userInfo = userInfo;
    }

    @Override
    public void onClick(View widget) {
        // Without user info, as with the two-argument constructor, a click does nothing.
        if (userInfo != null) {
            new UserCardDialog(context).showUserInfo(userInfo);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so ClickableSpan's default link color and underline are not
        // applied.
        ds.setColor(color);
        ds.setTypeface(Typeface.SERIF);
        ds.setShadowLayer(10, 1, 1, Color.WHITE);
    }

}
