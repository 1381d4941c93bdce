package com.lorrovio.lib.ui;

import android.support.v4.app.Fragment;

import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession2;

/**
 * 基础Fragment. A fragment that opens the auth-code dialog for a mission stores the mission id in
 * mCurMissionId; the confirmed code then claims that mission's reward.
 */
public class BaseFragment extends Fragment implements DrawBonusListener, AuthCodeConfirmListener {

    /**
     * The mission whose reward the next confirmed auth code claims.
     */
    protected String mCurMissionId;

    @Override
    public void onAuthCodeConfirmed(String authCode) {
        if (mCurMissionId != null && getActivity() != null) {
            UserSession2.awardMission(mCurMissionId, authCode, getActivity());
        }
    }

    @Override
    public void onDrawBonusSuccess() {
        ToastUtils.dismissLoadingDialog();
    }

    @Override
    public void onDrawBonusError(int errorCode) {
        ToastUtils.dismissLoadingDialog();
    }
}
