/*
 * Creates home-screen shortcuts by broadcasting the launcher INSTALL_SHORTCUT intent. The public
 * overload takes its icon from a resource id. createLiveShortcut instead builds an intent that
 * reopens the current live room from RoomState, using a cropped bitmap as the icon.
 */
package com.lorrovio.lib.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.lorrovio.lib.ui.RoomState;

public final class ShortcutHelper {

    /**
     * 创建一个快捷方式到桌面
     */
    public static void createShortcut(Context context, String shortcutName, int resId,
            Intent intentn) {
        createShortcut(context, shortcutName, null, resId, intentn);
    }

    private static void createShortcut(Context context, String shortcutName, Bitmap bitmap,
            int resId, Intent intentn) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // A bitmap icon takes priority, and the resource id is used only when the bitmap is null.
        // That is why createLiveShortcut can pass 0.
        if (null != bitmap) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        } else {
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                    context, resId);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        }

        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentn);
        // 是否允许重复创建
        intent.putExtra("duplicate", false);
        context.sendBroadcast(intent);
    }

    public static boolean createLiveShortcut(Context context, Bitmap bitmap,
            Class<?> classz) {
        // Crops the bitmap to a square of 48 density-independent units in pixels, for example 96
        // px at density 2.0. A null crop returns false and broadcasts nothing.
        bitmap = ImageLoader.cropSquareScaled(bitmap,
                (int) (48 * DisplayUtils.getDensity()));
        if (null != bitmap) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context.getApplicationContext(), classz);
            // star_id and room_id both carry the room id. All extras copy RoomState at the moment
            // of creation, and the star's nickname becomes the shortcut label.
            intent.putExtra("star_id", RoomState.getRoomId());
            intent.putExtra("room_id", RoomState.getRoomId());
            intent.putExtra("is_live", true);
            intent.putExtra("star_nick_name", RoomState.getStarNickName());
            intent.putExtra("star_pic", RoomState.getStarAvatar());
            intent.putExtra("room_cover", RoomState.getRoomPicUrl());
            intent.putExtra("star_level", RoomState.getStarLevel());
            intent.putExtra("visitor_count_key", RoomState.getRank());
            intent.putExtra("is_from_uc", RoomState.isFromUc());

            createShortcut(context, RoomState.getStarNickName(), bitmap, 0, intent);
            return true;
        }
        return false;
    }
}
