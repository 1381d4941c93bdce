/*
 * Shows the pull-to-load footer of a list by inflating a layout with an arrow, a progress bar and
 * a status label, then redrawing them each time setPullState receives a RefreshState. The last
 * state is kept in pullState so the next call can tell whether the arrow needs its return
 * animation. The two text setters only swap which string resource later states display, so they
 * must be called before the state they affect is shown.
 */
package com.quaberia.xiuchang.widget.dragpulllist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
 * 上拉尾部ui
 */
public final class PullLoadFooterView extends LinearLayout {
  /**
   * Required by the constructor and notified every time the footer enters REFRESHING.
   */
  private PullRefreshHeader.RefreshTimeoutListener timeoutListener;

  private RefreshState pullState = RefreshState.NORMAL;

  private ProgressBar progressBar;
  private ImageView arrowImage;

  private TextView statusText;

  /**
   * These are resource ids rather than text, and they are read each time setPullState runs; the
   * refreshing and end labels can be replaced by the setters below.
   */
  private int pullLabelRes;
  private int releaseLabelRes;
  private int refreshingLabelRes;
  private int endReleaseLabelRes;

  public PullLoadFooterView(Context context, PullRefreshHeader.RefreshTimeoutListener timeoutListener) {
    super(context);

    if (timeoutListener == null) {
      throw new IllegalArgumentException("OnRefreshTimeoutListener must not be null!");
    }

    this.timeoutListener = timeoutListener;

    setOrientation(LinearLayout.VERTICAL);

    LayoutInflater inflater = LayoutInflater.from(context);
    // The layout is inflated without a parent, so its fill-width, wrap-height params are set by
    // hand before it is added.
    RelativeLayout footerLayout = (RelativeLayout) inflater.inflate(R.layout.layout_refresh_footer, null);
    footerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    addView(footerLayout);

    progressBar = (ProgressBar) footerLayout.findViewById(R.id.pull_to_load_progress);
    arrowImage = (ImageView) footerLayout.findViewById(R.id.pull_to_load_image);
    statusText = (TextView) footerLayout.findViewById(R.id.pull_to_load_text);

    pullLabelRes = R.string.pull_to_refresh_footer_pull_label;
    releaseLabelRes = R.string.pull_to_refresh_footer_release_label;
    refreshingLabelRes = R.string.pull_to_refresh_footer_refreshing_label;
    endReleaseLabelRes = R.string.pull_to_end_release_label;
  }

  /**
   * Only the stored id changes, so a label already on screen stays until setPullState(REFRESHING)
   * runs again.
   */
  public final void setLoadingText() {
    refreshingLabelRes = R.string.photo_loading;
  }

  public final void setAllLoadedText() {
    endReleaseLabelRes = R.string.all_photo_loaded;
  }

  public final void setPullState(RefreshState state) {
    switch (state) {
      case NORMAL:
        arrowImage.setVisibility(View.VISIBLE);
        arrowImage.setImageResource(R.drawable.img_refresh_up_arrow);

        statusText.setText(pullLabelRes);

        progressBar.setVisibility(View.GONE);
        break;

      case PULL_TO_REFRESH:
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The arrow turns back only when the previous state was RELEASE_TO_REFRESH, which is the
        // only state that flips it up.
        if (pullState == RefreshState.RELEASE_TO_REFRESH) {
          arrowImage.clearAnimation();
          Animation ra = AnimationHelper.createRotateAnimation(-180F, 0F, new LinearInterpolator());
          arrowImage.startAnimation(ra);
        }

        statusText.setText(pullLabelRes);
        break;

      case RELEASE_TO_REFRESH:
        statusText.setText(releaseLabelRes);

        arrowImage.clearAnimation();
        // The flip runs every time this state is set, even when it already was RELEASE_TO_REFRESH.
        // Visibility of the arrow and the progress bar is left as the previous state set it.
        Animation ra = AnimationHelper.createRotateAnimation(0F, -180F, new LinearInterpolator());
        arrowImage.startAnimation(ra);
        break;

      // This branch hides the arrow and drops its image, so the NORMAL branch has to reload the
      // up-arrow drawable.
      case REFRESHING:
        if (timeoutListener != null) {
          timeoutListener.onRefreshTimeout();
        }

        arrowImage.setVisibility(View.GONE);
        arrowImage.clearAnimation();
        arrowImage.setImageDrawable(null);

        progressBar.setVisibility(View.VISIBLE);

        statusText.setText(refreshingLabelRes);
        break;

      // Only the label changes here; the arrow, its animation and the progress bar keep what the
      // previous state set.
      case RELEASE_TO_END:
        statusText.setText(endReleaseLabelRes);
        break;
    }

    // The state is stored after the switch so that the branches above still see the previous
    // state.
    pullState = state;
  }

  public final RefreshState getPullState() {
    return pullState;
  }
}
