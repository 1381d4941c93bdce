/*
 * Runs the live room's bottom bar: a chat input with a speak-to target row and a secret toggle, an
 * expression panel, gift and menu buttons, and a send button. onFinishInflate finds the views,
 * wires the listeners and subscribes to EventBus events, so it must run before any other method
 * touches inputBox or expressionPanel. The chosen target and mute flag live in RoomState.
 * updateTarget writes them and the input hint, and refreshTarget reads them back. updateSendButton
 * swaps the gift toolbar and the send button whenever keyboard, panel or text state changes.
 */
package com.quaberia.xiuchang.widget.live.bottom;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.LiveViewHelper;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.live.LiveMenuPopup;
import com.lorrovio.lib.constant.stat.MenuClickLabel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.ChatTargetUtils;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.MessageSender;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.ChatUserInfo;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.TargetPopup;
import com.lorrovio.lib.widget.anim.AnimationHelper;
import com.lorrovio.lib.widget.expression.ExpressionPanel;
import com.lorrovio.lib.widget.label.Labels;

public class LiveBottomArea extends LinearLayout implements View.OnClickListener,
        EventListener, TargetPopup.TargetListener, TargetPopup.DismissListener {

    /**
     * Chat input. Its hint shows the current target, and its text is what sendInput sends.
     */
    private EditText inputBox;
    /**
     * Mirrors the checked state of the secret toggle and is passed to updateTarget as the mute
     * flag; it is reset to false whenever the everyone target is applied.
     */
    private boolean secretMode;
    /**
     * Bound to inputBox in onFinishInflate, so picked expressions go into the chat text. Its
     * visibility is the state read by isExpressionPanelVisible.
     */
    private ExpressionPanel expressionPanel;

    public LiveBottomArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids with no case fall to default and do nothing.
        switch (view.getId()) {
            // 对话框 表情
            case R.id.id_expression:
                if (AccountUtils.isLoggedIn()) {
                    // An empty target label means no target was ever applied, so the everyone
                    // target (null nickname) is selected first to set the hint and RoomState
                    // before the panel opens.
                    if (((TextView) findViewById(R.id.id_target_name))
                            .getText().equals("")) {
                        Message.To to = new Message.To();
                        to.setNickName(null);
                        onTargetSelected(to);
                    }
                    toggleExpressionPanel();
                } else {
                    // Logged-out users get a dialog instead of the panel.
                    String title = Labels.getConfirm();
                    String msg = Labels.getCancel();
                    String textOk = Labels.getChatLoginButton();
                    AppHelper.showMessageDialog(getContext(), title, msg, textOk);
                }

                break;
            // 打开送礼框
            case R.id.id_gift_button:
                LiveViewHelper.showGiftDialog(getContext(), null);
                com.umeng.a.c.b(getContext(), "key_liveroom_bottom_popmenu_item_click",
                        MenuClickLabel.GIFT_PANEL.getLabel());
                break;
            // 打开直播间菜单
            case R.id.id_menu:
                // A new popup is built on each tap and anchored to the menu button.
                LiveMenuPopup popup = new LiveMenuPopup(getContext());
                popup.showAtAnchor(view);
                break;
            case R.id.id_send_message_button:
                sendInput();
                break;
            // 传递给TargetPopup的监听
            case R.id.layout_target:
                // While the target popup is open the arrow points down and targetMenuOpen stays
                // true, which keeps INPUT_METHOD_CLOSED from collapsing the target row under it.
                if (AccountUtils.isLoggedIn()) {
                    ((ImageView) findViewById(R.id.id_icon_arrow))
                            .setImageResource(R.drawable.icon_arrow_down);
                    TargetPopup openTargetMenu = new TargetPopup(getContext(),
                            this, this);
                    openTargetMenu.showAtAnchor(view);
                    targetMenuOpen = true;
                    SyncHelper.reloadAll();
                } else {
                    String msg = Labels.getConfirm();
                    String textOk = Labels.getCancel();
                    String textCancel = Labels.getTargetLoginButton();
                    AppHelper
                            .showMessageDialog(getContext(), msg, textOk,
                                    textCancel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发言目标弹出菜单关闭时的回调
     */
    @Override
    public final void onDismiss() {
        // Clears the open flag so a later keyboard close may hide the target row again, and turns
        // the arrow back up.
        targetMenuOpen = false;
        ImageView iconArrow = (ImageView) findViewById(R.id.id_icon_arrow);
        iconArrow.setImageResource(R.drawable.icon_arrow_up);
    }

    /**
     * 发言目标弹出菜单的item点击事件回调
     */
    @Override
    public final void onTargetSelected(Message.To to) {
        // Keeps the current secretMode, except that a null-nickname target forces it off inside
        // updateTarget, then returns focus to the input so the user can type at once.
        updateTarget(to, secretMode);
        targetMenuOpen = false;
        inputBox.requestFocus();
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        // Both chat events carry a ChatUserInfo; a private one also switches the secret toggle on
        // before the target is applied.
        if (EventType.PUBLIC_MESSAGE.equals(type)
                || EventType.PRIVATE_MESSAGE.equals(type)) {
            ChatUserInfo to = (ChatUserInfo) data;
            boolean priv = EventType.PRIVATE_MESSAGE.equals(type);
            secretMode = priv;
            ((CheckedTextView) findViewById(R.id.id_secret_speak))
                    .setChecked(priv);
            // Converts the chat user into a Message.To using the room's broadcast list, and the
            // result becomes the new speak target.
            Message.To localTo = ChatTargetUtils.getChatTarget(to,
                    RoomState.getBroadcastList());
            updateTarget(localTo, priv);
        } else if (EventType.INPUT_METHOD_CLOSED.equals(type)) {
            updateSendButton();
            // The target row is collapsed only when nothing else still needs it: neither the
            // expression panel nor the target popup is showing.
            if (!isExpressionPanelVisible() && !targetMenuOpen) {
                findViewById(R.id.layout_target_and_secret).setVisibility(GONE);
                findViewById(R.id.id_secret_divider).setVisibility(GONE);
            }
        } else if (EventType.INPUT_METHOD_OPENED.equals(type)) {
            // When the keyboard opens, the panel is hidden at once without the slide animation, so
            // the two never show together.
            if (isExpressionPanelVisible()) {
                if (isExpressionPanelVisible()) {
                    expressionPanel.setVisibility(GONE);
                    updateSendButton();
                }
            }
            updateSendButton();
        } else if (EventType.CLOSE_LIVE_MENU.equals(type)) {
            hideExpressionPanelIfShown();
        } else if (EventType.CHAT_PAGE_CHANGE.equals(type)) {
            // data is an int page position. Pages 0–2 show the chat tool, page 3 shows the fans
            // rank, and any other page leaves both hidden. For example, position 3 hides the chat
            // tool and shows the fans rank.
            findViewById(R.id.chat_window_tool).setVisibility(GONE);
            findViewById(R.id.live_fans_rank).setVisibility(GONE);
            int position = (int) data;
            if (position < 3) {
                findViewById(R.id.chat_window_tool).setVisibility(VISIBLE);
            } else if (position == 3) {
                findViewById(R.id.live_fans_rank).setVisibility(VISIBLE);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.id_expression).setOnClickListener(this);
        findViewById(R.id.id_gift_button).setOnClickListener(this);
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_send_message_button).setOnClickListener(this);
        findViewById(R.id.layout_target).setOnClickListener(this);
        findViewById(R.id.id_secret_speak).setOnClickListener(this);
        final CheckedTextView secretSpeakView = (CheckedTextView) findViewById(R.id.id_secret_speak);
        // The toggle starts from the room's stored mute flag, so a reinflated bar keeps the last
        // secret setting.
        secretMode = RoomState.isMuted();
        secretSpeakView.setChecked(secretMode);
        secretSpeakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Logged-out taps do nothing. If turning secret on fails the coin check, the
                // toggle is reverted and RoomState is unmuted; otherwise the new state is stored.
                // Either way the hint is rebuilt through refreshTarget.
                if (AccountUtils.isLoggedIn()) {
                    secretSpeakView.toggle();
                    if (secretSpeakView.isChecked()
                            && !ChatTargetUtils.hasEnoughCoins(true, getContext())) {
                        secretSpeakView.setChecked(false);
                        RoomState.setMuted(false);
                        refreshTarget();
                    } else {
                        secretMode = secretSpeakView.isChecked();
                        RoomState.setMuted(secretMode);
                        refreshTarget();
                    }
                    SyncHelper.reloadAll();
                }
            }
        });

        inputBox = (EditText) findViewById(R.id.input_box);

        // A null target only sets the default hint: the logged-in or logged-out text. RoomState is
        // left untouched.
        updateTarget(null, false);

        inputBox.setOnKeyListener(new KeyboardUtil.EnterKeyListener() {

            @Override
            public final void onEnterPressed(View view) {
                sendInput();
            }
        });

        // A logged-in touch restores text input, applies the everyone target if none is set, and
        // shows the target row. Returning false lets the EditText handle the touch as usual.
        inputBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View view,
                                         MotionEvent event) {
                if (AccountUtils.isLoggedIn()) {
                    inputBox.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (((TextView) findViewById(R.id.id_target_name)).getText()
                            .equals("")) {
                        Message.To to = new Message.To();
                        to.setNickName(null);
                        onTargetSelected(to);
                    }
                    findViewById(R.id.layout_target_and_secret).setVisibility(
                            View.VISIBLE);
                    findViewById(R.id.id_secret_divider).setVisibility(
                            View.VISIBLE);
                } else {
                    // Logged-out touches are throttled to one login dialog per 300 ms. TYPE_NULL
                    // keeps the keyboard from opening, and returning true consumes the touch.
                    // Because lastTouchTime starts at 0, the first touch always shows the dialog.
                    if (System.currentTimeMillis() - lastTouchTime > 300) {
                        inputBox.setInputType(InputType.TYPE_NULL);
                        String msg = Labels.getConfirm();
                        String textOk = Labels.getCancel();
                        String textCancel = Labels.getChatLoginButton();
                        AppHelper
                                .showMessageDialog(getContext(), msg, textOk,
                                        textCancel);
                        lastTouchTime = System.currentTimeMillis();
                        return true;
                    }
                }

                return false;
            }
        });

        inputBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The limit is 30 for guests and the account's own maximum once logged in.
                int maxLength = 30;
                if (AccountUtils.isLoggedIn()) {
                    maxLength = UserSession.getUserInfo().getData()
                            .getMaxMessageLength();
                }
                // Over the limit, beginPos is how many characters to drop from the end. For
                // example, with a limit of 30, typing 2 characters after 30 gives start 30, count
                // 2, length 32, so beginPos 2 and endPos 30, and the text is cut back to its first
                // 30 characters. setText fires this watcher again, but the new length is within
                // the limit, so it only refreshes the send button.
                if (s.length() > maxLength) {
                    int beginPos = 0;
                    if (start == 0 && count > before) {
                        beginPos = count - before;
                    }

                    if (start > 0) {
                        beginPos = count;
                    }

                    if (beginPos > 0 && s.length() > beginPos) {
                        MessageSender.showSendLimitTip(getContext(), maxLength);
                        int endPos = s.length() - beginPos;
                        inputBox.setText(s.subSequence(0, endPos));
                        inputBox.setSelection(endPos);
                    }
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The panel is bound to the input box so picked expressions are written into it.
        expressionPanel = (ExpressionPanel) findViewById(R.id.id_expression_layout);
        expressionPanel.bindEditText(inputBox);

        // The bar listens for chat-target picks, menu close, keyboard open and close, and chat
        // page changes. All of them are handled in onDataChanged.
        EventBus.getInstance().register(EventType.PUBLIC_MESSAGE, this,
                EventHelper.getDefault());
        EventBus.getInstance().register(EventType.PRIVATE_MESSAGE, this,
                EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CLOSE_LIVE_MENU, this,
                EventHelper.getDefault());
        EventBus.getInstance().register(EventType.INPUT_METHOD_OPENED, this,
                EventHelper.getDefault());
        EventBus.getInstance().register(EventType.INPUT_METHOD_CLOSED, this,
                EventHelper.getDefault());
        EventBus.getInstance().register(EventType.CHAT_PAGE_CHANGE, this,
                EventHelper.getDefault());
    }

    /**
     * 隐藏表情面板
     */
    public final void hideExpressionPanelIfShown() {
        // Hides through the animated toggle, and only when the panel is visible; otherwise the
        // toggle would open it.
        if (isExpressionPanelVisible()) {
            toggleExpressionPanel();
        }
    }

    /**
     * A guest gets the login dialog. Otherwise the text is sent only if
     * MessageSender.checkSendable accepts it. After that the input is cleared, and the keyboard
     * and panel are closed, so the bar returns to its gift-toolbar state.
     */
    private void sendInput() {
        String content = inputBox.getText().toString();
        if (AccountUtils.isLoggedIn()) {
            if (MessageSender.checkSendable(getContext(), content)) {
                MessageSender.sendText(getContext(), content);
                inputBox.setText("");
                KeyboardUtil.hideKeyboard(inputBox);
                hideExpressionPanelIfShown();
            }
        } else {
            AppHelper.showLoginDialog(getContext());
        }
    }

    /**
     * 发言目标列表是否展开
     */
    private boolean targetMenuOpen = false;
    /**
     * Time of the last login dialog shown from an input touch, in milliseconds; used for the 300
     * ms throttle.
     */
    private long lastTouchTime;

    /**
     * 以动画切换表情面板的显示与隐藏
     */
    private void toggleExpressionPanel() {
        // The visibility is captured before the animation, and the end listener uses it to decide
        // whether the panel ends up shown or hidden.
        final int visibility = expressionPanel.getVisibility();
        // Opening the panel while the keyboard is up hides the keyboard first, so the two don't
        // overlap.
        if (visibility == GONE && KeyboardUtil.isVisible()) {
            KeyboardUtil.hideKeyboard(inputBox);
        }

        // Slides the whole bar over 200 ms. When opening it goes from the panel's height to 0;
        // when closing it goes from 0 to the panel's height.
        final Animation slideAnimation = AnimationHelper.createSlide(
                visibility == VISIBLE ? 0f : expressionPanel.getHeight(),
                visibility == VISIBLE ? expressionPanel.getHeight() : 0f, 200,
                false);
        startAnimation(slideAnimation);

        slideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The animation is cleared first so the bar rests at its laid-out position. Then
                // the panel and the target row are shown or hidden together, based on the captured
                // visibility.
                clearAnimation();
                if ((visibility == GONE)) {
                    expressionPanel.setVisibility(VISIBLE);
                    findViewById(R.id.layout_target_and_secret).setVisibility(
                            VISIBLE);
                    findViewById(R.id.id_secret_divider).setVisibility(VISIBLE);
                } else {
                    expressionPanel.setVisibility(GONE);
                    findViewById(R.id.layout_target_and_secret).setVisibility(
                            GONE);
                    findViewById(R.id.id_secret_divider).setVisibility(GONE);
                }
                expressionPanel.setVisibility(visibility == GONE ? VISIBLE
                        : GONE);
                updateSendButton();

            }
        });
        // Runs at once while the panel still has its old visibility; the end listener runs it
        // again after the switch.
        updateSendButton();
    }

    /**
     * The target is applied only for logged-in users; guests just get the logged-out hint. A null
     * nickname means everyone and always clears secret mode. Otherwise the hint is built as the
     * to-label plus the nickname plus a said or private-said separator. Which separator is used
     * depends on RoomState.isMuted, which was just set from mute. Any non-null target is stored in
     * RoomState so refreshTarget can replay it.
     */
    private void updateTarget(Message.To to, boolean mute) {
        if (AccountUtils.isLoggedIn()) {
            if (to != null) {
                Context context = getContext();
                RoomState.setMuted(mute);
                String toLabel = context.getString(R.string.to_separation1);
                if (to.getNickName() == null) {
                    RoomState.setMuted(false);
                    secretMode = false;
                    ((CheckedTextView) findViewById(R.id.id_secret_speak))
                            .setChecked(false);
                    String saidSeparation1 = context
                            .getString(R.string.said_separation1);
                    inputBox.setHint(toLabel
                            + context.getString(R.string.all_person)
                            + saidSeparation1);
                    TextView name = (TextView) findViewById(R.id.id_target_name);
                    name.setText(context.getString(R.string.all_person));
                } else {
                    String saidSeparation1 = RoomState.isMuted() ? context
                            .getString(R.string.private_said_separation1)
                            : context.getString(R.string.said_separation1);
                    inputBox.setHint(toLabel + to.getNickName()
                            + saidSeparation1);
                    TextView name = (TextView) findViewById(R.id.id_target_name);
                    name.setText(to.getNickName());
                }
                RoomState.setCurrentTo(to);
            } else {
                inputBox.setHint(getResources().getString(
                        R.string.login_default_hint_txt));
            }
        } else {
            inputBox.setHint(getResources().getString(R.string.unlogin_edit_hint_txt));
        }

    }

    /*
     * 根据输入法、表情面板的状态和输入内容切换礼物栏与发送按钮
     */
    private void updateSendButton() {
        // While the keyboard or panel is showing, the send button replaces the gift toolbar, and
        // it is enabled with the active background only when the input holds text. With both
        // hidden, the gift toolbar returns.
        if (KeyboardUtil.isVisible() || isExpressionPanelVisible()) {
            if (inputBox.getText().length() > 0) {
                findViewById(R.id.gift_menu_tool).setVisibility(GONE);
                findViewById(R.id.id_send_message_button).setVisibility(VISIBLE);
                findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.xml_send_bg);
                findViewById(R.id.id_send_message_button).setEnabled(true);
            } else {
                findViewById(R.id.gift_menu_tool).setVisibility(GONE);
                findViewById(R.id.id_send_message_button).setVisibility(VISIBLE);
                findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.shape_send_btn);
                findViewById(R.id.id_send_message_button).setEnabled(false);
            }
        } else {
            findViewById(R.id.gift_menu_tool).setVisibility(VISIBLE);
            findViewById(R.id.id_send_message_button).setVisibility(GONE);
        }
    }

    /**
     * 表情面板是否显示
     *
     * @return true 显示 false 隐藏
     */
    public final boolean isExpressionPanelVisible() {
        return expressionPanel.getVisibility() == VISIBLE;
    }

    /**
     * Reapplies the target and mute flag stored in RoomState, so the hint follows a change of the
     * secret toggle.
     */
    public final void refreshTarget() {
        Message.To to = RoomState.getCurrentTo();
        boolean mute = RoomState.isMuted();
        updateTarget(to, mute);
    }

}
