/*
 * Hosts a four-page ViewPager (integrated chat, public chat, private chat, fans list) and keeps
 * four tab views in step with the current page. onFinishInflate builds the pages, wires the tabs
 * and registers for EventBus events. onDataChanged routes each event type to the chat windows:
 * most go to the integrated window, public messages go to both the integrated and public windows,
 * and private messages and the current user's awards go to the private window with an animated
 * tip. Once-per-room flags for the welcome and greeting messages are reset on SWITCH_STAR_IN_LIVE.
 * Tab taps move the pager; page swipes only update the tabs.
 */
package com.quaberia.xiuchang.widget.live.center;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.widget.FansListViewPager;
import com.lorrovio.lib.CacheStore.Protocol.VipLevel;
import com.lorrovio.lib.event.EventBus;
import com.lorrovio.lib.event.EventHelper;
import com.lorrovio.lib.event.EventListener;
import com.lorrovio.lib.event.EventType;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.CacheManager;
import com.lorrovio.lib.helper.LevelUtil;
import com.lorrovio.lib.helper.LiveRoomHelper;
import com.lorrovio.lib.helper.SyncHelper;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.model.AudienceResult;
import com.lorrovio.lib.model.Finance;
import com.lorrovio.lib.model.GodOfWealth;
import com.lorrovio.lib.model.Message;
import com.lorrovio.lib.model.StarInfoResult;
import com.lorrovio.lib.model.UserInfoResult;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.ui.adapter.ViewPagerAdapter;
import com.lorrovio.lib.widget.chat.ChatItem;
import com.lorrovio.lib.widget.chat.ChatWindow;
import com.lorrovio.sdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间弹幕聊天区域
 */
public class LiveCenterArea extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener,
        EventListener {
    /**
     * The three chat windows are created in onFinishInflate before the event registrations that
     * feed them.
     */
    private ChatWindow integratedChat;
    private ChatWindow publicChat;
    private ChatWindow privateChat;
    /**
     * There are separate flags per login state, so a user who logs in after seeing the login
     * welcome still gets the recharge welcome once.
     */
    private boolean welcomeLoginShown;
    private boolean welcomeRechargeShown;
    /**
     * Tabs in page order 0 to 3. The list grows past its initial capacity as onFinishInflate adds
     * all four.
     */
    private ArrayList<View> tabViews = new ArrayList<View>(1);
    /**
     * Makes the greeting go out once per room.
     */
    private boolean starInfoShown = false;
    private ViewPager viewPager;

    public LiveCenterArea(Context context) {
        super(context);
    }

    public LiveCenterArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void selectTab(int position, boolean gotoPage) {
        // The fixed bound of 4 relies on onFinishInflate having added all four tabs.
        for (int i = 0; i < 4; i++) {
            if (i == position) {
                tabViews.get(i).setSelected(true);
            } else {
                tabViews.get(i).setSelected(false);
            }
        }

        // 切换到指定页
        if (gotoPage && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        // 清除私信提示
        if (position == 2) {
            ImageView imageView = (ImageView) this.findViewById(R.id.id_new_private_message);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                ((AnimationDrawable) drawable).stop();
                imageView.setImageDrawable(null);
            }
            imageView.setVisibility(GONE);
        }
    }

    /**
     * 显示收到新的私信的提示
     */
    private void showPrivateMessageTip() {
        // The tip is shown only while the private tab is not selected; otherwise the new message
        // is already on screen.
        if (!findViewById(R.id.id_private_chat).isSelected()) {
            ImageView imageView = (ImageView) this.findViewById(R.id.id_new_private_message);
            imageView.setVisibility(VISIBLE);
            // The resource is set first so that getDrawable returns the animation to start.
            imageView.setImageResource(R.drawable.xml_new_private_message_tip);
            ((AnimationDrawable) imageView.getDrawable()).start();
        }
    }

    /**
     * 显示欢迎词
     */
    public final void showWelcomeMessage() {
        // Picks the recharge or the login welcome by login state. Each is shown once, until a room
        // switch resets its flag.
        if (AccountUtils.isLoggedIn()) {
            if (!welcomeRechargeShown) {
                // A cached recharge_award value is appended to the first line when present.
                if (CacheManager.getAppCache().get("recharge_award") == null) {
                    integratedChat.addMessage(getContext().getString(R.string.welcome_notice_recharge));
                } else {
                    integratedChat.addMessage(getContext().getString(R.string.welcome_notice_recharge)
                            + CacheManager.getAppCache().get("recharge_award"));
                }
                integratedChat.addMessage(getContext().getString(R.string.welcome_message_line_two));
                welcomeRechargeShown = true;
            }
        } else {
            if (!welcomeLoginShown) {
                if (CacheManager.getAppCache().get("recharge_award") == null) {
                    integratedChat.addMessage(getContext().getString(R.string.welcome_notice_login));
                } else {
                    integratedChat.addMessage(getContext().getString(R.string.welcome_notice_login)
                            + CacheManager.getAppCache().get("recharge_award"));
                }
                integratedChat.addMessage(getContext().getString(R.string.welcome_message_line_two));
                welcomeLoginShown = true;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN posts, so there is one event per gesture. The super call still delivers
        // the touch to child views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            EventBus.getInstance().post(EventType.LIVE_CENTER_CLICK);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The tab ids map to page indexes 0 to 3, in the same order as tabViews and the pager's
        // views.
        switch (viewId) {
            // 综合弹幕窗口
            case R.id.id_integrated_channels:
                selectTab(0, true);
                break;
            // 公共弹幕窗口
            case R.id.id_public_chat:
                selectTab(1, true);
                break;
            // 私信弹幕窗口
            case R.id.id_private_chat:
                selectTab(2, true);
                break;
            // 观众列表
            case R.id.id_fans_list:
                selectTab(3, true);
                break;
        }
    }

    @Override
    public void onDataChanged(EventType type, Object value) {
        if (EventType.AUDIENCE_COUNT_CHANGE.equals(type)) {
            // This event comes from AudienceListView after it stores the audience, so the stored
            // result is present. The header shows the display count in parentheses, for example
            // "(120)".
            AudienceResult audienceResult = RoomState.getPreviousAudience();
            ((TextView) LiveCenterArea.this.findViewById(R.id.id_audience_count)).setText("("
                    + audienceResult.getData().getFakedCount() + ")");
        } else if (type == EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE) {
            // Public messages appear in both the integrated and the public window.
            integratedChat.addMessage((Message.ReceiveModel) value);
            publicChat.addMessage((Message.ReceiveModel) value);
        } else if (type == EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE) {
            privateChat.addMessage((Message.ReceiveModel) value);
            showPrivateMessageTip();
        }
        // 综合弹幕消息
        else if (type == EventType.CHAT_WINDOW_INTEGRATED_MESSAGE) {
            integratedChat.addMessage(value);
        } else if (type == EventType.MESSAGE_PARSE_GIFT_NOTIFY) {
            // Gift values of any other type are dropped.
            if (value instanceof Message.SendGiftModel) {
                Message.SendGiftModel gift = (Message.SendGiftModel) value;
                // Win coins are summed, and a positive sum replaces the array with one element.
                // For example, [5, 10, 0] becomes [15]; an all-zero array is kept as it is.
                int sum = 0;
                for (int winCoin : gift.getData().getWinCoin()) {
                    sum += winCoin;
                }
                if (sum > 0) {
                    gift.getData().setWinCoin(new int[] { sum });
                }
                integratedChat.addMessage(gift);
            }
        }
        // 财富之神的赠送的福袋广播
        else if (type == EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE) {
            // The value is a JSON string; if parsing gives null, the broadcast is ignored.
            GodOfWealth godOfWealth = JsonUtils.fromJson((String) value, GodOfWealth.class);
            if (godOfWealth != null) {
                godOfWealth.getData().setCoinOrigin();
                // 遍历中奖观众，如果中了福袋就给他推送中奖提醒
                boolean receivePrivateAward = false;
                // Every award goes to the integrated window. An award whose user id matches the
                // logged-in user also goes to the private window with the tip.
                for (GodOfWealth.AwardUser award : godOfWealth.getData().getAwardUser()) {
                    if (AccountUtils.isLoggedIn() && award.getUser().getId() == UserSession.getUserInfo().getData().getId()) {
                        privateChat.addMessage(award);
                        showPrivateMessageTip();
                        receivePrivateAward = true;
                    }
                    integratedChat.addMessage(award);
                }
                // A logged-in user who won nothing gets the "other award" entry privately instead.
                if (AccountUtils.isLoggedIn() && !receivePrivateAward) {
                    privateChat.addMessage(godOfWealth.getData().getOtherAward());
                    showPrivateMessageTip();
                }
                UserSession2.refreshUserInfo(getContext(), false, false, false, false, false, false);
            }
        }
        // 直播间打开时的欢迎词
        else if (EventType.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(type)) {
            // The greeting is sent once per room until SWITCH_STAR_IN_LIVE clears the flag.
            if (!starInfoShown) {
                starInfoShown = true;
                LiveRoomHelper.sendGreetingMessage(getContext());
            }
        }
        // 主播升级的广播
        else if (EventType.STAR_UPGRADE.equals(type)) {
            StarInfoResult starInfoResult = RoomState.getStarInfo();
            VipLevel vipLevel = starInfoResult.getData().getUser().getVipType();
            Finance finance = starInfoResult.getData().getUser().getFinance();
            // The level stays 0 when the star has no finance data; otherwise it comes from the
            // total coin spend.
            long level = 0;
            if (finance != null) {
                level = LevelUtil.getLevelInfo(finance.getCoinSpendTotal()).getLevel();
            }
            // The final true marks a star upgrade item; the user upgrade below passes false and a
            // star level of 0.
            ChatItem item = new ChatItem(RoomState.getStarId(), RoomState.getStarNickName(), vipLevel,
                    RoomState.getStarLevel(), level, true);
            integratedChat.addMessage(item);
        }
        // 用户升级的广播
        else if (EventType.USER_UPGRADE.equals(type)) {
            // Built from the current session's user data and spend level.
            UserInfoResult.Data userInfo = UserSession.getUserInfo().getData();
            ChatItem item = new ChatItem(userInfo.getId(), userInfo.getNickName(), userInfo.getVipType(), 0,
                    LevelUtil.getLevelInfo(userInfo.getFinance().getCoinSpendTotal()).getLevel(), false);
            integratedChat.addMessage(item);
        } else if (EventType.WEB_SOCKET_RECONNECT.equals(type)) {
            integratedChat.addMessage(value.toString());
        }
        // 禁言提示
        else if (EventType.SHUT_UP.equals(type)) {
            // The value must be a Long number of seconds; it is formatted into shut_up_prompt.
            long second = (Long) value;
            integratedChat.addMessage(getContext().getString(R.string.shut_up_prompt, second));
        }
        // 取消禁言提示
        else if (EventType.RECOVER_SHUT_UP.equals(type)) {
            integratedChat.addMessage(getContext().getString(R.string.recover_prompt));
        }
        // 幸运带币中奖
        else if (EventType.SLOT_WIN_ROOM.equals(type)) {
            // The slot win is shown in the integrated window after a 6000 ms delay.
            this.postDelayed(new Runnable() {

                @Override
                public void run() {
                    integratedChat.addMessage(value);
                }
            }, 6000);
        }
        // 羽毛升级通知，只在综合弹幕中显示
        else if (EventType.MESSAGE_PARSE_FEATHER_NOTIFY.equals(type)) {
            integratedChat.addMessage(value);
        } else if (EventType.SWITCH_STAR_IN_LIVE.equals(type)) {
            // Clearing all three once-flags lets the new room show its welcome and greeting again.
            welcomeRechargeShown = false;
            welcomeLoginShown = false;
            starInfoShown = false;
        }
        // 国王降临， 王权下放的广播
        else if (EventType.MESSAGE_PARSE_TREASURE_ROOM.equals(type)) {
            Message.TreasureRoomModel model = (Message.TreasureRoomModel) value;
            boolean gotPrivateMessage = false;
            List<Message.TreasureRoomModel.Data> treasureList = model.getDataList();

            // Entries 0 to 4 take their current award user from the first to fifth award user in
            // turn. Later entries get none assigned here.
            for (int i = 0, length = treasureList.size(); i < length; i++) {
                Message.TreasureRoomModel.Data data = treasureList.get(i);
                if (i == 0) {
                    data.setCurrentAwardUser(data.getFirstAwardUser());
                } else if (i == 1) {
                    data.setCurrentAwardUser(data.getSecondAwardUser());
                } else if (i == 2) {
                    data.setCurrentAwardUser(data.getThirdAwardUser());
                } else if (i == 3) {
                    data.setCurrentAwardUser(data.getFourthAwardUser());
                } else if (i == 4) {
                    data.setCurrentAwardUser(data.getFifthAwardUser());
                }

                // 是否自己中了国王
                boolean isMyKing = data.getCurrentAwardUser() != null
                        && data.getCurrentAwardUser().getUserId() == UserSession.getUserInfo().getData().getId();

                // 中奖后收到私人提醒
                if (!gotPrivateMessage && AccountUtils.isLoggedIn() && (i == length - 1 || isMyKing)) {
                    privateChat.addMessage(data);
                    UserSession2.refreshUserInfo(getContext(), false, false, false, false, false, false);
                    gotPrivateMessage = true;
                }

                // Entries past index 4 are never shown in the integrated window.
                if (i <= 4) {
                    integratedChat.addMessage(data);// 只有前五条在综合弹幕中播报
                }
            }
        } else if (EventType.PUBLIC_MESSAGE.equals(type)) {
            // These two events switch pages from code, so gotoPage is true.
            selectTab(1, true);
        } else if (EventType.PRIVATE_MESSAGE.equals(type)) {
            selectTab(2, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        // XML children exist only once inflation is finished, so all lookups happen here.
        super.onFinishInflate();

        findViewById(R.id.id_integrated_channels).setOnClickListener(this);
        // The first tab starts selected, matching the pager's default page 0.
        findViewById(R.id.id_integrated_channels).setSelected(true);
        findViewById(R.id.id_public_chat).setOnClickListener(this);
        findViewById(R.id.id_private_chat).setOnClickListener(this);
        findViewById(R.id.id_fans_list).setOnClickListener(this);

        // This order must match the views list below and the page indexes used in selectTab.
        tabViews.add(findViewById(R.id.id_integrated_channels));
        tabViews.add(findViewById(R.id.id_public_chat));
        tabViews.add(findViewById(R.id.id_private_chat));
        tabViews.add(findViewById(R.id.id_fans_list));

        viewPager = (ViewPager) findViewById(R.id.live_viewPager);

        View v1 = View.inflate(getContext(), R.layout.integrated_channels_chat_window, null);
        integratedChat = (ChatWindow) v1.findViewById(R.id.integrated_channels_chat_window);
        integratedChat.setShowSender(false);// 综合频道不显示发言者信息

        View v2 = View.inflate(getContext(), R.layout.public_chat_window, null);
        publicChat = (ChatWindow) v2.findViewById(R.id.public_chat_window);
        publicChat.setShowSender(false);// 公聊频道不显示发言者信息

        View v3 = View.inflate(getContext(), R.layout.private_chat_window, null);
        privateChat = (ChatWindow) v3.findViewById(R.id.private_chat_window);
        privateChat.setShowSender(true);// 私信频道显示发言者信息

        View v4 = View.inflate(getContext(), R.layout.live_fans, null);
        FansListViewPager liveFans = (FansListViewPager) v4.findViewById(R.id.live_fans);
        // The fans page is set up with the room id current at inflation time.
        liveFans.initPages(RoomState.getRoomId());

        List<View> views = new ArrayList<View>(4);
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);
        // Pages are added in the same order as the tabs.
        viewPager.setAdapter(new ViewPagerAdapter<View>(views));
        viewPager.setOnPageChangeListener(this);

        EventBus.getInstance().register(EventType.CHAT_WINDOW_INTEGRATED_MESSAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_WIN, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, this, EventHelper.getDefault());

        EventBus.getInstance().register(EventType.SLOT_WIN_ROOM, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_FEATHER_NOTIFY, this, EventHelper.getDefault());

        EventBus.getInstance().register(EventType.MESSAGE_PARSE_GIFT_NOTIFY, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.MESSAGE_PARSE_TREASURE_ROOM, this, EventHelper.getDefault());

        EventBus.getInstance().register(EventType.AUDIENCE_COUNT_CHANGE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.REQUEST_LIVE_STAR_INFO_SUCCESS, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.USER_UPGRADE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.STAR_UPGRADE, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.WEB_SOCKET_RECONNECT, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.SHUT_UP, this, EventHelper.getDefault());
        EventBus.getInstance().register(EventType.RECOVER_SHUT_UP, this, EventHelper.getDefault());

        // 切换到房间
        EventBus.getInstance().register(EventType.SWITCH_STAR_IN_LIVE, this, EventHelper.getDefault());

        // 切换到公聊页
        EventBus.getInstance().register(EventType.PUBLIC_MESSAGE, this, EventHelper.getDefault());
        // 切换到私信页
        EventBus.getInstance().register(EventType.PRIVATE_MESSAGE, this, EventHelper.getDefault());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager is already on this page, so only the tabs update; choosing index 2 also clears
        // the private tip. The new index is then posted as CHAT_PAGE_CHANGE.
        selectTab(position, false);
        EventBus.getInstance().post(EventType.CHAT_PAGE_CHANGE, position);
        // Page 0 triggers no reload; pages 1 to 3 each call SyncHelper.reloadAll.
        switch (position) {
            // 综合
            case 0:
                break;
            // 公聊
            case 1:
                SyncHelper.reloadAll();
                break;
            // 私聊
            case 2:
                SyncHelper.reloadAll();
                break;
            // 用户列表
            case 3:
                SyncHelper.reloadAll();
                break;
        }
    }

}
