/*
 * Lets the user edit the text of a share before it is sent through a ShareHandler. The constructor
 * lays the dialog out over the full display and opens the keyboard after a delay. setup must run
 * before sending: it fills the editor from ShareInfo, keeps the formatted target-URL text in the
 * share message, and shows how many units are left of a 140-unit budget. The TextWatcher trims
 * typing so that the editor text plus the URL text fit that budget, and pressing send joins them
 * and hands the ShareInfo to the handler.
 */
package com.quaberia.xiuchang.share2;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.share.ShareChannel;
import com.quaberia.xiuchang.share.ShareInfo;
import com.quaberia.xiuchang.share.platform.ShareCallback;
import com.quaberia.xiuchang.share.platform.ShareHandler;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 分享内容的编辑面板
 */
public final class ShareContentDialog extends BaseDialog implements View.OnClickListener {

    private ImageView previewImage;
    private EditText contentEdit;
    private TextView countView;
    private ShareHandler shareHandler;
    private ShareCallback shareCallback;
    private ShareInfo shareContent;

    public ShareContentDialog(Activity activity, ShareHandler handler, ShareCallback callback) {
        super(activity, R.layout.layout_share_content_view);
        WindowManager manager = activity.getWindowManager();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        Display display = manager.getDefaultDisplay();
        // Width and height are copied from the default display, so the dialog covers the whole
        // screen and slides in from the bottom.
        params.width = display.getWidth();
        params.height = display.getHeight();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.Share_Theme_Dialog);

        findViewById(R.id.share_dialog_title_bar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_title);
        ((TextView) findViewById(R.id.share_dialog_title_bar_right_btn)).setText(R.string.send_share_content);
        findViewById(R.id.share_dialog_title_bar_right_btn).setOnClickListener(this);

        previewImage = (ImageView) findViewById(R.id.id_preview_img);
        contentEdit = (EditText) findViewById(R.id.id_share_content_edit);
        countView = (TextView) findViewById(R.id.id_txt_count);

        // The keyboard is toggled once, 500 ms after construction, on the Timer's own thread, and
        // the Timer is then cancelled so that thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, 2);
                timer.cancel();
            }
        }, 500);

        shareHandler = handler;
        shareCallback = callback;
    }

    /**
     * onClick and the watcher both read shareContent, so this must be called before the user types
     * or presses send.
     */
    public final void setup(ShareChannel channel, ShareInfo shareContent) {
        this.shareContent = shareContent;
        // The watcher is detached while the text is replaced, so setText is not trimmed against
        // the previous share's budget.
        contentEdit.removeTextChangedListener(textWatcher);
        String artistName = shareContent.getShareTitle();
        // When the share title is empty, the fixed fallback name is placed in the message template
        // instead.
        contentEdit.setText(new StringBuilder().append(getContext().getResources().getString(R.string.share_message_body_txt, StringUtils.isEmpty(artistName) ? "佚名" : artistName)).toString());
        contentEdit.requestFocus();
        contentEdit.setSelection(0);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(contentEdit, 0);
        contentEdit.addTextChangedListener(textWatcher);

        CharSequence targetUrl = getContext().getResources().getString(R.string.share_url, shareContent.getTargetUrl());
        // The remaining count subtracts both the URL text and the editor text: for example, 40
        // units of URL and 20 of text leave 80.
        countView.setText(String.valueOf((140 - countChars(targetUrl) - countChars(contentEdit.getText()))));
        // From here on the share message holds only the URL text, which the watcher treats as the
        // reserved part of the budget.
        shareContent.setShareMessage(targetUrl.toString());

        ImageLoader.loadImage(previewImage, shareContent.getShareImageUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_room_def);
        findViewById(R.id.id_img_qq_weibo).setSelected(false);
        findViewById(R.id.id_img_sina_weibo).setSelected(false);
        // Only the two weibo channels are highlighted; any other channel leaves both icons
        // unselected.
        switch (channel) {
            case SINA_WEIBO:
                findViewById(R.id.id_img_sina_weibo).setSelected(true);
                break;
            case QQ_WEIBO:
                findViewById(R.id.id_img_qq_weibo).setSelected(true);
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_dialog_title_bar_left_btn:
                dismiss();
                break;

            // The sent message is the editor text followed by the URL text; an empty editor sends
            // the URL text alone.
            case R.id.share_dialog_title_bar_right_btn:
                String inputMessage = contentEdit.getText().toString();
                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isEmpty(inputMessage))
                    builder.append(inputMessage);
                builder.append(shareContent.getShareMessage());
                shareContent.setShareMessage(builder.toString());
                shareHandler.executeShare(shareContent, shareCallback);
                dismiss();
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        private int selectionEnd;
        private int selectionStart;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = contentEdit.getSelectionStart();
            selectionEnd = contentEdit.getSelectionEnd();
            // Detached during the trim so that s.delete does not call afterTextChanged again.
            contentEdit.removeTextChangedListener(textWatcher);
            int selectionCount = countChars(shareContent.getShareMessage());
            int limitCount = 140;
            limitCount -= selectionCount;
            // With 50 units reserved the limit is 90; while the text exceeds that, the character
            // just before the cursor (plus any selected range) is removed and the cursor moves
            // back one.
            while (countChars(s.toString()) > limitCount) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
            }
            contentEdit.setSelection(selectionStart);
            countView.setText(String.valueOf(140 - countChars(s.toString()) - selectionCount));
            contentEdit.addTextChangedListener(textWatcher);
        }
    };

    /**
     * ASCII characters from 1 to 126 count as half a unit and every other character as one, and
     * the total is rounded: "abc" gives 1.5, which rounds to 2, and "ab" plus one CJK character
     * gives 2.
     */
    private static int countChars(CharSequence charSequence) {
        double count = 0;
        for (int i = 0; i < charSequence.length(); i++) {
            char c = charSequence.charAt(i);
            if (c > 0 && c < 127) {
                count += 0.5;
            } else {
                count += 1;
            }
        }
        return (int) Math.round(count);
    }
}
