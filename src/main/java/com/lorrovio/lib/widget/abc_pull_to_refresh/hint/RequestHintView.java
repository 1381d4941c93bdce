/*
 * Stacks the request-state hints over one list: a container holds the no-data, network-off,
 * failure and access-restricted views, and a loading view sits above it. setState picks which of
 * these shows, and only the FAILED state makes the container clickable, so a tap then calls the
 * RetryListener. The text setters pass strings to the hint views at once. Loading text is the
 * exception: it is stored and applied on the next setState(LOADING).
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.CacheStore.Protocol;

/**
 * 请求接口时的提示视图
 */
public class RequestHintView extends FrameLayout implements View.OnClickListener, HintController {

    private FrameLayout container;
    private AbsHintView noDataView;
    private AbsHintView wifiOffView;
    private AbsHintView failView;
    private AbsHintView accessRestrictView;
    /**
     * Added after the container, so it draws on top of it.
     */
    private View loadingView;

    /**
     * The last state given to setState. onClick reads it, and it is null until the first call.
     */
    private Protocol.HintState state;
    private RetryListener retryListener;
    private String loadingText;

    public RequestHintView(Context context) {
        super(context);
        initViews(context);
    }

    public RequestHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RequestHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        loadingText = getContext().getString(AppResources.string.loading_hint);
        // Both children fill this view, so the loading view covers the hints exactly.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container = (FrameLayout) View.inflate(context, AppResources.layout.view_request_hint, null);
        // The layout must give these four ids to AbsHintView subclasses; any other type throws
        // ClassCastException here.
        noDataView = (AbsHintView) container.findViewById(AppResources.id.no_data_view);
        wifiOffView = (AbsHintView) container.findViewById(AppResources.id.wifi_off_view);
        failView = (AbsHintView) container.findViewById(AppResources.id.fail_view);
        accessRestrictView = (AbsHintView) container.findViewById(AppResources.id.access_restrict_view);
        addView(container, lp);
        // setOnClickListener makes the container clickable even before any state is set, but
        // onClick ignores taps until the state is FAILED.
        container.setOnClickListener(this);
        loadingView = View.inflate(context, AppResources.layout.view_request_loading, null);
        addView(loadingView, lp);
    }

    @Override
    public final void setState(Protocol.HintState state) {
        this.state = state;
        // LOADING touches only the loading view, so whichever hint view was visible stays
        // underneath it.
        if (state == Protocol.HintState.LOADING) {
            ((TextView) loadingView.findViewById(AppResources.id.loading_text)).setText(loadingText);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            // The state must be non-null here, because switching on a null enum throws
            // NullPointerException.
            switch (state) {
                case WIFI_OFF:
                    noDataView.setVisibility(View.INVISIBLE);
                    wifiOffView.setVisibility(View.VISIBLE);
                    failView.setVisibility(View.INVISIBLE);
                    accessRestrictView.setVisibility(View.INVISIBLE);
                    container.setClickable(false);
                    break;
                case FAILED:
                    noDataView.setVisibility(View.INVISIBLE);
                    wifiOffView.setVisibility(View.INVISIBLE);
                    failView.setVisibility(View.VISIBLE);
                    accessRestrictView.setVisibility(View.INVISIBLE);
                    container.setClickable(true);
                    break;
                case NO_DATA:
                    noDataView.setVisibility(View.VISIBLE);
                    wifiOffView.setVisibility(View.INVISIBLE);
                    failView.setVisibility(View.INVISIBLE);
                    accessRestrictView.setVisibility(View.INVISIBLE);
                    container.setClickable(false);
                    break;
                case ACCESS_RESTRICT:
                    noDataView.setVisibility(View.INVISIBLE);
                    wifiOffView.setVisibility(View.INVISIBLE);
                    failView.setVisibility(View.INVISIBLE);
                    accessRestrictView.setVisibility(View.VISIBLE);
                    container.setClickable(false);
                    break;
                // Any other state only hides the loading view and leaves the hint views as they
                // were.
                default:
                    break;
            }
        }
    }

    @Override
    public final void setNoDataView(AbsHintView customView) {
        // Re-inserting at the old index keeps the stacking order among the four hint views. The
        // new view keeps its own visibility until the next setState.
        int index = container.indexOfChild(noDataView);
        container.removeView(noDataView);
        container.addView(customView, index);
        noDataView = customView;
    }

    /**
     * 设置重试监听器
     */
    public final void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public final void setNoDataText(int id) {
        setNoDataText(getContext().getString(id));
    }

    @Override
    public final void setNoDataText(String desc) {
        noDataView.setHintText(desc);
    }

    @Override
    public final void setLoadingText(int id) {
        // Stored only; the text reaches the screen on the next setState(LOADING).
        loadingText = getContext().getString(id);
    }

    @Override
    public final void setLoadingText(String desc) {
        loadingText = desc;
    }

    @Override
    public final void setFailText(int id) {
        setFailText(getContext().getString(id));
    }

    @Override
    public final void setFailText(String desc) {
        failView.setHintText(desc);
    }

    @Override
    public final void setAccessRestrictText(int id) {
        setAccessRestrictText(getContext().getString(id));
    }

    @Override
    public final void setAccessRestrictText(String desc) {
        accessRestrictView.setHintText(desc);
    }

    @Override
    public void onClick(View v) {
        // Taps in any other state, or with no listener set, do nothing.
        if (state == Protocol.HintState.FAILED && retryListener != null) {
            retryListener.onRetry();
        }
    }

    /**
     * 失败时的重试监听器
     */
    public interface RetryListener {
        void onRetry();
    }
}
