/*
 * Upgrade confirmation dialog that closes when touched outside. Cancel only dismisses. Sure
 * dismisses and then passes the constructor's data object back through OnUpgradeListener, so the
 * caller gets its context object back with the event. The coin text and the sure label can be
 * replaced; null or empty values are ignored.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.util.StringUtils;

public final class UpgradeVipDialog extends BaseDialog{

    /**
     * May be null; sure then only dismisses.
     */
    private OnUpgradeListener listener;
    public interface OnUpgradeListener{
        void onUpgrade(Object obj);
    }

    /**
     * data is captured by the sure handler and passed back unchanged. Null is allowed.
     */
    public UpgradeVipDialog(Context context, final Object data, OnUpgradeListener listener) {
        super(context, R.layout.layout_upgrade_vip_dialog);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(UpgradeVipDialog.this.listener != null){
                    UpgradeVipDialog.this.listener.onUpgrade(data);
                }
            }
        });
    }

    /**
     * A null text keeps the current coin text; an empty one clears it.
     */
    public final void setCoinText(CharSequence text){
        if(text != null) {
            ((TextView) findViewById(R.id.id_pay_coin)).setText(text);
        }
    }

    /**
     * A null or empty label keeps the layout's own label.
     */
    public final void setSureButtonText(String btnText){
        if(!StringUtils.isEmpty(btnText)) {
            ((Button) findViewById(R.id.id_sure)).setText(btnText);
        }
    }
}
