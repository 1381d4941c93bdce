/*
 * Fills a PickerPopup with chat targets: first an empty Message.To, shown with the all_person
 * string because it has no nickname, then the room's broadcast list as read at construction.
 * Picking a row passes that target to the TargetListener. Each dismissal, including the one after
 * a pick, reaches the DismissListener.
 */
package com.lorrovio.lib.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lorrovio.lib.R;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat-target picker of the live room's bottom bar: "everyone" (a target without a
 * nickname), then the room's chat targets (RoomState.getBroadcastList()).
 */
public class TargetPopup extends PickerPopup {
    private final Context mContext;
    /**
     * Filled once in the constructor; later changes to the room's list are not read again.
     */
    private final List<Message.To> mTargets = new ArrayList<Message.To>();
    private final TargetListener mTargetListener;

    public TargetPopup(Context context, TargetListener targetListener, final DismissListener dismissListener) {
        super(context);
        mContext = context;
        mTargetListener = targetListener;
        mTargets.add(new Message.To());
        mTargets.addAll(RoomState.getBroadcastList());
        // Called only after both adds, since the list stays unfilled until the first refreshRows.
        refreshRows();
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * Opens the list over the anchor, as wide as the anchor.
     */
    public void showAtAnchor(View anchor) {
        // A maxHeight of 0 makes showAbove use half the screen height.
        showAbove(anchor, anchor.getWidth(), 0);
    }

    @Override
    protected int getRowCount() {
        return mTargets.size();
    }

    @Override
    protected String getRowText(int position) {
        String nickName = mTargets.get(position).getNickName();
        // A null nickname marks the everyone row at position 0.
        return nickName != null ? nickName : mContext.getString(R.string.all_person);
    }

    @Override
    protected void onRowPicked(int position) {
        // By now PickerPopup has already dismissed the popup.
        if (mTargetListener != null) {
            mTargetListener.onTargetSelected(mTargets.get(position));
        }
    }

    public interface TargetListener {
        void onTargetSelected(Message.To to);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
