package com.lorrovio.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.lorrovio.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the user pick a province and then one of its cities. The data comes from the
 * location_provinces array, one "province|city,city,..." entry per province.
 */
public final class LocationDialog extends BaseDialog {

    /**
     * Receives the chosen province and city when the user confirms.
     */
    public interface OnLocationSelectedListener {
        void onSelected(String province, String city);
    }

    private final List<String> mProvinces = new ArrayList<String>();
    private final List<String[]> mCities = new ArrayList<String[]>();
    private final NumberPicker mProvincePicker;
    private final NumberPicker mCityPicker;
    private final OnLocationSelectedListener mListener;

    public LocationDialog(Context context, OnLocationSelectedListener listener) {
        super(context, R.layout.dialog_location);
        mListener = listener;

        for (String entry : context.getResources().getStringArray(R.array.location_provinces)) {
            int split = entry.indexOf('|');
            mProvinces.add(entry.substring(0, split));
            mCities.add(entry.substring(split + 1).split(","));
        }

        mProvincePicker = (NumberPicker) findViewById(R.id.location_province);
        mProvincePicker.setDisplayedValues(mProvinces.toArray(new String[mProvinces.size()]));
        mProvincePicker.setMinValue(0);
        mProvincePicker.setMaxValue(mProvinces.size() - 1);
        mProvincePicker.setWrapSelectorWheel(false);
        mProvincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal);
            }
        });

        mCityPicker = (NumberPicker) findViewById(R.id.location_city);
        mCityPicker.setWrapSelectorWheel(false);
        mCityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        showCities(0);

        findViewById(R.id.location_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    int province = mProvincePicker.getValue();
                    mListener.onSelected(mProvinces.get(province), mCities.get(province)[mCityPicker.getValue()]);
                }
            }
        });
        findViewById(R.id.location_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the city wheel with the cities of the province at this index. The displayed values
     * are cleared before the range changes, since the picker checks them against the range.
     */
    private void showCities(int province) {
        String[] cities = mCities.get(province);
        mCityPicker.setDisplayedValues(null);
        mCityPicker.setMinValue(0);
        mCityPicker.setMaxValue(cities.length - 1);
        mCityPicker.setDisplayedValues(Arrays.copyOf(cities, cities.length));
        mCityPicker.setValue(0);
    }
}
