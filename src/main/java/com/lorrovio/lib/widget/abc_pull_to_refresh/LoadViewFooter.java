/*
 * A footer view that inflates a layout holding a progress indicator and a hint text, starts
 * hidden, and is shown or hidden as a whole by switching the visibility of that inflated child. It
 * keeps a LoadListView.LoadState that callers set and read; resetStatus and showLoading both put
 * it back to NORMAL. The bottom margin is read and written through the child's LinearLayout
 * params, which initView installs.
 */
package com.lorrovio.lib.widget.abc_pull_to_refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;

public class LoadViewFooter extends LinearLayout {

    private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintText;
    /**
     * Starts as NORMAL; setStatus stores whatever it is given with no other effect on the view.
     */
    private LoadListView.LoadState status = LoadListView.LoadState.NORMAL;

    public LoadViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with a null root, so the layout's own root params are dropped; the next lines
        // supply match-width, wrap-height params instead.
        contentView = LayoutInflater.from(context).inflate(AppResources.layout.load_view_footer, null);
        addView(contentView);
        // Set after addView, replacing the params addView generated; these are
        // LinearLayout.LayoutParams, which the casts in setBottomMargin and getBottomMargin depend
        // on.
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = contentView.findViewById(AppResources.id.load_footer_progress);
        hintText = (TextView) contentView.findViewById(AppResources.id.load_footer_hint);
        // The footer stays hidden until show or showLoading is called.
        hide();
    }

    protected final void resetStatus(){
        status = LoadListView.LoadState.NORMAL;
        hide();
    }

    /**
     * 设置距离
     * @param bottomMargin
     */
    protected final void setBottomMargin(int bottomMargin) {
        // Negative values are ignored and the previous margin stays; for example -5 changes
        // nothing, while 0 clears the margin.
        if (bottomMargin >= 0){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            lp.bottomMargin = bottomMargin;
            contentView.setLayoutParams(lp);
        }
    }

    protected final void setStatus(LoadListView.LoadState status) {
        this.status = status;
    }

    protected final void setHintText(String text) {
        // Null or empty text is ignored, so the previous hint remains.
        if (! TextUtils.isEmpty(text)){
            hintText.setText(text);
        }
    }

    protected final void showLoading() {
        status = LoadListView.LoadState.NORMAL;

        show();
        progressBar.setVisibility(View.VISIBLE);

        hintText.setText("正在加载更多……");

    }

    protected final LoadListView.LoadState getStatus() {
        return status;
    }

    protected final int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * 隐藏Footer
     */
    protected final void hide() {
        // GONE, not INVISIBLE, so the hidden footer takes no space; the progress bar's own
        // visibility is left as it was and returns with the next show().
        contentView.setVisibility(View.GONE);
    }

    /**
     * 显示Footer
     */
    protected final void show() {
        contentView.setVisibility(View.VISIBLE);
    }
}
