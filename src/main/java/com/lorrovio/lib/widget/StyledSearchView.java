/*
 * Restyles the support-library SearchView once its child views exist: both constructors call
 * initViews after super, which replaces the search plate background and search icon with app
 * drawables, clears the icon background and makes the query text and hint black at 14sp.
 */
package com.lorrovio.lib.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.lorrovio.lib.AppResources;

public class StyledSearchView extends SearchView {

    /**
     * setTextSize(float) reads this value as scaled pixels.
     */
    private static final float SEARCH_TEXT_SIZE = 14.0F;

    public StyledSearchView(Context context) {
        super(context);
        // Applies the styling.
        initViews();
    }

    public StyledSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The casts assume search_icon is an ImageView and search_text an AutoCompleteTextView;
     * findViewById finds them only because the superclass has already inflated its layout.
     */
    private void initViews() {
        findViewById(AppResources.id.search_plate).setBackgroundResource(AppResources.drawable.search_plate_background);
        ImageView searchIcon = (ImageView) findViewById(AppResources.id.search_icon);
        searchIcon.setImageResource(AppResources.drawable.search_icon);
        searchIcon.setBackgroundColor(Color.TRANSPARENT);
        AutoCompleteTextView et = (AutoCompleteTextView) findViewById(AppResources.id.search_text);
        et.setTextSize(SEARCH_TEXT_SIZE);
        et.setHintTextColor(Color.BLACK);
        et.setTextColor(Color.BLACK);
    }
}
