/*
 * A row for one family rank entry. bind stores the data and fills three text views. A click opens
 * FamilyDetailsActivity with that family's fields when a user is logged in, or shows the login
 * dialog otherwise. bind has to run before the row is clicked.
 */
package com.quaberia.xiuchang.widget.live.center;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.FamilyDetailsActivity;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.model.LiveFamilyRankResult;

/**
 * 家族排行的项视图
 */
public class LiveFamilyItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by bind and read by onClick, so it is null until the first bind.
     */
    private LiveFamilyRankResult.Data familyData;

    public LiveFamilyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The whole row is the click target.
        setOnClickListener(this);
    }

    public final void bind(LiveFamilyRankResult.Data familyData) {
        this.familyData = familyData;
        ((TextView) findViewById(R.id.badge_name)).setText(familyData.getBadgeName());
        ((TextView) findViewById(R.id.family_name)).setText(familyData.getFamilyName());
        ((TextView) findViewById(R.id.spend_count)).setText(familyData.getTotalCost() + "");
    }

    @Override
    public void onClick(View v) {
        if (AccountUtils.isLoggedIn()) {
            // Passes the id, name, time stamp (as the creation date) and badge name of the bound
            // family.
            Intent intet = new Intent(getContext(), FamilyDetailsActivity.class);
            intet.putExtra("family_id", familyData.getId());
            intet.putExtra("family_name", familyData.getFamilyName());
            intet.putExtra("family_create_date", familyData.getTimeStamp());
            intet.putExtra("family_badge_name", familyData.getBadgeName());
            getContext().startActivity(intet);
        } else {
            // Guests get the login dialog instead of the details screen.
            AppHelper.showLoginDialog(getContext());
        }
    }
}
