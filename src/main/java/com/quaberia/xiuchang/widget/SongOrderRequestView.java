/*
 * Lets a viewer order a song in a live room. It shows the coin balance, opens recharge, or opens a
 * dialog where a song name is typed. onFinishInflate wires the views and subscribes to
 * SONG_ORDER_REQUEST events, and setupQuery must then supply the price, room and playing state.
 * Both the dialog and bus events lead to orderSong, which checks room state, login and balance,
 * deducts the price locally, sends the order and restores the balance if the request fails.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.SimpleCallback;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.KeyboardUtil;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;
import com.lorrovio.sdk.util.AppEnvironment;

public class SongOrderRequestView extends LinearLayout implements View.OnClickListener,
        SimpleCallback, EventListener {

    /**
     * Set only by setupQuery; before that roomId is null, songPrice is 0 and roomPlaying is false,
     * so orderSong only shows the room-not-playing toast.
     */
    private String roomId;
    private long songPrice;
    private boolean roomPlaying;

    /**
     * Found in onFinishInflate; onCallback and setupQuery dereference it, so they must run after
     * inflation.
     */
    private PresetSongListView presetSongList;

    public SongOrderRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        presetSongList = (PresetSongListView) findViewById(R.id.preset_song_list);

        UserInfoResult userInfo = UserSession.getUserInfo();
        // Balance falls back to 0 when there is no session user info or no finance record, so the
        // label then reads label, "0", currency unit.
        long coin = userInfo != null && userInfo.getData().getFinance() != null ?
                userInfo.getData().getFinance().getCoinCount() : 0;

        ((TextView) findViewById(R.id.id_order_song_user_coin))
                .setText(getResources().getString(R.string.surplus_wealth)
                        + coin + getResources().getString(R.string.star_money));
        findViewById(R.id.id_order_song_recharge).setOnClickListener(this);

        findViewById(R.id.id_order_song_free).setOnClickListener(this);

        // Subscribes this view so another component can post a song name under SONG_ORDER_REQUEST;
        // onDataChanged turns it into an order.
        EventBus.getInstance().register(EventType.SONG_ORDER_REQUEST, this, EventHelper.getDefault());
    }

    @Override
    public void onClick(View v) {
        // Only the recharge and free-order ids are handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.id_order_song_recharge:
                AppHelper.openRecharge(getContext());
                break;

            case R.id.id_order_song_free:
                // The dialog's button and its enter key both pass the typed text to orderSong.
                new SongOrderDialog(getContext()).show();
                break;
        }
    }

    @Override
    public void onCallback() {
        // Pure delegation, so the preset list must already be inflated.
        presetSongList.onCallback();
    }

    @Override
    public void onDataChanged(EventType type, Object parameter) {
        if (EventType.SONG_ORDER_REQUEST.equals(type)) {
            // The event payload is cast to String and used as the song name.
            orderSong((String) parameter);
        }
    }

    /**
     * Renders the price hint and stores the state that orderSong reads, so call it before any
     * order can arrive.
     */
    public void setupQuery(long presetSongListId, long songPrice, String roomId,
                           boolean roomPlaying) {
        presetSongList.setSongListId(presetSongListId);

        String query = getContext()
                .getString(R.string.query_song_hint, songPrice);
        String subStart = getContext().getString(R.string.preset_song_price);
        String subEnd = getContext().getString(R.string.star_money);
        // highlight the price between the price label and the currency unit
        int start = query.indexOf(subStart) + 2;

        // The span ends just before the currency unit, so only the price text between the label
        // and the unit is styled.
        int end = query.indexOf(subEnd);
        SpannableString spannableString = new SpannableString(query);
        // Opaque red plus 1.5x size, applied to the same range so the price stands out.
        spannableString.setSpan(new ForegroundColorSpan(0xffff0000), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.id_query_song_hint)).setText(spannableString);

        this.roomId = roomId;
        this.roomPlaying = roomPlaying;
        this.songPrice = songPrice;
    }

    private void orderSong(String songName) {
        // Checks run in order: room playing, logged in, enough coins, then a non-empty access
        // token; each failure stops before any request.
        if (roomPlaying) {
            if (AccountUtils.isLoggedIn()) {
                UserInfoResult userInfo = UserSession.getUserInfo();
                final Finance finance = userInfo.getData().getFinance();
                long coin = finance != null ? finance.getCoinCount() : 0;
                // With balance 50 and price 100 the user gets a not-enough-money toast and the
                // recharge screen, and no request is sent.
                if (coin < songPrice) {
                    ToastUtils.showToastRes(R.string.money_not_enough, 0);
                    AppHelper.openRecharge(getContext());
                } else {
                    // A missing or empty access token is handled like being logged out and opens
                    // the login dialog.
                    if (AccountUtils.isLoggedIn() && !StringUtils.isEmpty(UserSession.getAccessToken())) {
                        String accessToken = UserSession.getAccessToken();
                        // Captured as final so both callbacks adjust by the price charged now,
                        // even if setupQuery changes songPrice before the response.
                        final long price = songPrice;
                        // the local balance is updated right away, without waiting for the response
                        if (finance != null) {
                            // With balance 500 and price 100 this gives balance 400 and adds 100
                            // to spend total, and the label is redrawn at once.
                            finance.setCoinCount(coin - price);
                            finance.setCoinSpendTotal(finance.getCoinSpendTotal() + price, true);
                            ((TextView) findViewById(R.id.id_order_song_user_coin))
                                    .setText(
                                            getResources().getString(R.string.surplus_wealth)
                                                    + finance.getCoinCount());
                        }
                        // Sends the token and roomId as positional values, plus named song_name
                        // and qd, where qd is taken from the environment's "f" request parameter.
                        new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "song/order")
                                .add(accessToken)
                                .add(roomId)
                                .add("song_name", songName)
                                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                                .execute(new ResultCallback<BaseResult>() {
                                    @Override
                                    public void onSuccess(BaseResult result) {
                                        // The toast appears only while this view is visible on
                                        // screen.
                                        if (isShown()) {
                                            ToastUtils.showToastRes(R.string.query_song_succeed, 0);
                                        }
                                    }

                                    @Override
                                    public void onFailure(BaseResult result) {
                                        // Reverses the optimistic deduction: balance 400 goes back
                                        // to 500 and spend total drops by 100, then the label is
                                        // redrawn.
                                        if (finance != null) {
                                            finance.setCoinCount(finance.getCoinCount() + price);
                                            finance.setCoinSpendTotal(
                                                    finance.getCoinSpendTotal() - price, true);
                                            ((TextView) findViewById(R.id.id_order_song_user_coin))
                                                    .setText(
                                                            getResources().getString(R.string.surplus_wealth)
                                                                    + finance.getCoinCount());
                                        }
                                        if (isShown()) {
                                            ToastUtils.showToastRes(R.string.query_song_failed, 0);
                                        }
                                    }
                                });
                    } else {
                        AppHelper.showLoginDialog(getContext());
                    }
                }
            } else {
                AppHelper.showLoginDialog(getContext());
            }
        } else {
            ToastUtils.showToastRes(R.string.room_not_play, 0);
        }
    }

    /**
     * Non-static inner class so its listeners can call the enclosing view's orderSong.
     */
    final class SongOrderDialog extends BaseDialog {

        public SongOrderDialog(Context context) {
            super(context, R.layout.layout_live_order_song_dialog);
            setCanceledOnTouchOutside(true);
            findViewById(R.id.id_order_song_free_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first, then the EditText is still read
                            // through the dialog's own findViewById.
                            dismiss();

                            EditText songNameView =
                                    (EditText) findViewById(R.id.id_order_song_edittext);
                            orderSong(songNameView.getText().toString());
                        }
                    });
            // Pressing enter in the field behaves like the button, reading the text from the view
            // that fired the event.
            findViewById(R.id.id_order_song_edittext).setOnKeyListener(
                    new KeyboardUtil.EnterKeyListener() {
                        @Override
                        public void onEnterPressed(View v) {
                            dismiss();

                            EditText songNameView = (EditText) v;
                            orderSong(songNameView.getText().toString());
                        }
                    });
        }
    }
}
