package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.StarInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.dialog.ConfirmDialog;

/**
 * 设置昵称dialog
 */
public final class NicknameDialog extends ConfirmDialog implements EventListener {


    /**
     * Set when a checked name is sent: the dialog then listens on past its dismiss() until the
     * upload's result has been told.
     */
    private boolean uploading;

    /** The nickname before the sent one; a failed upload puts it back. */
    private String oldNickName;

    /**
     * The dialog listens for both upload results from construction until dismiss() or a show()
     * with no star info, or after a confirm until the upload's result.
     */
    public NicknameDialog(Context context) {
        super(context);
        try {
            EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
            EventBus.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void dismiss() {
        // Every close path passes through here, so the listener is removed when the dialog closes,
        // unless a sent name still waits for its result (onDataChanged removes it then).
        super.dismiss();
        if (!uploading) {
            EventBus.getInstance().unregister(this);
        }
    }

    @Override
    public final void onDataChanged(EventType eventType, Object param) {
        if (eventType.equals(EventType.UPLOAD_USER_INFO_SUCCESS)) {
            ToastUtils.showToastRes(R.string.modify_nick_name_success, 0);
        } else if (eventType.equals(EventType.UPLOAD_USER_INFO_FAIL)) {
            ToastUtils.showToastRes(R.string.modify_nick_name_fail, 0);
            if (oldNickName != null) {
                UserSession.getUserInfo().getData().setNickName(oldNickName);
            }
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public final void show() {
        final Context c = getContext();
        final StarInfoResult result = RoomState.getStarInfo();
        if (result != null) {
            setConfirmText(R.string.setting_nickname_confirm);
            // The confirm button no longer closes the dialog on its own. It closes only after the
            // nickname passes checkNickName, so invalid input keeps it open.
            disableAutoDismiss();

            View view = View.inflate(c, R.layout.layout_setting_nickname, null);

            String origin = c.getString(R.string.origin_nickname, UserSession.getUserInfo().getData().getNickName());
            ((TextView) view.findViewById(R.id.id_origin_nickname)).setText(origin);

            // The field starts with the room's formatted nickname, not the user's current nickname
            // shown above it.
            String anchorNickName = result.getData().getRoom().getNickFormat();
            final EditText nicknameInput = (EditText) view.findViewById(R.id.id_new_nickname_edittext);
            nicknameInput.setText(anchorNickName);

            setContent(view);

            setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtil.hideKeyboard(nicknameInput);
                    String newNickName = nicknameInput.getText().toString();
                    if (AccountUtils.validateNickName(newNickName, true)) {
                        // The local user info is changed before the upload starts. The outcome is
                        // reported through the success or fail event, and a failure restores the
                        // old name.
                        oldNickName = UserSession.getUserInfo().getData().getNickName();
                        UserSession.getUserInfo().getData().setNickName(newNickName);
                        uploading = true;
                        UserSession2.uploadUserInfo(UserSession.getUserInfo(), 0);
                        dismiss();
                    }
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // This also hides the keyboard when the dialog is closed by back or an outside
                    // tap, not only by confirm.
                    KeyboardUtil.hideKeyboard(nicknameInput);
                }
            });

            super.show();
        } else {
            // With no star info loaded yet, a toast is shown instead and the dialog is never
            // displayed.
            ToastUtils.showToastText(c.getString(R.string.requesting_star_info), 0);
            EventBus.getInstance().unregister(this);
        }
    }
}
