/*
 * Builds a horizontally scrolling strip of gift category labels from GiftManager's gift list, with
 * one extra store label at the end. Arrows at each side show whether more labels lie off-screen.
 * onFinishInflate finds the child views, hooks the scroll listener that toggles the arrows, and
 * then calls refreshCategories to build the labels. A tap selects one label and reports its index
 * to the GiftPageListener, while selectCategory selects a label from outside and scrolls it toward
 * the center. Indices follow category order with the extra entry last, the same layout
 * GiftViewPager uses for its pages.
 */
package com.quaberia.xiuchang.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.ComputableHorizontalScrollView;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.model.GiftListResult;

import java.util.List;

public class GiftTypeIndicatorBar extends LinearLayout implements View.OnClickListener {
    
    private View leftArrow;
    private View rightArrow;
    private LinearLayout categoryContainer;
    private ComputableHorizontalScrollView scrollView;  
    private GiftPageListener listener;
    
    /**
     * Holds one label per category plus the store label last. It is rebuilt on every refresh that
     * finds data and is null until the first such refresh, and selectCategory and onClick both
     * index into it.
     */
    private View[] categoryLabels;

    
    
    /**
     * This is the only constructor. Child lookups happen in onFinishInflate, so the bar must be
     * inflated from a layout containing left_arrow, right_arrow, scroll_view and gift_category.
     */
    public GiftTypeIndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public final void refreshCategories() {
        // With no gift list loaded, the method returns and leaves any existing labels and arrows
        // untouched.
        if(GiftManager.getGiftListResult() == null) {
            return;
        }
        categoryContainer.removeAllViews();
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        List<GiftListResult.Category> categoryList = GiftManager.getGiftListResult().getData().getCategoryList();
        
        // For example, 4 categories give 5 labels, and index 4 is the store.
        categoryLabels = new View[categoryList.size() + 1];
        for(int i = 0; i < categoryList.size() + 1; i++) {
            View view = inflate(getContext(), R.layout.gift_category_label, null);
            TextView nameView = (TextView) view.findViewById(R.id.gift_category_name);
            // The extra last label is the store
            if(i == categoryList.size()) {
                nameView.setText(R.string.store);
            }
            else {
                nameView.setText(categoryList.get(i).getName());
            }
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Weight 1 lets the labels split any spare width of the container evenly.
            params.weight = 1;
            categoryContainer.addView(view, params);
            categoryLabels[i] = view;
            view.setOnClickListener(this);
        }
        
        // The first label starts selected. With an empty category list, index 0 is the store
        // label, so the array always has at least one entry here.
        categoryLabels[0].setSelected(true);
        
        // Widths are only known after layout, so the right-arrow decision waits for the next
        // global layout. The listener then removes itself so it runs once per refresh.
        categoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(categoryContainer.getWidth() > scrollView.getWidth()) {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                else {
                    rightArrow.setVisibility(View.GONE);
                }
                
                categoryContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The index must lie within categoryLabels. Unlike a tap, this method does not notify the
     * listener.
     */
    public final void selectCategory(int index) {
        for (View label : categoryLabels) {
            label.setSelected(false);
        }
        categoryLabels[index].setSelected(true);
        
        // Scroll so the selected label is centered, clamped to the content bounds
        int targetX = (scrollView.getWidth()) / 2;
        // The center is taken in visible coordinates by subtracting the scroll offset. For
        // example, a width of 400, scrollX 100 and a label at 500–600 give a center of 450 and a
        // target of 200, so the scroll delta is 250.
        int centerX = (categoryLabels[index].getLeft() - scrollView.getScrollX() + categoryLabels[index].getRight() - scrollView.getScrollX()) / 2;
        int scrollX = centerX - targetX;
        // This clamp stops the scroll from going past the left edge of the content.
        if(scrollView.getScrollX() + scrollX < 0) {
            scrollX = 0 - scrollView.getScrollX();
        }
        // This clamp stops the visible end from passing the content's right edge. Continuing the
        // example with a content width of 700: 100+250+400 is 750, which exceeds 700, so the delta
        // becomes 700-400-100 = 200.
        if(scrollView.getScrollX() + scrollX + scrollView.getWidth() > categoryContainer.getWidth()) {
            scrollX = categoryContainer.getWidth() - scrollView.getWidth() - scrollView.getScrollX();
        }
        if(scrollX != 0) {
            scrollView.scrollBy(scrollX, 0);
        }
    }

    public final void setListener(GiftPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Tapping the already selected label does nothing, so the listener is not notified twice
        // for the same index.
        if(view.isSelected()) {
            return;
        }
        else {
            view.setSelected(true);
            // A single pass deselects every other label and reports the tapped label's index.
            for (int i = 0; i < categoryLabels.length; i++) {
                if(view == categoryLabels[i]) {
                    if(listener != null) {
                        listener.onCategorySelected(i);
                    }
                }
                else {
                    categoryLabels[i].setSelected(false);
                }
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        scrollView = (ComputableHorizontalScrollView) findViewById(R.id.scroll_view);
        categoryContainer = (LinearLayout) findViewById(R.id.gift_category); 
        scrollView.setOnScrollListener(new ComputableHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScroll(int currentX) {
                // The left arrow hides at the start of the scroll, and the right arrow hides once
                // the visible end reaches the container's end.
                leftArrow.setVisibility(currentX <= 0 ? View.INVISIBLE : View.VISIBLE);
                rightArrow.setVisibility(currentX + scrollView.getWidth() >= categoryContainer.getWidth() ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Labels are built only after the scroll view and container have been found above.
        refreshCategories();
    }
}
