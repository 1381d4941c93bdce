/*
 * Shows one of two coin-earning pages in this activity, chosen by the INTENT_PAGE_INDEX extra:
 * daily attendance, which is the default, or the mission list. onCreate reads the index into
 * mMissionType, then initViews inflates the matching layout into the container and sets the action
 * bar title. The two listener callbacks do not touch the views. They look up an added fragment by
 * tag and pass the event on to it only when it implements the matching listener.
 */
package com.quaberia.xiuchang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.fragment.DailyAttendanceFragment;
import com.lorrovio.lib.ui.BaseSlideClosableActivity;
import com.lorrovio.lib.ui.DrawBonusListener;
import com.lorrovio.lib.ui.MissionListListener;

/**
 * 去赚金币入口
 */
public class CoinMissionActivity extends BaseSlideClosableActivity implements MissionListListener {

    /**
     * Page index for daily attendance; also the fallback when the intent carries no page index.
     */
    public static final int PAGE_DAILY_ATTENDANCE = 0;

    /**
     * The switch has no case of its own for this value; any index other than 0 (for example 1 or
     * 7) falls to the mission page.
     */
    public static final int PAGE_MISSION = 1;

    public static final String INTENT_PAGE_INDEX = "free_coin_page_index";

    /**
     * Boolean extra passed on to the attendance fragment; it counts as false when absent.
     */
    public static final String INTENT_SIGN_DIRECT = "sign_direct";

    private LinearLayout mFreeCoinView;

    /**
     * Set in onCreate before initViews, which depends on it to pick the page.
     */
    private int mMissionType;

    private void initViews() {
        mFreeCoinView = (LinearLayout) findViewById(R.id.id_free_coin_view);
        View childView;
        switch (mMissionType) {
            case PAGE_DAILY_ATTENDANCE:
                mActionBar.setTitle(R.string.daily_attendance);
                // Inflated with a null parent, so the layout params come from the addView call
                // below.
                childView = getLayoutInflater().inflate(R.layout.daily_attendance_fragment, null);
                // A fragment is found only if one is already added under this tag; for null,
                // instanceof is false and the sign flag is not passed on.
                Fragment dailyAttendance = getSupportFragmentManager().findFragmentByTag("DailyAttendanceFragment");
                if(dailyAttendance instanceof  DailyAttendanceFragment) {
                    ((DailyAttendanceFragment)dailyAttendance).setSignDirectEnable(
                            getIntent().getBooleanExtra(INTENT_SIGN_DIRECT, false));
                }
                break;
            default:
                mActionBar.setTitle(R.string.coin_mission);
                childView = getLayoutInflater().inflate(R.layout.mission_fragment, null);
        }
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the page fills the container in both width
        // and height.
        mFreeCoinView.addView(childView, -1, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_coin);
        // Must run before initViews, because the switch there reads mMissionType.
        mMissionType = getIntent().getIntExtra(INTENT_PAGE_INDEX, PAGE_DAILY_ATTENDANCE);
        initViews();
    }

    @Override
    public void onDrawBonusSuccess() {
        super.onDrawBonusSuccess();
        // The event is passed on only if a fragment tagged "DailyAttendanceFragment" exists and
        // implements DrawBonusListener; otherwise only super handles it.
        Fragment foucus = getSupportFragmentManager().findFragmentByTag("DailyAttendanceFragment");
        if(foucus instanceof DrawBonusListener) {
            DrawBonusListener dailyAttendance = (DrawBonusListener)foucus;
            dailyAttendance.onDrawBonusSuccess();
        }
    }

    @Override
    public void onMissionListChanged() {
        // Uses the tag "MissionFragment"; with no such fragment, or one not implementing the
        // listener, the change is dropped.
        Fragment mission = getSupportFragmentManager().findFragmentByTag("MissionFragment");
        if(mission instanceof MissionListListener) {
            MissionListListener missionList = (MissionListListener)mission;
            missionList.onMissionListChanged();
        }
    }
}
