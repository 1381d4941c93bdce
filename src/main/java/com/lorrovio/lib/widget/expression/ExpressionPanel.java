/*
 * Builds in code a panel with two parts: an ExpressionViewPager inside a PagerContainer that fills
 * the layout, and a bottom row of indicator dots, one per pager page. The panel listens for page
 * changes and highlights the dot of the selected page. setMaxLength and bindEditText forward to
 * the pager, which forwards them to every grid.
 */
package com.lorrovio.lib.widget.expression;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.widget.PagerContainer;

import java.util.ArrayList;

/**
 * 表情面板
 */
public class ExpressionPanel extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Dot i stands for page i.
     */
    private ArrayList<ImageView> dots = new ArrayList<>();
    private ExpressionViewPager pager;

    public ExpressionPanel(Context context) {
        super(context);
        setupPanel();
    }

    public ExpressionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPanel();
    }

    private void setupPanel() {
        // Clears any children first. The InLayout variants add views without requesting a new
        // layout pass.
        removeAllViewsInLayout();
        pager = new ExpressionViewPager(getContext());
        pager.setOnPageChangeListener(this);

        PagerContainer pagerContainer = new PagerContainer(getContext());
        pagerContainer.setViewPager(pager);
        // The pager is added before the dots so the dot row draws on top of it.
        addViewInLayout(pagerContainer, -1, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout dotLayout = new LinearLayout(getContext());
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Keeps the dots 12dp above the bottom edge.
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(12));
        addViewInLayout(dotLayout, -1, layoutParams);
        // Must run after the pager exists, since the dot count comes from the adapter the pager
        // sets in its constructor.
        addDots(dotLayout);
    }

    private void addDots(LinearLayout ll) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ImageView dot = new ImageView(getContext());

            // Page 0 is shown first, so its dot starts selected.
            if (i == 0) {
                dot.setBackgroundResource(AppResources.drawable.dot_selected);
            } else {
                dot.setBackgroundResource(AppResources.drawable.dot_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Sizes and margins are raw pixels, unlike the dp-converted bottom margin.
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.width = 10;
            params.height = 10;
            ll.addView(dot, params);
            dots.add(dot);
        }
    }

    public final void setMaxLength(int maxLength) {
        pager.setMaxLength(maxLength);
    }

    public final void bindEditText(EditText editText) {
        pager.bindEditText(editText);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Resets every dot so only the selected page's dot is highlighted.
        for (int i = 0; i < dots.size(); i++) {
            if (position == i) {
                dots.get(i).setBackgroundResource(AppResources.drawable.dot_selected);
            } else {
                dots.get(i).setBackgroundResource(AppResources.drawable.dot_normal);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
