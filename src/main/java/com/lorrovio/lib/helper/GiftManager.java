/*
 * Looks up gifts in the cached gift list, sends gifts while updating the locally cached coin and
 * bag counts, and plays a fly animation one at a time. sendGift splits on the gift's runtime type.
 * Bag gifts are sent first, and the cached bag count and spend total are adjusted afterwards. Coin
 * gifts are charged against the cached balance before sending, and a short balance blocks them
 * with a recharge prompt. Both successful paths post the same two events, and the animating flag
 * keeps a second fly animation from starting until the first ends.
 */
package com.lorrovio.lib.helper;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.lorrovio.lib.R;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.BagGift;
import com.lorrovio.lib.model.BagGiftResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.anim.AnimationHelper;

import java.util.Map;

public final class GiftManager {
    /**
     * Set when a fly animation starts and cleared in its end callback; calls made in between do
     * nothing.
     */
    private static boolean animating = false;

    public static GiftListResult.Gift findGiftById(long giftId) {
        GiftListResult.Gift gift = null;
        GiftListResult result = getGiftListResult();
        if (result != null && result.getData() != null && result.getData().getGiftList() != null) {
            // The loop does not stop on a match, so with duplicate ids the last matching gift is
            // returned.
            for (GiftListResult.Gift g : result.getData().getGiftList()) {
                if (g.getId() == giftId) {
                    gift = g;
                }
            }
        }
        // A miss, including an empty or absent cache, asks for a fresh gift list but still returns
        // null to this caller.
        if (gift == null) {
            UserSession2.requestGiftList();
        }
        return gift;
    }

    public static GiftListResult getGiftListResult() {
        Object giftObj = CacheManager.getAppCache().get("GiftList");
        return giftObj != null ? (GiftListResult) giftObj : null;
    }

    public static void sendGift(Context context, long starId, GiftListResult.Gift gift, int giftCount, ImageView giftSendButton) {
        if (gift instanceof BagGift) {
            BagGift bagGift = (BagGift) gift;
            UserSession2.sendBagGift(bagGift, RoomState.getRoomId(), gift.getId(), starId, giftCount, context);
            if (CacheManager.getAppCache().contains("BagGiftList")) {
                // contains was just checked, so getBagGiftResult is non-null here; bag counts are
                // keyed by the gift id as a string.
                Map<Object, Object> barMap = getBagGiftResult().getData().getBagMap();
                if (barMap != null) {
                    if (barMap.get(bagGift.getId() + "") != null) {
                        long currentGiftCount = ((Number) barMap.get(bagGift.getId() + "")).longValue();
                        // For example, a stored count of 5 and a giftCount of 2 leaves 3.
                        barMap.put(bagGift.getId() + "", currentGiftCount - giftCount);
                    }
                }
                // Bag gifts do not touch coinCount, but their coin price still raises the spend
                // total that level progress is computed from.
                long spendCoins = giftCount * bagGift.getCoinPrice();
                Finance finance = UserSession.getUserInfo().getData().getFinance();
                finance.setCoinSpendTotal(finance.getCoinSpendTotal() + spendCoins, true);
            }
            EventBus.getInstance().post(EventType.SEND_GIFT_COMPLETED, giftSendButton);
            EventBus.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
        } else {
            long currentCoin = UserSession.getUserInfo().getData().getFinance().getCoinCount();
            long needed = giftCount * gift.getCoinPrice();
            // For example, 500 coins and 3 gifts priced 100 need 300, leaving 200; the cached
            // balance is lowered before the request is sent.
            if (currentCoin >= needed) {
                currentCoin -= needed;
                Finance finance = UserSession.getUserInfo().getData().getFinance();
                finance.setCoinCount(currentCoin);
                finance.setCoinSpendTotal(
                        finance.getCoinSpendTotal() + needed, true
                );
                // The gift is routed by comparing its name with a string resource rather than by
                // its id.
                if (gift.getName().equals(context.getString(R.string.FORTUNE_GIFT_NAME))) {
                    UserSession2.sendFortune(context, RoomState.getRoomId(), giftCount);
                } else {
                    UserSession2.sendGift(RoomState.getRoomId(), gift.getId(), starId, giftCount, context);
                }
                EventBus.getInstance().post(EventType.SEND_GIFT_COMPLETED, giftSendButton);
                EventBus.getInstance().post(EventType.ISSUE_GIFT_LIST_DIALOG_NOTIFY);
            } else {
                // When the balance is short, nothing is deducted or sent and no events are posted.
                ToastUtils.showToastRes(R.string.NOT_ENOUGH_COINS, 0);
                AppHelper.openRecharge(context);
            }
        }
    }

    public static void playGiftFlyAnimation(ImageView imageView, Activity activity) {
        if (imageView != null && !animating) {
            animating = true;
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            final ImageView giftImage = new ImageView(activity);
            giftImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            giftImage.setImageDrawable(imageView.getDrawable());

            int[] location = new int[2];
            imageView.getLocationOnScreen(location);

            int startX = location[0];
            int startY = location[1];

            int endX = DisplayUtils.getScreenWidth() / 2;
            // The target is the horizontal centre and three quarters of that distance down; on a
            // 1080 px wide screen that is x 540, y 405.
            int endY = (int) (endX * 3 / 4.0F);

            Animation animation1 = AnimationHelper.createTranslate(startX, endX, startY, endY, 2000L);
            Animation animation2 = AnimationHelper.createScale(2f, 2f, 1000L, 2000L);

            AnimationSet animationSet = AnimationHelper.createSet(new Animation[]{animation1, animation2});

            decorView.addView(giftImage);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    decorView.post(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(giftImage);
                        }
                    });
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            giftImage.startAnimation(animationSet);
        }
    }

    public static BagGiftResult getBagGiftResult() {
        return CacheManager.getAppCache().contains("BagGiftList") ? (BagGiftResult) CacheManager.getAppCache().get("BagGiftList") : null;
    }

}
