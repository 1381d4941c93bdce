/*
 * Popup menu for the live-room title bar with four entries: star zone, share, desktop shortcut and
 * report. The constructor fills the list of the ListPopupSelector base with parallel arrays of
 * icons, title strings and LiveMenuItem values, and registers this object as its selection
 * listener. onValueSelected then switches on the chosen LiveMenuItem, and every entry reads the
 * current room and star from RoomState. Sharing keeps the ShareDialog it opens in a field, so
 * activity results and intents forwarded from the title bar reach it.
 */
package com.quaberia.xiuchang.widget.live.title;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.AccuseActivity;
import com.quaberia.xiuchang.activity.LiveActivity;
import com.quaberia.xiuchang.activity.StarZoneActivity;
import com.quaberia.xiuchang.share.ShareInfo;
import com.quaberia.xiuchang.share2.ShareDialog;
import com.quaberia.xiuchang.widget.live.menu.LiveMenuItem;
import com.umeng.a.c;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.config.stat.StatLabel;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.ShortcutHelper;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.label.Labels;
import com.lorrovio.lib.widget.selector.ListPopupSelector;
import com.lorrovio.lib.widget.selector.OnValueSelectedListener;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.hash.HashUtils;

import java.io.File;

public final class LiveTopMenu extends ListPopupSelector<LiveMenuItem> implements OnValueSelectedListener {

    /**
     * These arrays are handed to the list as parallel arrays, together with the
     * live_top_menu_item_titles string array. Keep the order of all three the same so that each
     * row's icon, title and item match.
     */
    private final static int[] menuIconIds = {
            R.drawable.xml_star_zone,
            R.drawable.xml_share,
            R.drawable.img_shorcut_desktop,
            R.drawable.icon_accuse
    };

    private final static LiveMenuItem[] menuItems = {
            LiveMenuItem.STAR_ZONE,
            LiveMenuItem.SHARE_LIVE,
            LiveMenuItem.SHORTCUT,
            LiveMenuItem.ACCUSE_STAR
    };

    /**
     * Set each time a share dialog is shown and kept after the dialog closes. It stays null until
     * the first share, and while it is null the forwarded results and intents are ignored.
     */
    private ShareDialog shareDialog;

    /**
     * The constructor's context. It is cast to Activity when a ShareDialog is created, so sharing
     * needs an Activity here. The shortcut code also uses this field.
     */
    Context context;
    public LiveTopMenu(Context context) {
        super(context);
        this.context = context;
        String[] labels = getContentView().getResources().getStringArray(R.array.live_top_menu_item_titles);
        int[] iconIds = menuIconIds;
        LiveMenuItem[] menuItems = LiveTopMenu.menuItems;
        getList().setImageIds(iconIds);
        getList().setTexts(labels);
        getList().setObjects(menuItems);
        getList().setSeparatorRes(R.drawable.live_top_menu_item_divider_bg);
        getList().setSeparatorHeight(1);
        getList().setBackgroundRes(R.drawable.live_top_menu_item_bg);
        getList().setItemBackgroundRes(R.drawable.xml_live_top_pop_window_item_bg);
        getList().setTextColor2(context.getResources().getColor(R.color.left_menu_text_pressed_color));
        getList().setListener(this);
    }

    /**
     * This replaces any earlier dialog in the field, so later results and intents go only to the
     * newest dialog.
     */
    private void showShareDialog(final ShareInfo shareInfo) {
        shareDialog = new ShareDialog((Activity)context, shareInfo);
        shareDialog.show();
    }

    public final void handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if(shareDialog != null){
            shareDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }    
    
    public final void handleIntent(Intent intent) {
        if(shareDialog != null){
            shareDialog.handleIntent(intent);
        }
    }

    public final void showMenu(View anchor) {
        showAt(anchor, DisplayUtils.dpToPx(136));
    }

    @Override
    public final void onValueSelected(Dialog dialog, PopupWindow popupWindow, int positionInListView, String text, String value, long groupId, Object itemEnum) {
        LiveMenuItem item = (LiveMenuItem) itemEnum;
        // This local context comes from the content view and hides the field. Starting activities,
        // the message dialog and the c.b calls use it, while showShareDialog and shortcut creation
        // use the field.
        Context context = getContentView().getContext();
        switch (item) {
            case STAR_ZONE: {
                // StarZoneActivity receives the room and star details from RoomState, plus two
                // flags set to true that mark a star-zone view opened from the live room.
                Intent intent2 = new Intent(context, StarZoneActivity.class);
                intent2.putExtra("is_live", RoomState.isLive());                
                intent2.putExtra("room_id", RoomState.getRoomId());
                intent2.putExtra("star_nick_name", RoomState.getStarNickName());
                intent2.putExtra("star_level", RoomState.getStarLevel());
                intent2.putExtra("star_id", RoomState.getStarId());
                intent2.putExtra("is_view_star_zone", true);
                intent2.putExtra("is_from_live_room", true);
                context.startActivity(intent2);  
                c.b(context, "key_liveroom_top_popmenu_item_click", StatLabel.STAR_ZONE.getLabel());

                break;
            }
            case SHARE_LIVE: {
                // Logged-out users get a message dialog and no share.
                if (AccountUtils.isLoggedIn()) {
                    final ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setShareImageUrl(RoomState.getRoomPicUrl());
                    shareInfo.setThumbnailUrl(RoomState.getRoomPicUrl());
                    shareInfo.setShareTimestamp(RoomState.getRoomId());
                    shareInfo.setShareTitle(RoomState.getStarNickName());
                    
                    String key = (String) null;
                    String url = RoomState.getRoomPicUrl();
                    
                    // Builds the expected cache file path: the SDK cache directory, a separator,
                    // and a file name. The file name is key when key is non-empty, otherwise the
                    // md5 hash of the room picture URL.
                    String localPath = new StringBuilder(CacheManager.getSdkCache().getCachePath()).append(File.separator).append(StringUtils.isEmpty(key) ? HashUtils.md5(url) : key).toString();
                    File file = new File(localPath);
                    // The local path is stored even when the file does not exist yet. In that case
                    // the dialog opens only once the load callback runs.
                    shareInfo.setLocalImagePath(localPath);
                    
                    // the cover image must be cached locally before the share dialog opens
                    if (!file.exists()) {
                        String imgUrl = RoomState.getRoomPicUrl();
                        // The callback ignores the loaded bitmap and only opens the share dialog.
                        // If the load never calls back, no dialog is shown.
                        ImageCallbackHolder.ImageLoadListener cb = new ImageCallbackHolder.ImageLoadListener() {
                            @Override
                            public final void onImageLoaded(String imageUrl, Bitmap bitmap) {
                                showShareDialog(shareInfo);                                
                            }
                        };
                        
                        CacheManager.getSdkCache().loadBitmap(imgUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, cb);
                    } else {
                        showShareDialog(shareInfo);
                    }
                    // This is recorded as soon as either branch has started, before any
                    // asynchronous load has finished.
                    c.b(context, "key_liveroom_top_popmenu_item_click", StatLabel.SHARE_LIVE.getLabel());

                } else {
                    AppHelper.showMessageDialog(context, Labels.getConfirm(), Labels.getTitle(), Labels.getSend());
                }
                break;
            }
            case SHORTCUT: {
                // First tries to get the room picture from the cache at shortcut icon size. A null
                // result falls back to an asynchronous load at the same size.
                Bitmap bitmap = CacheManager.getSdkCache().getBitmap(RoomState.getRoomPicUrl(), null, ApiConfig.getShortcutIconWidth(), ApiConfig.getShortcutIconHeight());
                
                if (null == bitmap) {
                    ImageCallbackHolder.ImageLoadListener cb = new ImageCallbackHolder.ImageLoadListener() {
                        @Override
                        public final void onImageLoaded(String imageUrl, Bitmap loadedImage) {
                            // Uses the field context, not the local one, to create a shortcut that
                            // launches LiveActivity. A toast reports success or failure.
                            boolean success = ShortcutHelper.createLiveShortcut(LiveTopMenu.this.context, loadedImage, LiveActivity.class);
                            ToastUtils.showToastRes(success ? R.string.add_short_success : R.string.add_shortcut_fail, Toast.LENGTH_SHORT);
                        }
                    };                    
                    
                    CacheManager.getSdkCache().loadBitmap(RoomState.getRoomPicUrl(), ApiConfig.getShortcutIconWidth(), ApiConfig.getShortcutIconHeight(), cb);
                } else {
                    boolean success = ShortcutHelper.createLiveShortcut(this.context, bitmap, LiveActivity.class);
                    ToastUtils.showToastRes(success ? R.string.add_short_success : R.string.add_shortcut_fail, Toast.LENGTH_SHORT);
                }
                // This runs at once, even when the shortcut will only be created later in the
                // callback.
                c.b(context, "key_liveroom_top_popmenu_item_click", StatLabel.ADD_SHORTCUT.getLabel());

                break;
            }
            case ACCUSE_STAR: {
                // Reporting needs a login. Logged-out users get only a please_login toast and no
                // report screen.
                if (AccountUtils.isLoggedIn()) {
                    Intent intent = new Intent(context, AccuseActivity.class);
                    intent.putExtra("star_id", RoomState.getStarId());
                    intent.putExtra("star_nick_name", RoomState.getStarNickName());
                    context.startActivity(intent);
                } else {
                    ToastUtils.showToastRes(R.string.please_login, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
