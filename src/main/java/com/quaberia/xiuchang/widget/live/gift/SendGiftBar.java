/*
 * Lets the user pick who receives a gift and how many to send, and toggles the send-gift marquee
 * setting. Target and count popups are created in the constructor with this bar as their listener,
 * and their choices return through onTargetSelected and onCountSelected. The target TextView's tag
 * holds the chosen Message.To while its text shows the nickname. Child views are found in
 * onFinishInflate, which also sets the initial target and wires the marquee checkbox to the stored
 * preference.
 */
package com.quaberia.xiuchang.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.PreferenceHolder;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.GiftCountPopup;
import com.lorrovio.lib.widget.GiftTargetPopup;

import java.util.List;

public class SendGiftBar extends LinearLayout implements View.OnClickListener, GiftCountPopup.OnCountSelectedListener, GiftTargetPopup.OnTargetSelectedListener {
    /**
     * This value is passed unchanged to each popup's show call, and its meaning is set by the
     * caller.
     */
    private int popupMode = 0;

    private TextView targetText;
    private CheckBox marqueeCheckBox;

    private GiftTargetPopup targetPopup;

    private GiftCountPopup countPopup;

    public SendGiftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The popups are built before inflation completes, so they do not depend on child views.
        targetPopup = new GiftTargetPopup(context, this);
        countPopup = new GiftCountPopup(context, this);
    }
    
    public final void dismissPopups() {
        if(targetPopup != null && targetPopup.isShowing()) {
            targetPopup.dismiss();
        }

        if(countPopup != null && countPopup.isShowing()) {
            countPopup.dismiss();
        }
    }
    
    public final void setPopupMode(int mode) {
        popupMode = mode;
    }

    /**
     * The popup is reset before the new target is shown. Both the tag and the text are updated so
     * that readers of the tag see the same target as the label.
     */
    public final void setTarget(Message.To to) {
        targetPopup.reset();
        targetText.setTag(to);
        targetText.setText(to.getNickName());
    }

    @Override
    public final void onCountSelected(int count) {
        ((EditText) findViewById(R.id.count_edit)).setText(count + "");
    }

    @Override
    public final void onTargetSelected(Message.To to) {
        // The selected target is kept in the tag, so any code that needs the recipient reads it
        // from targetText's tag rather than its text.
        targetText.setText(to.getNickName());
        targetText.setTag(to);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.target_text:
            // Each popup is anchored to the tapped view and given that view's width.
            targetPopup.show(v, v.getWidth(), popupMode);
            break;
        case R.id.count_edit_layout:
            countPopup.show(v, v.getWidth(), popupMode);
            break;
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        targetText = (TextView) findViewById(R.id.target_text);
        findViewById(R.id.target_text).setOnClickListener(this);
        findViewById(R.id.count_edit_layout).setOnClickListener(this);
        // The initial target is the first entry from RoomState.getGiftList. With an empty list,
        // the tag is null and the text falls back to the star string.
        List<Message.To> giftList = RoomState.getGiftList();
        targetText.setTag(giftList.size() > 0 ? giftList.get(0) : null);
        targetText.setText(giftList.size() > 0 ? giftList.get(0).getNickName() : getContext().getString(R.string.star));
        marqueeCheckBox = (CheckBox) findViewById(R.id.send_gift_marquee_checkbox);
        marqueeCheckBox.setChecked(ApiConfig.isSendGiftMarquee());
        marqueeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The change is written to preferences and to ApiConfig so the stored value and
                // the in-memory value stay in step. apply writes asynchronously.
                PreferenceHolder.getPrefs().edit().putBoolean("send_gift_marquee", isChecked).apply();
                ApiConfig.setSendGiftMarquee(isChecked);
            }
        });
    }
}
