/*
 * Shows the online visitor count as a text label followed by a refresh icon, in one horizontal
 * row. refresh requests the count, rewrites it into display form, caches the result under
 * "OnlineVisitorCount" and sets the label through R.string.online_count. The icon's rotation
 * animation serves as the in-flight flag: a request is started only when no animation is set, the
 * rotation starts right after the request is issued, and both callbacks clear it. A tap on the
 * icon also calls the optional Refreshable listener, but only when no request is running.
 */
package com.quaberia.xiuchang.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.lorrovio.lib.api.ApiClient;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.model.OnlineVisitorCountResult;
import com.lorrovio.sdk.request.BaseResult;

/**
 * 在线人数显示控件.
 * 
 */
public class OnlineVisitorCountView extends LinearLayout implements Refreshable {
    private TextView countView;
    ImageView refreshIcon;

    private Refreshable listener;

    public OnlineVisitorCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        countView = new TextView(getContext());
        // Opaque light grey text at 12 sp.
        countView.setTextColor(0xffdddddd);
        countView.setTextSize(12);
        // An index of -1 appends the view.
        addViewInLayout(countView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refreshIcon = new ImageView(getContext());
        refreshIcon.setImageResource(R.drawable.icon_refresh_normal);
        // Six dp of padding on each side, converted to pixels, enlarges the icon's touch area
        // around the image.
        int offset = DisplayUtils.dpToPx(6);
        refreshIcon.setPadding(offset, offset, offset, offset);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addViewInLayout(refreshIcon, -1, lp);

        refreshIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs only while no rotation is set. refresh is still called, but it
                // returns without a request when one is already running.
                if (listener != null && refreshIcon.getAnimation() == null) {
                    listener.refresh();
                }
                refresh();
            }
        });
    }

    @Override
    public final void refresh() {
        if (refreshIcon.getAnimation() == null) {
            ApiClient.getInstance().requestOnlineVisitorCount(new ResultCallback() {

                @Override
                public final void onSuccess(BaseResult result) {
                    OnlineVisitorCountResult countResult = (OnlineVisitorCountResult) result;

                    OnlineVisitorCountResult.Data countdData = countResult.getData();
                    // The count is cast to int before CountUtils turns it into display form, and
                    // that form is stored back into the result.
                    countdData.setOnlineVisitorCount(CountUtils.toDisplayCount((int) countdData.getOnlineVisitorCount()));

                    // The cached result holds the converted display count, not the raw value.
                    CacheManager.getAppCache().put("OnlineVisitorCount", countResult);
                    countView.setText(getResources().getString(R.string.online_count, countdData.getOnlineVisitorCount()));
                    // Clearing the animation resets getAnimation to null, which re-enables both
                    // the tap and refresh.
                    refreshIcon.clearAnimation();
                }

                @Override
                public final void onFailure(BaseResult result) {
                    // Failure leaves the last shown count in place and only stops the rotation.
                    refreshIcon.clearAnimation();
                }
            });

            // Starting the rotation marks the request as in flight until one of the callbacks
            // clears it.
            refreshIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_rotate));
        }
    }
}
