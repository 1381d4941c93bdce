package com.quaberia.xiuchang.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrovio.lib.helper.AccountUtils;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the shop, pay and mission tests share: users of their own in the stub server's store (so
 * that other tests' users keep their coins), the latest dialog, list rows and the auth code.
 */
public final class ShopFixtures {

    public static final String PASSWORD = "shop123";

    private ShopFixtures() {
    }

    /**
     * Makes (once) or resets the user with this name: these coins, beans and VIP level, nothing
     * owned, signed or recharged. The app logs in as this user.
     */
    public static Store.User logInAs(String name, long coins, long beans, int vip) {
        return logInAs(name, coins, beans, vip, user -> { });
    }

    /** As above, with more of the user's state set by {@code arrange} before the login. */
    public static Store.User logInAs(String name, long coins, long beans, int vip,
            java.util.function.Consumer<Store.User> arrange) {
        Store store = StubServers.store();
        Store.User user;
        synchronized (store) {
            user = store.userByName(name);
            if (user == null) {
                user = new Store.User();
                for (long id : store.users.keySet()) {
                    user.id = Math.max(user.id, id + 1);
                }
                user.name = name;
                user.password = PASSWORD;
                user.nick = name.substring(0, name.indexOf('@'));
                store.users.put(user.id, user);
            }
            user.coins = coins;
            user.coinSpend = 0;
            user.beans = beans;
            user.vip = vip;
            user.vipExpires = 0;
            user.mounts.clear();
            user.currentMount = 0;
            user.payments.clear();
            user.exchanges.clear();
            user.signDays.clear();
            user.signAwards.clear();
            user.completedMissions.clear();
            arrange.accept(user);
        }
        if (AccountUtils.isLoggedIn()) {
            AccountUtils.logout();
        }
        Screens.logIn(name, PASSWORD);
        return user;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the view with this id in the latest dialog. */
    public static void tapInDialog(int id) {
        latestDialog().findViewById(id).performClick();
    }

    /** Types the code the auth-code picture shows this user into the open dialog and confirms it. */
    public static void enterAuthCode(Store.User user) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.id_auth_code_edittext)).setText(StubServers.store().authCode(user.token));
        dialog.findViewById(R.id.id_positive_button).performClick();
    }

    /** The row (or grid cell) view of an adapter position, once the list has laid it out. */
    public static View row(final AbsListView list, final int position) {
        final int index = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        Screens.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return index - list.getFirstVisiblePosition() < list.getChildCount();
        });
        return list.getChildAt(index - list.getFirstVisiblePosition());
    }
}
