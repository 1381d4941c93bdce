/*
 * Pages through gift grids with one NestedGiftPage per gift category from GiftManager, plus a
 * final page for gifts in the user's bag. Both constructors install a page-change listener and
 * call loadPages, which can be called again to rebuild every page and the adapter. Swiping reports
 * the new position to the GiftPageListener, and getCurrentGift and getCurrentPageView read the
 * selection of the current page. onMeasure forces a fixed height derived from the screen width.
 */
package com.quaberia.xiuchang.widget.live.gift;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.GiftManager;
import com.lorrovio.lib.model.BagGift;
import com.lorrovio.lib.model.BagGiftResult;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GiftViewPager extends ViewPager {

    /**
     * The list order matches the adapter: index i is category i and the last index is the bag
     * page.
     */
    private List<NestedGiftPage> pages;
    /**
     * A value of 0 means not yet computed. It is cached after the first measure.
     */
    private int pageHeight;
    private GiftPageListener pageListener;

    public GiftViewPager(Context context) {
        super(context);
        initPages();
    }
    
    public GiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }
    
    /**
     * Filters the full gift list by category id and sorts the result by order. It returns null
     * both when nothing is loaded and when no gift matches, so callers never receive an empty
     * list.
     */
    private List<GiftListResult.Gift> getGiftsForCategory(GiftListResult.Category category) {
        if(GiftManager.getGiftListResult() == null) {
            return null;
        }
        List<GiftListResult.Gift> gifts = new ArrayList<>();
        for(GiftListResult.Gift gift : GiftManager.getGiftListResult().getData().getGiftList()) {
            if(gift.getCategoryId() == category.getId()) {
                gifts.add(gift);
            }
        }
        
        if(gifts.size() > 0) {
            // Sort by order
            Collections.sort(gifts, new Comparator<GiftListResult.Gift>() {
                @Override
                public int compare(GiftListResult.Gift lhs, GiftListResult.Gift rhs) {
                    // The sort is ascending by order; for example, orders 3 and 1 put the order-1
                    // gift first.
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
            return gifts;
        }
        return null;
    }
    
    private void initPages() {
        pages = new ArrayList<>();
        
        setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            
            @Override
            public void onPageSelected(int position) {
                if(pageListener != null) {
                    // A swipe reports the same kind of index as a label tap in
                    // GiftTypeIndicatorBar, because both use category order with the extra entry
                    // last.
                    pageListener.onCategorySelected(position);
                }
            }
        });
        
        // If the gift list is not loaded yet, pages stays empty and no adapter is set until
        // loadPages is called again.
        loadPages();
    }
    
    public final GiftListResult.Gift getCurrentGift() {
        // The guard covers the case where loadPages has not yet built any pages.
        if(pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedGift();
        }
        return null;
    }

    public final void setListener(GiftPageListener listener) {
        this.pageListener = listener;
    }
    
    public final View getCurrentPageView() {
        if(pages.size() > 0) {
            return pages.get(getCurrentItem()).getSelectedView();
        }
        return null;
    }

    public final void loadPages() {
        if(GiftManager.getGiftListResult() == null) {
            return;
        }
        // Every call rebuilds the pages from scratch and installs a new adapter.
        pages.clear();
        List<GiftListResult.Category> categoryList = GiftManager.getGiftListResult().getData().getCategoryList();
        
        int count = categoryList.size();
        for(int i = 0; i < count + 1; i++) {
            NestedGiftPage page = (NestedGiftPage) inflate(getContext(), R.layout.nested_gift_page, null);
            // The extra last page shows the gifts in the user's bag
            if(i == count) {
                // The bag list stays null if the bag result, the gift list or the bag map is
                // missing.
                List<BagGift> gifts = null;
                if(GiftManager.getBagGiftResult() != null) {
                    BagGiftResult.Data data = GiftManager.getBagGiftResult().getData();
                    if(GiftManager.getGiftListResult() != null) {
                        List<GiftListResult.Gift> totalGifts = GiftManager.getGiftListResult().getData().getGiftList();
                        if(data != null && data.getBagMap() != null) {
                            gifts = new ArrayList<>();
                            // Each map entry holds a gift id, parsed from its string form, and a
                            // numeric count. Only entries with a positive count whose id appears
                            // in the full gift list become a BagGift, and the result follows the
                            // map's iteration order.
                            for (Map.Entry<Object, Object> pair : data.getBagMap().entrySet()) {
                                long num = ((Number) pair.getValue()).longValue();
                                if(num > 0) {
                                    for(GiftListResult.Gift gift : totalGifts) {
                                        if(gift.getId() == Long.parseLong(pair.getKey().toString())) {
                                            BagGift bagGift = new BagGift(gift);
                                            bagGift.setNum(num);
                                            gifts.add(bagGift);
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // An empty list is turned into null because NestedGiftPage.setGifts
                            // reads element 0 of any non-null list.
                            if(gifts.size() <= 0) {
                                gifts = null;
                            }
                        }
                    }
                }
                
                // No empty text is set for the bag page, so its empty view keeps the text from its
                // layout.
                page.setGifts(gifts);
            }
            else {
                page.setGifts(getGiftsForCategory(categoryList.get(i)));
                page.setEmptyText(getContext().getString(R.string.no_gift_for_this_category));
            }
            pages.add(page);
        }
        
        setAdapter(new ViewPagerAdapter<>(pages));
        setCurrentItem(0, true);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(pageHeight == 0) {
            // The height is computed arithmetically. Take the screen width minus five 10dp units,
            // divide by 4 and then by 0.849, double the result, and add two 10dp units, 2dp and
            // 12dp. For example, with a 1080px screen and 10dp = 30px, the base is 930/4 = 232 and
            // 232/0.849 ≈ 273, so the height is 546 + 60 + 6 + 36 = 648.
            pageHeight = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(10) * 5) / 4 / 0.849f) * 2 + DisplayUtils.dpToPx(10) * 2 + DisplayUtils.dpToPx(2) + DisplayUtils.dpToPx(12);
        }
        // EXACTLY fixes the height regardless of what the parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
