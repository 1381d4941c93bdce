package com.lorrovio.lib.widget;

import android.content.Context;
import android.view.View;

import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift-target picker of the gift dialog. It lists the room's gift targets
 * (RoomState.getGiftList()) as they were when it was made or last reset.
 */
public class GiftTargetPopup extends PickerPopup {
    private final List<Message.To> mTargets = new ArrayList<Message.To>();
    private final OnTargetSelectedListener mListener;

    public GiftTargetPopup(Context context, OnTargetSelectedListener listener) {
        super(context);
        mListener = listener;
        reset();
    }

    /**
     * Takes the room's gift targets again, for instance after a new target was added to them.
     */
    public void reset() {
        mTargets.clear();
        mTargets.addAll(RoomState.getGiftList());
        refreshRows();
    }

    /**
     * Opens the list over the anchor, width pixels wide and at most maxHeight pixels high (0 or
     * less: half the screen).
     */
    public void show(View anchor, int width, int maxHeight) {
        showAbove(anchor, width, maxHeight);
    }

    @Override
    protected int getRowCount() {
        return mTargets.size();
    }

    @Override
    protected String getRowText(int position) {
        String nickName = mTargets.get(position).getNickName();
        return nickName != null ? nickName : "";
    }

    @Override
    protected void onRowPicked(int position) {
        if (mListener != null) {
            mListener.onTargetSelected(mTargets.get(position));
        }
    }

    public interface OnTargetSelectedListener {
        void onTargetSelected(Message.To to);
    }
}
