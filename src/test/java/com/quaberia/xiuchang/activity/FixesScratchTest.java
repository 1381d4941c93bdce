package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;

import com.quaberia.stub.Store;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scratch check (to be deleted): withdrawing a creation request. */
@RunWith(RobolectricTestRunner.class)
public class FixesScratchTest {
    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Test
    public void withdraw() {
        Store.User vip = FamilyTest.store().userByName("vip@example.com");
        vip.coins = 40000;
        vip.coinSpend = 10000000;
        FamilyCreateDetailsActivity details = Screens.follow(FamilyTest.tapCreate("vip@example.com", "vip123"),
                FamilyCreateDetailsActivity.class);
        FamilyTest.submit(details, "新秀家族");
        Screens.waitFor(details::isFinishing);
        assertEquals(10000, vip.coins);
        FamilyCreateDetailsActivity again = Screens.follow(FamilyTest.tapCreate("vip@example.com", "vip123"),
                FamilyCreateDetailsActivity.class);
        FamilyTest.submit(again, "又一个家族");
        Screens.waitFor(() -> Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView())
                .contains(again.getString(R.string.disapply_to_create_family, "")));
        ShopFixtures.tapInDialog(com.lorrovio.lib.R.id.confirm_button);
        Screens.waitFor(() -> FamilyTest.store().familyRequests.isEmpty());
        assertEquals(40000, vip.coins);
        System.out.println("SCRATCH toast/dialog: " + Screens.texts(ShopFixtures.latestDialog().getWindow().getDecorView()));
        Screens.waitFor(() -> !FamilyTest.store().familyRequests.isEmpty() || again.isFinishing()
                || ShopFixtures.latestDialog().isShowing());
        System.out.println("SCRATCH requests: " + FamilyTest.store().familyRequests.size() + " " + again.isFinishing());
    }
}
