/*
 * Two static helpers for live-room screens: one opens the gift dialog if none is open, and one
 * clears the images in a list's attached rows.
 */
package com.quaberia.xiuchang;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaberia.xiuchang.widget.live.gift.GiftDialog;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.model.Message;

public final class LiveViewHelper {

	public static void showGiftDialog(Context aty, Message.To to){
		// While a gift dialog is open, a second call does nothing, and that includes skipping the
		// reload.
		if (!GiftDialog.hasOpenDialog()) {
			GiftDialog giftDialog = new GiftDialog(aty);
			// With a null target, the dialog is shown without setGiftTarget being called.
			if (to != null) {
				giftDialog.setGiftTarget(to);
			}
			giftDialog.show();
			SyncHelper.reloadAll();
		}
	}
	
	public static void clearListImages(ListView listView){
		View child;
		ImageView cacheImage;
		// getChildCount counts only the row views currently attached, not every item in the
		// adapter, so rows that are not attached are left alone.
		int size = listView.getChildCount();
		for (int i = 0; i < size; i++) {
			// Each row may hold a left cell and a right cell. Each cell that exists has the
			// drawable of its id_image view set to null.
			child = listView.getChildAt(i).findViewById(R.id.id_image_left);
			if (child != null) {
				cacheImage = (ImageView) child.findViewById(R.id.id_image);
				cacheImage.setImageDrawable(null);
			}
			child = listView.getChildAt(i).findViewById(R.id.id_image_right);
			if (child != null) {
				cacheImage = (ImageView) child.findViewById(R.id.id_image);
				cacheImage.setImageDrawable(null);
			}
		}
	}

}
