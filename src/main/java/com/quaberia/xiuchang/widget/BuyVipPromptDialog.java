/*
 * Prompt dialog for buying VIP that closes when touched outside. Its sure button dismisses the
 * dialog and then calls OnSureListener if one was given. Callers can replace the prompt text and
 * the button label, and can force the button visible.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.util.StringUtils;

public final class BuyVipPromptDialog extends BaseDialog {

    /**
     * May be null, in which case the sure button only dismisses.
     */
    private OnSureListener onSureListener;

    public interface OnSureListener{
        void onSureClicked();
    }

    public BuyVipPromptDialog(Context context, OnSureListener onSureListener) {
        super(context, R.layout.layout_buy_vip_prompt_dialog);
        this.onSureListener = onSureListener;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.id_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(BuyVipPromptDialog.this.onSureListener != null){
                    BuyVipPromptDialog.this.onSureListener.onSureClicked();
                }
            }
        });
    }

    /**
     * Only changes visibility; the click listener is attached in the constructor either way.
     */
    public final void showSureButton(){
        findViewById(R.id.id_sure_btn).setVisibility(View.VISIBLE);
    }

    /**
     * A null text leaves the current prompt as it is, while an empty CharSequence clears it.
     */
    public final void setPromptText(CharSequence text){
        if(text != null){
            ((TextView)findViewById(R.id.id_buying_prompt)).setText(text);
        }
    }

    /**
     * A null or empty label, as judged by StringUtils.isEmpty, keeps the label already in the
     * layout.
     */
    public final void setSureButtonText(String btnText){
        if(!StringUtils.isEmpty(btnText)) {
            ((Button) findViewById(R.id.id_sure_btn)).setText(btnText);
        }
    }
}
