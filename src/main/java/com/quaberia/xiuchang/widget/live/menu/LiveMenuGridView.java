/*
 * A four-column grid that holds one page of the live-room menu. bindItems pairs each grid position
 * with a LiveMenuItem from a list parallel to the adapter's titles and icons. onItemClick maps a
 * tapped position to that item and opens the matching screen or dialog, using room data read from
 * RoomState at click time. Every click ends by posting CLOSE_LIVE_MENU.
 */
package com.quaberia.xiuchang.widget.live.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.activity.AdviseActivity;
import com.quaberia.xiuchang.activity.FansListActivity;
import com.quaberia.xiuchang.activity.LoginActivity;
import com.quaberia.xiuchang.activity.MountMallActivity;
import com.quaberia.xiuchang.activity.SendBroadcastActivity;
import com.quaberia.xiuchang.activity.SongOrderActivity;
import com.quaberia.xiuchang.activity.UserZoneActivity;
import com.quaberia.xiuchang.activity.WonderGiftActivity;
import com.quaberia.xiuchang.widget.live.NicknameDialog;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.DisplayUtils;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.ui.RoomState;

import java.util.List;

public class LiveMenuGridView extends GridView implements AdapterView.OnItemClickListener {
	private List<LiveMenuItem> menuItems;

	public LiveMenuGridView(Context context) {
		super(context);
		this.initAttributes();
	}

	public LiveMenuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttributes();
	}

	/**
	 * Layout is fixed: four stretched columns, dp-based padding and spacing, and a transparent
	 * selector. With eight items per page from LiveMenuViewPager, this gives up to two rows.
	 */
	private void initAttributes() {
		this.setSelector(R.drawable.transparent);
		this.setNumColumns(4);
		int padding = DisplayUtils.dpToPx(5);
		this.setPadding(padding, padding, padding, padding);
		this.setVerticalSpacing(DisplayUtils.dpToPx(8));
		this.setHorizontalSpacing(DisplayUtils.dpToPx(4));
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setGravity(Gravity.CENTER);
	}

	/**
	 * The three lists must line up by index. The click listener is set last, so clicks arrive only
	 * after menuItems is assigned.
	 */
	public final void bindItems(List<String> items, List<Integer> imgs, List<LiveMenuItem> menuItems) {
		this.setAdapter(new LiveMenuAdapter(getContext(), items, imgs));
		this.menuItems = menuItems;
		this.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Room values are read fresh on each click, so they follow the room the user is in at that
		// moment.
		Context context = getContext();
		long roomId = RoomState.getRoomId();
		boolean isLive = RoomState.isLive();
		String liveId = RoomState.getLiveId2();
		long starId = RoomState.getStarId();
		String to_nick = RoomState.getStarNickName();
		int star_level = RoomState.getStarLevel();

		// Account-bound items act only when logged in, so a logged-out tap on them just closes the
		// menu. Items with no case in either switch, such as VOICE or STAR_COIN_CENTER, also just
		// close the menu.
		if (AccountUtils.isLoggedIn()) {
			// Most cases call SyncHelper.sync after starting their screen; USER_CENTER and LOGOUT
			// do not.
			switch (menuItems.get(position)) {
			case RECHARGE:
				AppHelper.openRecharge(getContext());
				SyncHelper.sync();
				break;
			case SHOP_MALL:
				Intent shopIntent = new Intent(context, MountMallActivity.class);
				shopIntent.putExtra("is_intent_from_live_menu", true);
				context.startActivity(shopIntent);
				SyncHelper.sync();
				break;
			case BROADCAST:
				Intent intent = new Intent(context, SendBroadcastActivity.class);
				intent.putExtra("room_id", roomId);
				context.startActivity(intent);
				SyncHelper.sync();
				break;
			case MODIFY_NICKNAME:
				NicknameDialog dialog = new NicknameDialog(context);
				dialog.show();
				SyncHelper.sync();
				break;
			case SONG_ORDER:
				Intent orderSongIntent = new Intent(context, SongOrderActivity.class);
				orderSongIntent.putExtra("star_id", starId);
				orderSongIntent.putExtra("star_level", star_level);
				orderSongIntent.putExtra("is_live", isLive);
				orderSongIntent.putExtra("star_song_price", RoomState.getSongPrice2());
				orderSongIntent.putExtra("live_id_key", liveId);
				context.startActivity(orderSongIntent);
				SyncHelper.sync();
				break;
			case ADVICE:
				Intent adviceIntent = new Intent(context, AdviseActivity.class);
				context.startActivity(adviceIntent);
				SyncHelper.sync();
				break;
			case USER_CENTER:
				Intent zoneIntent = new Intent(context, UserZoneActivity.class);
				context.startActivity(zoneIntent);
				break;
			case LOGOUT:
				AccountUtils.logout();
				Intent loginIntent = new Intent(context, LoginActivity.class);
				context.startActivity(loginIntent);
				break;
			}
		}

		// The fans list and wonder-gift screens open whether or not the user is logged in, and
		// both are keyed by room id.
		switch (menuItems.get(position)) {
		case FANS_LIST:
			Intent fansListIntent = new Intent(context, FansListActivity.class);
			fansListIntent.putExtra("room_id", roomId);
			context.startActivity(fansListIntent);
			SyncHelper.sync();
			break;
		case WONDER_GIFT:
			Intent wonderGiftIntent = new Intent(context, WonderGiftActivity.class);
			wonderGiftIntent.putExtra("room_id", roomId);
			wonderGiftIntent.putExtra("star_nick_name", to_nick);
			wonderGiftIntent.putExtra("star_level", star_level);
			context.startActivity(wonderGiftIntent);
			SyncHelper.sync();
			break;
		}

		
		
		// Posted after every click, including clicks that opened nothing.
		EventBus.getInstance().post(EventType.CLOSE_LIVE_MENU);
	}
}
