package com.lorrovio.lib.helper;

import android.content.Context;
import android.content.res.TypedArray;

import com.lorrovio.lib.AppResources;
import com.quaberia.xiuchang.R;

/**
 * The pictures of the chat emoticons. The emoticon code arrays (expressions, emoticons,
 * chat_emoticons, array_expression) list the codes in one order, and the array emoticon_icons
 * lists their pictures in the same order.
 */
public final class EmoticonDrawables {

    private EmoticonDrawables() {
    }

    /**
     * The drawable id of the index-th emoticon, or the default image for an index outside the
     * list.
     */
    public static int getDrawable(Context context, int index) {
        TypedArray icons = context.getResources().obtainTypedArray(R.array.emoticon_icons);
        try {
            int id = index >= 0 && index < icons.length() ? icons.getResourceId(index, 0) : 0;
            return id != 0 ? id : AppResources.drawable.default_image;
        } finally {
            icons.recycle();
        }
    }
}
