/*
 * Side menu for a logged-in user, wired up after inflation. The item views get this page as their
 * click listener, the plaza item and the online-count label start selected, and refresh() fills in
 * avatar, nickname, online visitor count and pending mission count. A click either asks the
 * PageOpenListener for an in-app page or starts an activity, and only page items move the
 * highlight. The online-count label is a second handle for the plaza page and is highlighted
 * together with it. setPageListener must be called before a page item is clicked, since onClick
 * uses the listener without a null check.
 */
package com.quaberia.xiuchang.widget.main.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.OfficialTopicListActivity;
import com.quaberia.xiuchang.activity.Refreshable;
import com.quaberia.xiuchang.activity.SettingsActivity;
import com.quaberia.xiuchang.activity.UserZoneActivity;
import com.lorrovio.lib.api.ApiClient;
import com.lorrovio.lib.api.ResultCallback;
import com.lorrovio.lib.CacheStore.Protocol.PageType;
import com.lorrovio.lib.config.stats.SlidingDrawerItem;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.CountUtils;
import com.lorrovio.lib.helper.ImageLoader;
import com.lorrovio.lib.helper.ToastUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.MissionListResult;
import com.lorrovio.lib.model.OnlineVisitorCountResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.PageOpenListener;
import com.lorrovio.sdk.request.BaseResult;

/**
 * 登录后的侧拉菜单 Page
 */
public class LeftMenuLoginPage extends LinearLayout implements View.OnClickListener ,Refreshable{

	private TextView nameView;
	private PageOpenListener pageListener;
    /**
     * The item currently highlighted, kept so that a repeat click on the same item leaves the
     * highlights alone.
     */
    private View selectedView;

    public LeftMenuLoginPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Clickable label showing the online count; bound in onFinishInflate.
     */
    TextView onlineCountView;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		findViewById(R.id.already_login_panel).setOnClickListener(this);
		findViewById(R.id.star_coin_center).setOnClickListener(this);
		findViewById(R.id.plaza_login).setOnClickListener(this);
		findViewById(R.id.rank_top_login).setOnClickListener(this);
        findViewById(R.id.btn_family).setOnClickListener(this);
        findViewById(R.id.btn_official_topic).setOnClickListener(this);
		findViewById(R.id.setting_login).setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.name);
		onlineCountView = (TextView) findViewById(R.id.online_count);
        onlineCountView.setOnClickListener(this);
		
		// Plaza starts selected, and the online-count label shares its highlight.
		selectedView = findViewById(R.id.plaza_login);
		selectedView.setSelected(true);
        onlineCountView.setSelected(true);
		// Fills in the data as soon as the views are bound.
		refresh();
	}
	
	/**
	 * Clears the highlight from every menu item, including the avatar and name, which this class
	 * does not register for clicks.
	 */
	private void resetSelection(){
		findViewById(R.id.head_portrait).setSelected(false);
		findViewById(R.id.name).setSelected(false);
		findViewById(R.id.star_coin_center).setSelected(false);
		findViewById(R.id.plaza_login).setSelected(false);
		findViewById(R.id.rank_top_login).setSelected(false);
        findViewById(R.id.btn_family).setSelected(false);
        findViewById(R.id.btn_official_topic).setSelected(false);
		findViewById(R.id.setting_login).setSelected(false);
        onlineCountView.setSelected(false);
	}
	
	/**
	 * performClick routes through onClick, so the listener is asked for the plaza page and the
	 * highlight resets as for a real tap; this needs pageListener to be set.
	 */
	public final void selectDefault(){
		selectedView = findViewById(R.id.plaza_login);
		selectedView.performClick();
	}

	public final void setPageListener(PageOpenListener listener) {
		pageListener = listener;
	}
	
	@Override
	public final void refresh() {
		// Profile fields update only when logged in; the online-count request and the mission
		// count run in either state.
		if (AccountUtils.isLoggedIn()) {
			UserInfoResult result = UserSession.getUserInfo();
			String imageUrl = result.getData().getPicUrl();
			String nickName = result.getData().getNickName();
			// 显示头像
			if (imageUrl != null) {
				ImageView view = (ImageView) findViewById(R.id.head_portrait);
				// Passes the view's current size, which is 0 before the first layout, as when
				// called from onFinishInflate.
				ImageLoader.loadImage(view, imageUrl, view.getWidth(), view.getHeight(), R.drawable.default_user_bg);
			}
			// 显示昵称
			if (nickName != null) {
				nameView.setText(nickName);
			}
		}
		//获取在线人数
		ApiClient.getInstance().requestOnlineVisitorCount( new ResultCallback() {
            @Override
            public void onFailure(BaseResult baseResult) {
                ToastUtils.showToastText("", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                OnlineVisitorCountResult t = (OnlineVisitorCountResult) baseResult;
                OnlineVisitorCountResult.Data data = t.getData();
                long onlineVisitorCount = data.getOnlineVisitorCount();
                // The raw count is replaced in the model by its display form, so the cached object
                // holds the display value. The (int) cast keeps only the low 32 bits, so counts
                // above 2,147,483,647 wrap.
                data.setOnlineVisitorCount(CountUtils.toDisplayCount((int) onlineVisitorCount));
                // Stored without a lifetime argument.
                CacheManager.getAppCache().put("OnlineVisitorCount", t);

                if (t != null) {
                    // Formats the stored display value into the R.string.online_count template.
                    String onlineUniversbeStr = getResources().getString(R.string.online_count, t.getData().getOnlineVisitorCount());
                    onlineCountView.setText(onlineUniversbeStr);
                }
            }
        });
		
		// The mission count is read only from the cache and is never fetched here; a missing entry
		// shows blank text.
		MissionListResult missionResult = (MissionListResult) CacheManager.getAppCache().get("MissionList");
		if(missionResult!=null){
			int uncompletedCount = missionResult.getData().getUncompletedCount();
			((TextView)findViewById(R.id.mission_count)).setText(""+uncompletedCount);
		}else{
			((TextView)findViewById(R.id.mission_count)).setText("");
		}
	}

	@Override
	public void onClick(View view) {
		// Page items (rank, plaza or online count, family) keep view non-null so the highlight
		// moves. Activity launches and unknown ids set view to null, so the highlight stays where
		// it was.
		switch (view.getId()) {
		case R.id.rank_top_login:
			pageListener.onOpenPageRequested(PageType.PAGE_TYPE_RANK);
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.RANK_LIST.getValue());
			break;
		case R.id.plaza_login:
        // The online-count label opens the same page as plaza.
        case R.id.online_count:
			pageListener.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.LIVE_PLAZA.getValue());
			break;
		case R.id.btn_family:
            pageListener.onOpenPageRequested(PageType.PAGE_TYPE_FAMILY);
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.FAMILY_PAGE.getValue());
            break;
        case R.id.btn_official_topic://官方话题
            getContext().startActivity(new Intent(getContext(), OfficialTopicListActivity.class));
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.OFFICIAL_TOPIC.getValue());
            view = null;
            break;
		case R.id.star_coin_center:
            // Star coin center does nothing and leaves the highlight unchanged.
            view = null;
			break;
		case R.id.already_login_panel:
			getContext().startActivity(new Intent(getContext(), UserZoneActivity.class));
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.USER_SIMPLE_INFO.getValue());
            view = null;
			break;
		case R.id.setting_login:
			getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
            com.umeng.a.c.b(getContext(), "key_sliding_drawer_item_click", SlidingDrawerItem.SETTINGS.getValue());
            view = null;
			break;
        default:
                view = null;
            break;
		}
		
		// Plaza and the online count are highlighted as a pair whichever one was tapped, and this
		// branch runs even when plaza is already selected.
		if(view !=null && (view.getId()==R.id.online_count||view.getId()==R.id.plaza_login)){
            resetSelection();
            selectedView.setSelected(false);
            selectedView = findViewById(R.id.plaza_login);
            selectedView.setSelected(true);
            onlineCountView.setSelected(true);
        }else if (view !=null && view != selectedView) {
			resetSelection();
			selectedView = view;
			selectedView.setSelected(true);
		}
	}
}
