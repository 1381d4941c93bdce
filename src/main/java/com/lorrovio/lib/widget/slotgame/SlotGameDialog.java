/*
 * Runs the slot machine dialog: three reels, each with its own adapter, three level buttons and a
 * lever. A pull passes the login and balance checks in onSpin, sets mSpinning and sends one
 * request. On success the cost is taken from the cached finance and spinReels turns the reels.
 * When the last reel stops, onReelsStopped clears mSpinning and refreshes the user info. The
 * balance is redrawn from UserSession on every USER_INFO_UPDATE event until onStop unregisters the
 * dialog, and level changes are refused while mSpinning is set.
 */
package com.lorrovio.lib.widget.slotgame;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorrovio.lib.R;
import com.lorrovio.lib.CacheStore.Protocol.RewardType;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.SlotWinResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.dialog.BaseDialog;
import com.lorrovio.lib.widget.wheelview.WheelView;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment;

import java.util.List;
import java.util.Locale;

/**
 * The live room's slot machine. The viewer picks a lever (wood, iron or gold: the cost of a spin
 * and the rewards on the reels) and pulls it. One spin asks the server
 * (slot/spin/{token}/{roomId}?level=...), which answers with the reward won, if any; the spin's
 * cost comes off the balance and the three reels stop on that reward, or on three different ones.
 * The room hears of a win from the room server. The balance follows the user info as it is
 * refreshed after each spin.
 */
public class SlotGameDialog extends BaseDialog implements SlotRockerView.SpinListener, View.OnClickListener,
        EventListener {
    /**
     * Base spin time; reel i adds i * 400 ms and i turns, so reel 3 turns 5 times over 3300 ms and
     * always stops last.
     */
    private static final long SPIN_DURATION = 2500L;
    private static final int SPIN_TURNS = 3;

    private final WheelView[] mReels = new WheelView[3];
    private final SlotWheelAdapter[] mAdapters = new SlotWheelAdapter[3];
    private final SlotRockerView mRocker;
    private final TextView mBalanceText;
    private final TextView mResultText;
    private RewardType mLevel = RewardType.WOOD;
    /**
     * Set from the moment the request is sent until the last reel stops or the request fails;
     * while it is set, every pull and level click is ignored.
     */
    private boolean mSpinning;

    public SlotGameDialog(Context context) {
        super(context, R.layout.slot_game_dialog);
        int[] reelIds = { R.id.slot_reel_1, R.id.slot_reel_2, R.id.slot_reel_3 };
        for (int i = 0; i < mReels.length; i++) {
            mReels[i] = (WheelView) findViewById(reelIds[i]);
            mAdapters[i] = new SlotWheelAdapter(context);
            mReels[i].setVisibleItems(3);
            mReels[i].setViewAdapter(mAdapters[i]);
        }
        mRocker = (SlotRockerView) findViewById(R.id.slot_rocker_view);
        mRocker.setSpinListener(this);
        mBalanceText = (TextView) findViewById(R.id.slot_game_balance);
        mResultText = (TextView) findViewById(R.id.slot_game_result);
        findViewById(R.id.slot_level_wood).setOnClickListener(this);
        findViewById(R.id.slot_level_iron).setOnClickListener(this);
        findViewById(R.id.slot_level_gold).setOnClickListener(this);

        // Loads each adapter with the wood rewards and puts reel i on item i, so the reels start
        // on different items.
        selectLevel(RewardType.WOOD);
        showBalance();
        // Until onStop unregisters the dialog, every user info update redraws the balance.
        EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this);
    }

    @Override
    public void onDataChanged(EventType type, Object value) {
        // The type and value are ignored; the balance is always read again from UserSession.
        showBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (mSpinning) {
            return;
        }
        int id = v.getId();
        if (id == R.id.slot_level_wood) {
            selectLevel(RewardType.WOOD);
        } else if (id == R.id.slot_level_iron) {
            selectLevel(RewardType.IRON);
        } else if (id == R.id.slot_level_gold) {
            selectLevel(RewardType.GOLD);
        }
    }

    private void selectLevel(RewardType level) {
        mLevel = level;
        if (level == RewardType.IRON) {
            mRocker.setIronStyle();
        } else if (level == RewardType.GOLD) {
            mRocker.setGoldStyle();
        } else {
            mRocker.setWoodStyle();
        }
        for (int i = 0; i < mReels.length; i++) {
            mAdapters[i].setLevel(level);
            // setCurrentItem also cancels any spin on that reel, and giving reel i item i keeps
            // the three reels on different items.
            mReels[i].setCurrentItem(i);
        }
        mResultText.setText(R.string.slot_game_hint);
    }

    private void showBalance() {
        UserInfoResult userInfo = UserSession.getUserInfo();
        // Shows 0 when there is no user info or it carries no finance.
        long coins = userInfo != null && userInfo.getData().getFinance() != null
                ? userInfo.getData().getFinance().getCoinCount() : 0L;
        mBalanceText.setText(getContext().getString(R.string.slot_game_balance, coins));
    }

    /**
     * A pull of the lever. It is ignored while the reels turn; a viewer who is not signed in is
     * asked to sign in, one without enough coins is told the cost.
     */
    @Override
    public void onSpin() {
        if (mSpinning) {
            return;
        }
        // Both a login and an access token are needed, because the token goes into the request
        // path.
        if (!AccountUtils.isLoggedIn() || UserSession.getAccessToken() == null) {
            AppHelper.showLoginDialog(getContext());
            return;
        }
        // Captured so the callback charges and spins for the level that was sent, whatever mLevel
        // holds by then.
        final RewardType level = mLevel;
        UserInfoResult userInfo = UserSession.getUserInfo();
        final Finance finance = userInfo != null ? userInfo.getData().getFinance() : null;
        // For example, a balance of 90 against a cost of 100 shows the not-enough message with
        // 100, and no request is sent.
        if (finance == null || finance.getCoinCount() < level.getCost()) {
            mResultText.setText(getContext().getString(R.string.slot_game_not_enough, level.getCost()));
            return;
        }
        // Set before the request so a second pull during the request is ignored.
        mSpinning = true;
        mResultText.setText(R.string.slot_game_spinning);
        new RequestBuilder<SlotWinResult>(SlotWinResult.class, ApiConfig.getBaseUrl(), "slot/spin")
                .add(UserSession.getAccessToken())
                .add(RoomState.getRoomId())
                .add("level", level.name().toLowerCase(Locale.ROOT))
                .add("qd", AppEnvironment.RequestParams.getParams().get("f"))
                .execute(new ResultCallback<SlotWinResult>() {
                    @Override
                    public void onSuccess(SlotWinResult result) {
                        // The cost is taken here as the server took it; the refresh below
                        // brings the exact balance.
                        finance.setCoinCount(finance.getCoinCount() - level.getCost());
                        // This mirrors the local deduction above by adding the same cost to the
                        // spend total.
                        finance.setCoinSpendTotal(finance.getCoinSpendTotal() + level.getCost(), true);
                        showBalance();
                        // A reply without data gives a null key, which matches no reward and so
                        // counts as a loss.
                        String rewardKey = result.getData() != null ? result.getData().getRewardKey() : null;
                        spinReels(level, rewardKey);
                    }

                    @Override
                    public void onFailure(SlotWinResult result) {
                        // The only other place mSpinning is cleared; no coins are taken locally on
                        // failure.
                        mSpinning = false;
                        mResultText.setText(R.string.slot_game_failed);
                    }
                });
    }

    /**
     * Stops all three reels on the reward won; without a win, on three different rewards.
     */
    private void spinReels(RewardType level, String rewardKey) {
        List<RewardItem> rewards = level.getRewards();
        // Stays -1 when the key is null or names no reward of this level, since equals(null) is
        // false.
        int won = -1;
        for (int i = 0; i < rewards.size(); i++) {
            if (rewards.get(i).getId().equals(rewardKey)) {
                won = i;
                break;
            }
        }
        final RewardItem reward = won >= 0 ? rewards.get(won) : null;
        // On a loss the reels stop on first, first+1 and first+2, wrapping; with 5 rewards and
        // first 4 they stop on 4, 0 and 1, which are different whenever the level has at least 3
        // rewards.
        int first = (int) (Math.random() * rewards.size());
        for (int i = 0; i < mReels.length; i++) {
            int stop = won >= 0 ? won : (first + i) % rewards.size();
            // Only the last reel, whose spin is longest, reports the end, so the result shows once
            // after all three have stopped.
            final boolean last = i == mReels.length - 1;
            mReels[i].spinTo(stop, SPIN_TURNS + i, SPIN_DURATION + i * 400L, new WheelView.OnSpinFinishedListener() {
                @Override
                public void onSpinFinished(WheelView wheel) {
                    if (last) {
                        onReelsStopped(reward);
                    }
                }
            });
        }
    }

    private void onReelsStopped(RewardItem reward) {
        // Cleared only now, so the lever and the level buttons stay locked until every reel has
        // stopped.
        mSpinning = false;
        if (reward != null) {
            mResultText.setText(getContext().getString(R.string.slot_game_win, reward.getName(), reward.getAmount()));
        } else {
            mResultText.setText(R.string.slot_game_lose);
        }
        // Refreshed after every spin, win or lose, to bring the balance the server holds; the new
        // balance shows through the USER_INFO_UPDATE listener.
        UserSession2.refreshUserInfo(getContext(), true, false, false, false, false, false);
    }
}
