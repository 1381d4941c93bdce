package com.lorrovio.lib.widget;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.R;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;

/**
 * Asks whether to stop following a star; confirming sends the unfollow request.
 */
public final class UnfollowDialog extends ConfirmDialog {

    private UnfollowDialog(final Context context, String starNickName, final long starId) {
        super(context);
        setDetailText(context.getString(R.string.unfollow_dialog_message, starNickName));
        setConfirmText(R.string.unfollow_dialog_confirm);
        setCancelText(R.string.unfollow_dialog_cancel);
        setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSession2.cancelFollow(starId, context);
            }
        });
    }

    /**
     * Shows the confirmation for the star with this nickname and id.
     */
    public static void show(Context context, String starNickName, long starId) {
        new UnfollowDialog(context, starNickName, starId).show();
    }
}
