/*
 * Login prompt bar that is visible only while no user is logged in. refresh sets the visibility
 * from AccountUtils, and register subscribes the bar to user-info updates, which rerun refresh,
 * and to login requests, which shake the bar when it is on screen. Its two buttons, wired in
 * onFinishInflate, start either a QQ login through the Tencent SDK or the regular login screen.
 */
package com.quaberia.xiuchang.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.activity.MainActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UserSession2;

import org.json.JSONObject;

public class FastLoginView extends LinearLayout implements View.OnClickListener, Refreshable, EventListener
{

	public FastLoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Nothing reaches onDataChanged until this is called with the owner's event helper.
	 */
	public final void register(EventHelper helper)
	{
		EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this, helper);
		EventBus.getInstance().register(EventType.PLEASE_LOGIN, this, helper);
	}

	@Override
	public final void refresh()
	{
		setVisibility(AccountUtils.isLoggedIn() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.id_qq_login_button:
				// Any earlier Tencent session is logged out before login starts, so authorization
				// begins from no existing session.
				final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getContext());
				mTencent.logout(getContext());
				// The context is cast to MainActivity, so this button requires the view to live in
				// that activity; in any other context the cast throws.
				mTencent.login((MainActivity) getContext(), "all", new IUiListener(){

					@Override
					public void onCancel()
					{
					}

					@Override
					public void onComplete(JSONObject object)
					{
						// optString does not throw on a missing key, so qqLogin is reached even
						// when the reply lacks a field.
						String accessToken = object.optString("access_token");
						String openId = object.optString("openid");
                        UserSession2.qqLogin(getContext(), openId, accessToken,"YOUR_QQ_APP_ID");
					}

					@Override
					public void onError(UiError error)
					{
					}
				});
				break;
			case R.id.id_login_btn:
				SyncHelper.sync();

				getContext().startActivity(new Intent(getContext(), LoginActivity.class));
				break;
		}
	}

	@Override
	public void onDataChanged(EventType type, Object data)
	{
		if (EventType.USER_INFO_UPDATE.equals(type))
			refresh();
		else if (type.equals(EventType.PLEASE_LOGIN) && isShown() && getVisibility() == View.VISIBLE)
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The buttons are bound here because the child views exist only once inflation has
		// finished.
		findViewById(R.id.id_qq_login_button).setOnClickListener(this);
		findViewById(R.id.id_login_btn).setOnClickListener(this);
	}

}
