/*
 * Drives the accrual and sending of feathers. A Handler fires message 1 after a delay, and
 * amassFeather then asks the server for one feather. FeatherAmassCallback decides whether to retry
 * or reschedule, so the loop keeps going while the cached count stays below 10. sendFeather sends
 * a feather to a star. On success it schedules the next check, and on failure it adds one to the
 * cached count. failCount is shared with the callback, and animateFeather only plays the flight on
 * screen.
 */
package com.lorrovio.lib.helper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.widget.anim.AnimationHelper;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.AppEnvironment.RequestParams;

public final class FeatherManager {

    /**
     * The no-arg constructor binds to the Looper of the thread that first initializes this class.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (1 == msg.what) {
                // Clears any other queued message 1 so that a duplicate does not fire a second
                // amass request.
                handler.removeMessages(1);
                amassFeather();
            }
        }
    };

    // Consecutive failed "feather/amass" attempts
    static int failCount = 0;

    public static void scheduleFeatherCheck() {
        // Only one check is pending at a time. Calls made while one is queued neither add nor
        // extend a timer. 600000 ms is ten minutes.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1,
                    600000L);
        }
    }

    public static void sendFeather(long starUserId) {
        // Without a token nothing is sent and no callback runs.
        if (null != UserSession.getAccessToken()) {
            String token = UserSession.getAccessToken();
            new RequestBuilder<>(BaseResult.class,
                    ApiConfig.getBaseUrl(), "feather/send")
                    .add(token).add(starUserId).add("via", "android")
                    .add("qd", RequestParams.getParams()
                            .get("f"))
                    .execute(new ResultCallback<BaseResult>() {

                        @Override
                        public void onSuccess(BaseResult result) {
                            scheduleFeatherCheck();
                        }

                        @Override
                        public void onFailure(BaseResult result) {
                            if (AccountUtils.isLoggedIn()) {
                                UserInfoResult infoResult = UserSession.getUserInfo();
                                // When Finance is present, the cached count goes up by one and is
                                // written back under "UserInfo". The event and toast are posted
                                // whenever the user is logged in.
                                if (infoResult.getData().getFinance() != null) {
                                    infoResult.getData().getFinance().setFeatherCount(
                                            infoResult.getData().getFinance().getFeatherCount()
                                                    + 1);
                                    CacheManager.getAppCache().put("UserInfo",
                                            infoResult);
                                }
                                EventBus.getInstance().post(EventType.SEND_FEATHER_FAILURE);
                                ToastUtils.showToastRes(AppResources.string.send_feather_failed, 0);
                            }
                        }
                    });
        }
    }

    public static void animateFeather(ImageView imageFly, View starAvatar, View starSendGiftBtn) {
        if (null != imageFly && null != starAvatar && null != starSendGiftBtn) {
            int[] start = new int[2];
            starAvatar.getLocationOnScreen(start);
            int[] end = new int[2];
            starSendGiftBtn.getLocationOnScreen(end);
            int[] startPos = new int[2];
            imageFly.getLocationOnScreen(startPos);

            // The alpha and scale animations both last 2000 ms, matching the flight from the
            // avatar to the gift button.
            Animation animAlpha = AnimationHelper.createAlphaAnimation(0.3f, 2000);
            Animation animScale = AnimationHelper.createScale(0.5f, 0.5f, 2000, 0);
            Animation animSet = AnimationHelper.createSet(animAlpha, animScale);
            AnimationHelper.flyAlong(imageFly, start, end, 2000, animSet);
        }
    }

    public static int getFeatherCount2() {
        if (AccountUtils.isLoggedIn()) {
            // A logged-out user gets 1.
            return UserSession.getUserInfo().getData().getFinance().getFeatherCount();
        }
        return 1;
    }

    // Asks the server to grant one feather
    static void amassFeather() {
        if (null != UserSession.getAccessToken()) {
            // The token sent is read straight from the cache under the same "AccessToken" key that
            // getAccessToken checks. All shared request params are added as well.
            String token = (String) CacheManager.getAppCache().get("AccessToken");
            new RequestBuilder<>(BaseResult.class,
                    ApiConfig.getBaseUrl(), "feather/amass")
                    .add(token).add("via", "android")
                    .add("qd", RequestParams.getParams()
                            .get("f"))
                    .add(RequestParams.getParams())
                    .execute(new FeatherAmassCallback());
        }
    }
}
