/*
 * Shows one drawable in a dialog that closes when the image is tapped, when the user taps outside
 * it, or five seconds after show().
 */
package com.quaberia.xiuchang.widget.game.Jigsaw;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.widget.dialog.BaseDialog;

public final class TimedImageDialog extends BaseDialog {
    public TimedImageDialog(Context context, int drawable) {
        super(context, R.layout.layout_image);
        ((ImageView) findViewById(R.id.id_image)).setImageResource(drawable);
        findViewById(R.id.id_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Each call to show() posts its own five-second dismiss on a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 5000);
    }
}
