/*
 * Scrolling side-menu container holding a logged-in and a logged-out panel, found by id after
 * inflation. refresh() shows one panel according to AccountUtils.isLoggedIn() and passes refresh,
 * listener and default selection to that panel. The loggedIn field keeps the state from the
 * previous refresh, so a login or logout reselects the default page.
 */
package com.quaberia.xiuchang.widget.main.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.Refreshable;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.ui.PageOpenListener;

/**
 * 侧拉菜单
 */
public class LeftMenuPage extends ScrollView implements Refreshable {
	
	private LeftMenuLoginPage loginPage;
	private LeftMenuUnloginPage unloginPage;
	
	private PageOpenListener pageListener;
	/**
	 * Login state at the last refresh, compared on each refresh to detect a change.
	 */
	private boolean loggedIn;

	public LeftMenuPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void selectDefaultPage(){
		if(AccountUtils.isLoggedIn()){
			loginPage.selectDefault();
		}else{
			unloginPage.selectDefaultTab();
		}
	}

	/**
	 * Always forwarded to the logged-out panel, whatever the login state.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		unloginPage.onActivityResult(requestCode, resultCode, data);
	}
	
	public final void attachActivity(Activity activity){
		unloginPage.initTencent(activity);
	}

	/**
	 * Stored so refresh can reapply it. It goes only to the panel matching the current state, so
	 * after a state change refresh hands it to the other panel.
	 */
	public final void setPageListener(PageOpenListener listener) {
		pageListener = listener;
		if(AccountUtils.isLoggedIn()) {
			loginPage.setPageListener(listener);
		} else {
			unloginPage.setPageOpener(listener);
		}
	}
	
	@Override
	public final void refresh() {
		if(AccountUtils.isLoggedIn()) {
			findViewById(R.id.layout_left_menu_login).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_left_menu_unlogin).setVisibility(View.GONE);
			loginPage.refresh();
		} else {
			findViewById(R.id.layout_left_menu_login).setVisibility(View.GONE);
			findViewById(R.id.layout_left_menu_unlogin).setVisibility(View.VISIBLE);
			unloginPage.refresh();
		}
		setPageListener(pageListener);
		// 登录状态变化时重新选中默认页
		if(AccountUtils.isLoggedIn() != loggedIn){
			selectDefaultPage();
			loggedIn = AccountUtils.isLoggedIn();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		loginPage = (LeftMenuLoginPage) findViewById(R.id.layout_left_menu_login);
		unloginPage = (LeftMenuUnloginPage) findViewById(R.id.layout_left_menu_unlogin);

		// Set before refresh, so the first refresh sees no change and triggers no default
		// selection.
		loggedIn = AccountUtils.isLoggedIn();
		refresh();
	}

}
