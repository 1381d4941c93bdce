/*
 * Runs a small dialog for bidding on a sofa seat. The constructor shows the starting price and
 * sends all three buttons to one click listener. That listener raises the price in fixed steps and
 * hands the sofa id and the final price to the required callback on confirm. It closes the dialog
 * on either confirm or cancel.
 */
package com.quaberia.xiuchang.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;

public final class GrabSofaDialog extends BaseDialog {

    private int sofaId;
    private long basePrice = 0L;

    private OnGrabSofaListener listener;

    public GrabSofaDialog(Context context, int sofaId, long basePrice, OnGrabSofaListener listener) {
        super(context, R.layout.layout_grab_sofa_dialog);

        // The listener must be non-null because the confirm branch calls it without any check.
        if (listener == null)
            throw new IllegalArgumentException("OnGrabSofaRequestListener must not be null!");

        // The starting price is kept in a field because the add button raises it in place.
        this.basePrice = basePrice;
        this.sofaId = sofaId;
        this.listener = listener;

        ((TextView) findViewById(R.id.id_grab_sofa_coin_count)).setText(context.getString(R.string.sofa_base_price, basePrice));

        findViewById(R.id.id_grab_sofa_add_btn).setOnClickListener(clickListener);
        findViewById(R.id.id_grab_confirm_btn).setOnClickListener(clickListener);
        findViewById(R.id.id_grab_cancel_btn).setOnClickListener(clickListener);

        setCanceledOnTouchOutside(true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_grab_sofa_add_btn:
                    // Each press adds 100 and redraws the label, so a base of 300 becomes 400,
                    // then 500. The price can only go up in this dialog.
                    basePrice += 100;
                    ((TextView) findViewById(R.id.id_grab_sofa_coin_count)).setText(getContext().getString(R.string.sofa_base_price, basePrice));
                    break;
                case R.id.id_grab_confirm_btn:
                    // The price passed on is the raised value, not the one the dialog opened with.
                    listener.grabSofa(sofaId, basePrice);
                    // 确认后同样关闭对话框
                case R.id.id_grab_cancel_btn:
                    dismiss();
                    break;
            }
        }
    };

    public interface OnGrabSofaListener {
        void grabSofa(int sofaId, long basePrice);
    }
}
