/*
 * Shows a strip of banner images from the server's "public/poster" endpoint that scrolls by
 * itself, with a close button that hides banners for every instance. loadBanners requests the
 * list. For each entry with a picture URL, it takes the bitmap from the SDK cache or loads it
 * asynchronously. Whichever path delivers a bitmap first builds the scroll container and close
 * button, once, guarded by the initialized flag, and every image then gets its own view. Tapping
 * an image opens BannerActivity with the entry's click URL and title. The close button notifies
 * the OnCloseListener and clears the static showBanner flag, so later loadBanners calls return at
 * once.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.BannerActivity;
import com.quaberia.xiuchang.widget.zoomview.HorizonScrollableViewGroup;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.config.ApiConfig;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.BannerResult;
import com.lorrovio.sdk.image.ImageCallbackHolder;
import com.lorrovio.sdk.request.BaseResult;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.util.StringUtils;

public class BannerView extends RelativeLayout {

    /**
     * Created by the first banner image that is added and null until then; loadBanners checks its
     * child count to tell whether banners are already shown.
     */
    HorizonScrollableViewGroup scrollContainer;
    /**
     * Optional and may be null, in which case a close click only clears showBanner.
     */
    OnCloseListener closeListener;
    ImageView closeButton;

    /**
     * Set once the container and close button have been added, so later images reuse them instead
     * of adding a second container and button.
     */
    boolean initialized = false;

    /**
     * Static, so it is shared by all instances: once any close button clears it, loadBanners on
     * every BannerView stops making requests.
     */
    static boolean showBanner = true;

    public interface OnCloseListener {

        void onClose(BannerView view);
    }

    /**
     * No children are created here; the strip and close button appear only after loadBanners
     * delivers an image.
     */
    public BannerView(Context context) {
        super(context);

    }

    public BannerView(Context context, AttributeSet attr) {
        super(context, attr);

    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Does nothing after a close. A response is dropped when its list is empty or the container
     * already holds images, so a call made after images are shown adds nothing. Failures are
     * ignored and leave the view as it was.
     */
    public void loadBanners() {
        if (showBanner == false) {
            return;
        }
        new RequestBuilder<>(BannerResult.class, ApiConfig.getBaseUrl(), "public/poster").execute(new ResultCallback() {
            @Override
            public final void onSuccess(BaseResult result) {
                final BannerResult res = (BannerResult) result;
                if (res.getDataList().size() <= 0 || (scrollContainer != null && scrollContainer.getChildCount() != 0)) {
                    return;
                }
                for (final BannerResult.Data data : res.getDataList()) {
                    // Entries without a picture URL get no image view, so they can't be tapped.
                    if (StringUtils.isEmpty(data.getPicUrl())) {
                        continue;
                    }
                    // Asks for a bitmap sized to the screen width by 48 dp. Null means it isn't
                    // cached yet, and the asynchronous branch below loads it instead.
                    Bitmap bit = CacheManager.getSdkCache().getBitmap(data.getPicUrl(), data.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(48));
                    if (bit == null) {
                        CacheManager.getSdkCache().loadBitmap(data.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(48), new ImageCallbackHolder.ImageLoadListener() {
                            @Override
                            public final void onImageLoaded(String key, Bitmap bitmap) {
                                // Cached images are added at once, while uncached ones are added
                                // when their load finishes, so whichever comes first builds the
                                // container and the strip's order can differ from the list's
                                // order.
                                if (!initialized) {
                                    scrollContainer = new HorizonScrollableViewGroup(getContext());
                                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                    int margin = (int) getResources().getDimension(R.dimen.normal_margin);
                                    lp.leftMargin = margin;
                                    lp.rightMargin = margin;
                                    lp.topMargin = margin;
                                    // Added before the close button; RelativeLayout draws later
                                    // children on top, so the button stays visible over the strip
                                    // at the parent's right edge.
                                    addView(scrollContainer, lp);
                                    int marginc = (int) getResources().getDimension(R.dimen.large_margin);
                                    closeButton = new ImageView(getContext());
                                    closeButton.setImageResource(R.drawable.img_close_banner);
                                    closeButton.setScaleType(ImageView.ScaleType.CENTER);
                                    LayoutParams lpc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    lpc.addRule(ALIGN_PARENT_RIGHT);
                                    lpc.rightMargin = marginc;
                                    lpc.topMargin = 26;
                                    addView(closeButton, lpc);
                                    closeButton.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            if (closeListener != null) {
                                                closeListener.onClose(BannerView.this);
                                            }
                                            // Cleared after the listener runs. The view itself
                                            // isn't removed or hidden here, so taking it off
                                            // screen is up to the listener.
                                            showBanner = false;
                                        }
                                    });
                                    initialized = true;
                                }
                                final ImageView imgb = new ImageView(getContext());
                                imgb.setTag(data.getPicUrl());
                                imgb.setClickable(true);
                                // A gesture detector is used so that only a completed single tap,
                                // not a scroll or fling, opens the banner page.
                                GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                                    @Override
                                    public final boolean onSingleTapUp(MotionEvent e) {
                                        StringBuilder sb = new StringBuilder(data.getClickUrl());
                                        // logged-in users get their access token appended to the click url
                                        if (AccountUtils.isLoggedIn()) {
                                            if (UserSession.getAccessToken() != null) {
                                                // Example: with token T, a click URL "page" becomes
                                                // "page?access_token=T", while "page?a=1" becomes
                                                // "page?a=1&access_token=T".
                                                sb.append(sb.indexOf("?") == -1 ? "?" : "&").append("access_token").append("=").append(UserSession.getAccessToken());
                                            }
                                        }
                                        Intent intent = new Intent(getContext(), BannerActivity.class);
                                        intent.putExtra("click_url", sb.toString());
                                        intent.putExtra("title", data.getTitle());
                                        getContext().startActivity(intent);
                                        // The default implementation returns false; the activity
                                        // has already been started by this point.
                                        return super.onSingleTapUp(e);
                                    }
                                };
                                final GestureDetector gestureDetector = new GestureDetector(getContext(), listener);
                                imgb.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public final boolean onTouch(View view, MotionEvent event) {
                                        // Every touch on the image goes through the detector, and
                                        // its return value decides whether the image consumes the
                                        // event.
                                        return gestureDetector.onTouchEvent(event);
                                    }
                                });
                                imgb.setImageBitmap(bitmap);
                                // Full width and a fixed 48 dp height, the same size requested
                                // from the cache; FIT_XY stretches the bitmap to fill it.
                                imgb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48)));
                                imgb.setScaleType(ImageView.ScaleType.FIT_XY);
                                imgb.setBackgroundColor(getResources().getColor(R.color.transparent));
                                scrollContainer.addView(imgb);
                                // Called after each image is added, on both paths.
                                scrollContainer.startAutoScroll();
                            }
                        });
                    } else {
                        // Same setup as in the asynchronous callback, but run at once because the
                        // bitmap was already in the cache.
                        if (!initialized) {
                            scrollContainer = new HorizonScrollableViewGroup(getContext());
                            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            int margin = (int) getResources().getDimension(R.dimen.normal_margin);
                            lp.leftMargin = margin;
                            lp.rightMargin = margin;
                            lp.topMargin = margin;
                            addView(scrollContainer, lp);
                            int marginc = (int) getResources().getDimension(R.dimen.large_margin);
                            closeButton = new ImageView(getContext());
                            closeButton.setImageResource(R.drawable.img_close_banner);
                            closeButton.setScaleType(ImageView.ScaleType.CENTER);
                            LayoutParams lpc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            lpc.addRule(ALIGN_PARENT_RIGHT);
                            lpc.rightMargin = marginc;
                            lpc.topMargin = 26;
                            addView(closeButton, lpc);
                            closeButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    if (closeListener != null) {
                                        closeListener.onClose(BannerView.this);
                                    }
                                    showBanner = false;
                                }
                            });
                            initialized = true;
                        }
                        final ImageView imgb = new ImageView(getContext());
                        imgb.setTag(data.getPicUrl());
                        imgb.setClickable(true);
                        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public final boolean onSingleTapUp(MotionEvent e) {
                                StringBuilder sb = new StringBuilder(data.getClickUrl());
                                // logged-in users get their access token appended to the click url
                                if (AccountUtils.isLoggedIn()) {
                                    if (UserSession.getAccessToken() != null) {
                                        sb.append(sb.indexOf("?") == -1 ? "?" : "&").append("access_token").append("=").append(UserSession.getAccessToken());
                                    }
                                }
                                Intent intent = new Intent(getContext(), BannerActivity.class);
                                intent.putExtra("click_url", sb.toString());
                                intent.putExtra("title", data.getTitle());
                                getContext().startActivity(intent);
                                return super.onSingleTapUp(e);
                            }
                        };
                        final GestureDetector gestureDetector = new GestureDetector(getContext(), listener);
                        imgb.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public final boolean onTouch(View view, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                            }
                        });
                        // Uses the cached bitmap directly, where the asynchronous path uses the
                        // one handed to its callback.
                        imgb.setImageBitmap(bit);
                        imgb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48)));
                        imgb.setScaleType(ImageView.ScaleType.FIT_XY);
                        imgb.setBackgroundColor(getResources().getColor(R.color.transparent));
                        scrollContainer.addView(imgb);
                        scrollContainer.startAutoScroll();
                    }
                }
            }

            @Override
            public final void onFailure(BaseResult result) {
            }
        });
    }
}
