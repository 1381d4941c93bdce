/*
 * A tap button that sends one feather to the current star, adjusts the locally held feather and
 * spend counts, and flies a feather image from the button toward RoomState's animation target. Its
 * count label is refreshed from FeatherManager on inflate and on feather, send-failure and
 * user-info events. It hides while the input method is open or the chat page index is 3 or more,
 * and comes back when those end unless a long press has turned automatic showing off.
 */
package com.quaberia.xiuchang.widget.live.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberia.xiuchang.R;
import com.umeng.a.c;
import com.lorrovio.lib.constant.stat.MenuClickLabel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.FeatherManager;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.label.Labels;

public class UserFeatherView extends RelativeLayout implements View.OnClickListener, EventListener {

	private ImageView featherImage;
	/**
	 * This starts true, and a long press sets it false; nothing shown sets it back, so
	 * showIfEnabled stops restoring visibility from then on.
	 */
	private boolean autoShowEnabled = true;

	public UserFeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showIfEnabled() {
		if (autoShowEnabled) {
			setVisibility(View.VISIBLE);
		}
	}

	private void updateFeatherCount() {
		((TextView) findViewById(R.id.id_user_feather_num)).setText("×" + FeatherManager.getFeatherCount2());
	}

	@Override
	public void onClick(View v) {
		if (AccountUtils.isLoggedIn()) {
			if (FeatherManager.getFeatherCount2() > 0) {
				// A send is refused while the previous feather's animation has not ended, which
				// allows one flight at a time; when there is no earlier image, sending goes ahead.
				final Animation featherImageAnimation = featherImage != null ? featherImage.getAnimation() : null;
				boolean isAnimationRunning = featherImageAnimation != null && !featherImageAnimation.hasEnded();
				if (!isAnimationRunning) {
					FeatherManager.sendFeather(RoomState.getStarId());
					UserInfoResult userInfo = UserSession.getUserInfo();
					// The session's finance record is adjusted locally, feather count down one and
					// spend total up one; for example, 5 feathers and 20 spent become 4 and 21.
					int featherCount = userInfo.getData().getFinance().getFeatherCount();
					featherCount -= 1;
					userInfo.getData().getFinance().setFeatherCount(featherCount);
					long coinSpendTotal = userInfo.getData().getFinance().getCoinSpendTotal() + 1;
					userInfo.getData().getFinance().setCoinSpendTotal(coinSpendTotal, true);
					updateFeatherCount();
					// A new image is made per send, so the running check always looks at the
					// latest animation. It flies over the window's content (a view outside the
					// window never runs its animation); the previous, landed one is removed.
					ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
					if (featherImage != null && featherImage.getParent() == content) {
						content.removeView(featherImage);
					}
					featherImage = new ImageView(getContext());
					featherImage.setImageResource(R.drawable.img_animation_feather);
					content.addView(featherImage, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					FeatherManager.animateFeather(featherImage, findViewById(R.id.id_user_feather_img), RoomState.getAnimationTarget());
					SyncHelper.reloadAll();
				}
			}
		} else {
			AppHelper.showMessageDialog(getContext(), Labels.getConfirm(), Labels.getClose(), Labels.getEmpty());
		}
		// This is checked after any send, so the tap that uses the last feather also shows the
		// toast; a logged-out tap shows it too whenever the count reads zero.
		if (FeatherManager.getFeatherCount2() == 0) {
			Toast.makeText(getContext(), "玫瑰已送完,看看礼物包裹吧", Toast.LENGTH_SHORT).show();
		}

		// 统计“发送玫瑰按钮”点击次数
		c.b(getContext(), "key_liveroom_bottom_popmenu_item_click", MenuClickLabel.SEND_FEATHER.getLabel());
	}

	@Override
	public void onDataChanged(EventType eventType, Object data) {
		if (EventType.GET_FEATHER_SUCCESS.equals(eventType)) {
			updateFeatherCount();
		} else if (EventType.SEND_FEATHER_FAILURE.equals(eventType)) {
			updateFeatherCount();
		} else if (EventType.USER_INFO_UPDATE.equals(eventType)) {
			updateFeatherCount();
		} else if (EventType.INPUT_METHOD_OPENED.equals(eventType)
				|| (EventType.CHAT_PAGE_CHANGE.equals(eventType) && ((Integer) data).intValue() >= 3)) {
			if (getVisibility() == View.VISIBLE) {
				setVisibility(View.INVISIBLE);
			}
		} else if (EventType.INPUT_METHOD_CLOSED.equals(eventType)
				|| (EventType.CHAT_PAGE_CHANGE.equals(eventType) && ((Integer) data).intValue() < 3)) {
			showIfEnabled();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The click handler and the first label update need the inflated children, so they are set
		// here rather than in the constructor.
		setOnClickListener(this);
		updateFeatherCount();
		EventBus.getInstance().register(EventType.GET_FEATHER_SUCCESS, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.SEND_FEATHER_FAILURE, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.USER_INFO_UPDATE, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.CHAT_PAGE_CHANGE, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.INPUT_METHOD_OPENED, this, EventHelper.getDefault());
		EventBus.getInstance().register(EventType.INPUT_METHOD_CLOSED, this, EventHelper.getDefault());
		setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click follows, and automatic
				// showing stays off.
				setVisibility(View.INVISIBLE);
				autoShowEnabled = false;
				return true;
			}
		});
	}
}
