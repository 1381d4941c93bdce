/*
 * Shows one page of gifts in a grid with a single selected cell. setGifts replaces the list and
 * resets the selection to the first gift. The inner adapter draws each cell, marks the selected
 * one and records its image view, and tapping a cell moves the selection and redraws the grid. The
 * adapter and empty view are created in onFinishInflate, so that must run before setGifts or
 * setEmptyText.
 */
package com.quaberia.xiuchang.widget.live.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.model.BagGift;
import com.lorrovio.lib.model.GiftListResult;
import com.lorrovio.lib.widget.ItemAdapter;

import java.util.List;

public class NestedGiftPage extends FrameLayout {
    
    private TextView emptyView;
    private GiftGridAdapter adapter;
    /**
     * A null value means no gifts: the adapter reports 0 items and the empty view shows.
     */
    private List<? extends GiftListResult.Gift> gifts;
    private GiftListResult.Gift selectedGift;
    /**
     * This is the image view of the cell currently bound to selectedPosition. It is set during
     * getView, so it stays null until the grid has drawn that cell.
     */
    private View selectedView;
    private int selectedPosition = 0;
    
    public NestedGiftPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final GiftListResult.Gift getSelectedGift() {
        return selectedGift;
    }
    
    public final void setEmptyText(String text) {
        emptyView.setText(text);
    }
    
    /**
     * A non-null list must be non-empty, because element 0 becomes the selected gift;
     * GiftViewPager passes null instead of an empty list.
     */
    public final void setGifts(List<? extends GiftListResult.Gift> gifts) {
        this.gifts = gifts;
        selectedPosition = 0;
        if(gifts != null) {
            selectedGift = gifts.get(0);
        }
        else {
            selectedGift = null;
        }
        // The redraw also updates selectedView when the selected cell is bound again.
        adapter.notifyDataSetChanged();
    }
    
    public final View getSelectedView() {
        return selectedView;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        GridView gridView = (GridView) findViewById(R.id.gift_grid_view);
        adapter = new GiftGridAdapter();
        gridView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.gift_empty_view);
        // The grid shows this view whenever getCount returns 0.
        gridView.setEmptyView(emptyView);
    }
    
    /**
     * The holder caches child lookups so recycled cells skip findViewById.
     */
    private final class GiftItemHolder{
        private ImageView labelView;
        private ImageView imageView;
        private TextView numView;
        private TextView priceView;
        private TextView nameView;
        private View borderView;

        private GiftItemHolder(View rootView) {
            priceView = (TextView) rootView.findViewById(R.id.gift_price);
            nameView = (TextView) rootView.findViewById(R.id.gift_name);
            labelView = (ImageView) rootView.findViewById(R.id.gift_label);
            imageView = (ImageView) rootView.findViewById(R.id.gift_image);
            numView = (TextView) rootView.findViewById(R.id.gift_num);
            borderView = rootView.findViewById(R.id.gift_item_border);
        }
    }
    
    private final class GiftGridAdapter extends ItemAdapter {
        private GiftGridAdapter() {
        }

        @Override
        public int getCount() {
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GiftItemHolder holder;
            // A recycled view already carries its holder in the tag.
            if(convertView == null) {
                convertView = View.inflate(getContext(), R.layout.gift_item, null);
                holder = new GiftItemHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (GiftItemHolder) convertView.getTag();
            }
            final GiftListResult.Gift gift = gifts.get(position);
            ImageLoader.loadImage(holder.imageView, gift.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_default_gift_bg);
            // The border state is set on every bind because a recycled view may still show a
            // previous selection.
            if(position == selectedPosition) {
                holder.borderView.setSelected(true);
                selectedView = holder.imageView;
            }
            else {
                holder.borderView.setSelected(false);
            }
            holder.nameView.setText(gift.getName());

            // The label priority is star, then hot, then new; for example, a gift that is both hot
            // and new gets the hot icon.
            boolean showLabel = gift.isStar() || gift.isHot() || gift.isNew();
            holder.labelView.setVisibility(showLabel ? View.VISIBLE : View.INVISIBLE);
            if(showLabel) {
                int resId = gift.isStar() ? R.drawable.img_gift_star : (gift.isHot() ? R.drawable.img_gift_hot : R.drawable.img_gift_new);
                holder.labelView.setImageResource(resId);
            }
            
            // Bag gifts show their count and a formatted bag price. Other gifts hide the count and
            // show the coin price followed by the star_money text.
            if(gift instanceof BagGift) {
                BagGift bagGift = (BagGift) gift;
                holder.numView.setVisibility(View.VISIBLE);
                holder.numView.setText(bagGift.getNum() + "");
                holder.priceView.setText(getContext().getString(R.string.bag_gift_price, gift.getCoinPrice()));
            }
            else {
                holder.numView.setVisibility(View.INVISIBLE);
                holder.priceView.setText(gift.getCoinPrice() + getContext().getString(R.string.star_money));
            }
            // Each bind installs a fresh listener capturing this position and gift.
            // notifyDataSetChanged then redraws all cells so the old border is cleared.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGift = gift;
                    selectedView = holder.imageView;
                    selectedPosition = position;

                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
