package com.quaberia.xiuchang.activity;

import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrovio.lib.AppResources;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.AppHelper;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.lib.ui.RoomState;
import com.lorrovio.lib.widget.chat.ChatWindow;
import com.lorrovio.lib.widget.chat.span.UserSpan;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the live room tests share: entering a room, reading its chats, typing, and closing it. */
final class LiveScreens {

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private LiveScreens() {
    }

    /** The intent a room tile starts LiveActivity with, for a live star room (room id = star id). */
    static Intent roomIntent(long roomId, String nick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
        return intent.putExtra("room_id", roomId).putExtra("star_id", roomId).putExtra("is_live", true)
                .putExtra("star_nick_name", nick).putExtra("star_level", 10);
    }

    /** Builds and shows an activity, closed again by closeAll. */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Opens the room and waits until its star info is in and its room connection is open. */
    static LiveActivity enter(long roomId, String nick) {
        return enter(roomIntent(roomId, nick));
    }

    /** Opens the room the intent names and waits as {@link #enter(long, String)} does. */
    static LiveActivity enter(Intent intent) {
        LiveActivity live = open(LiveActivity.class, intent).get();
        Screens.waitFor(() -> RoomState.getStarInfo() != null && RoomState.getConnection() != null
                && RoomState.getConnection().isOpen()
                && (!AccountUtils.isLoggedIn() || UserSession.getUserInfo() != null));
        return live;
    }

    /** Logs in as a seed user and waits for the user's info. */
    static void logIn(String name, String password) {
        Screens.logIn(name, password);
        Screens.waitFor(() -> UserSession.getUserInfo() != null);
    }

    /** Types the text into the room's input box and presses Enter. */
    static void say(LiveActivity live, String text) {
        EditText input = (EditText) live.findViewById(R.id.input_box);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The soft keyboard opens or closes: the window (resized for the keyboard) measures the room's
     * root view 300 px shorter, or at its full height again.
     */
    static void keyboard(LiveActivity live, boolean open) {
        View root = ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
        int height = root.getHeight() - (open ? 300 : 0);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /** The lines a chat window holds, as its rows show them. */
    static String lines(LiveActivity live, int windowId) {
        ChatWindow window = (ChatWindow) live.findViewById(windowId);
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = window.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.addAll(Screens.texts(adapter.getView(i, null, window)));
        }
        return String.join("\n", out);
    }

    /** Taps a user's name in the newest line of a chat window that holds it (the name opens the user card). */
    static void tapName(LiveActivity live, int windowId, String name) {
        ChatWindow window = (ChatWindow) live.findViewById(windowId);
        for (int i = window.getAdapter().getCount() - 1; i >= 0; i--) {
            TextView line = (TextView) window.getAdapter().getView(i, null, window)
                    .findViewById(AppResources.id.chat_line_text);
            Spanned text = (Spanned) line.getText();
            for (UserSpan span : text.getSpans(0, text.length(), UserSpan.class)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().contains(name)) {
                    span.onClick(line);
                    return;
                }
            }
        }
        throw new AssertionError(name + " is not in the chat");
    }

    /** Calls a stub server path as another client (the star's side) would, and checks it succeeded. */
    static void call(String path) throws IOException {
        try (InputStream in = new URL(StubServers.store().baseUrl + path).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":0"));
        }
    }

    /** Opens the room as one reached from the user centre, which has the full live menu. */
    static LiveActivity enterFromUc(long roomId, String nick) {
        return LiveScreens.enter(LiveScreens.roomIntent(roomId, nick).putExtra("is_from_uc", true));
    }

    /** Taps the bottom bar's menu button and the menu entry with this title. */
    static void menu(LiveActivity live, String title) {
        live.findViewById(R.id.live_bottom_area).findViewById(R.id.id_menu).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(title + " is not in the menu");
    }

    /** Saves the users' coins, spend, beans, horns, feathers, VIP and bag; the runnable puts them back. */
    static Runnable keep(Store.User... users) {
        Map<Store.User, Object[]> saved = new HashMap<Store.User, Object[]>();
        for (Store.User u : users) {
            saved.put(u, new Object[] {u.coins, u.coinSpend, u.beans, u.horns, u.feathers, u.vip, u.vipExpires,
                    new HashMap<String, Long>(u.bag)});
        }
        return () -> {
            synchronized (StubServers.store()) {
                saved.forEach((u, s) -> {
                    u.coins = (Long) s[0];
                    u.coinSpend = (Long) s[1];
                    u.beans = (Long) s[2];
                    u.horns = (Long) s[3];
                    u.feathers = (Integer) s[4];
                    u.vip = (Integer) s[5];
                    u.vipExpires = (Long) s[6];
                    u.bag.clear();
                    u.bag.putAll((Map<String, Long>) s[7]);
                });
                for (Store.Room room : StubServers.store().rooms.values()) {
                    room.songOrders.clear();
                }
            }
        };
    }

    /** The first view of this type under the given one. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Closes what the test opened and logs out. */
    static void closeAll() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
        if (AccountUtils.isLoggedIn()) {
            AccountUtils.logout();
        }
        // The app's time stamps (the 500 ms guard on room taps, the 30 s pause of the favourites
        // request after a follow) would reach into the next test.
        reset(AppHelper.class, "lastClickTime");
        reset(UserSession2.class, "lastFavRequestTime");
    }

    private static void reset(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
