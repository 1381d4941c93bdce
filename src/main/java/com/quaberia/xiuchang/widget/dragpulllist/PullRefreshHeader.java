/*
 * Header view of DragRefreshPullLoadView: it inflates the refresh header layout and shows an
 * arrow, a progress bar and labels for the current RefreshState. setState compares the new state
 * with the stored previous one to choose the arrow rotation, then stores the new state. Entering
 * REFRESHING notifies the timeout listener so the owner can schedule its timeout.
 */
package com.quaberia.xiuchang.widget.dragpulllist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.dragpulllist.DragRefreshPullLoadView.RefreshState;
import com.lorrovio.lib.widget.anim.AnimationHelper;

/**
 * 顶部刷新View 
 */
public final class PullRefreshHeader extends LinearLayout {

	/**
	 * The owner passes itself here; the constructor refuses null.
	 */
	public static interface RefreshTimeoutListener {

		public void onRefreshTimeout();
	}
	
    private RefreshState state = RefreshState.NORMAL;
    private TextView labelText;
    private TextView updatedAtText;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private RefreshTimeoutListener timeoutListener;
    
    public PullRefreshHeader(Context context, RefreshTimeoutListener timeoutListener) {
        super(context);
        // Rejecting null means a switch to REFRESHING always has a listener to notify.
        if (timeoutListener==null) {
        	throw new IllegalArgumentException("OnRefreshTimeoutListener must not be null!");
        }
        this.timeoutListener = timeoutListener;
        setOrientation(LinearLayout.VERTICAL);
        // 初始化并以MATCH_PARENT + WRAP_CONTENT加入头部
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(headerView);

        progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        labelText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        updatedAtText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
        labelText.setTextColor(getResources().getColor(R.color.title_name));
    }
    
    /**
     * 获取头部刷新的状态
     */
    public final RefreshState getState() {
        return state;
    }

    /**
     * Each switch to REFRESHING notifies the listener again, so repeated calls post another
     * timeout message.
     */
    public final void setState(RefreshState state) {
        switch (state) {
            case NORMAL:
                arrowImage.setVisibility(View.GONE);
                // The down-arrow image is restored because REFRESHING clears it, but the arrow
                // stays hidden until PULL_TO_REFRESH.
                arrowImage.setImageResource(R.drawable.img_refresh_down_arrow);
                labelText.setText(R.string.pull_to_refresh_pull_label);
                progressBar.setVisibility(View.GONE);
                break;
            case PULL_TO_REFRESH:
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The arrow rotates back only when coming from RELEASE_TO_REFRESH, the state that
                // left it turned -180 degrees.
                if (this.state==RefreshState.RELEASE_TO_REFRESH) {
                	arrowImage.clearAnimation();
                	arrowImage.startAnimation(AnimationHelper.createRotateAnimation(-180, 0, new LinearInterpolator()));
                }
                labelText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case RELEASE_TO_REFRESH:
            	labelText.setText(R.string.pull_to_refresh_release_label);
            	arrowImage.clearAnimation();
            	arrowImage.startAnimation(AnimationHelper.createRotateAnimation(0, -180, new LinearInterpolator()));
                break;
            case REFRESHING:
            	if (timeoutListener!=null) {
            		timeoutListener.onRefreshTimeout();
				}
                arrowImage.setVisibility(View.GONE);
                arrowImage.clearAnimation();
                arrowImage.setImageDrawable(null);
                progressBar.setVisibility(View.VISIBLE);
                labelText.setText(R.string.pull_to_refresh_refreshing_label);
                break;
			// RELEASE_TO_END and any other state change no widgets; only the stored state changes.
			default:
				break;
        }
        // Stored after the switch so the comparisons above still see the previous state.
        this.state = state;
    }

	/**
	 * 设置最后一次刷新时间
	 */
	public final void setLastRefreshTime(String timeSpan) {
    	// Shows the text exactly as given; the caller builds the label and time.
    	updatedAtText.setText(timeSpan);
	} 
}
