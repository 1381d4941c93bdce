/*
 * Tests the live-room share sheet by driving a real ShareDialog over an AboutActivity host and
 * checking the toasts, dialogs and stub-server records each channel leaves behind. Stub servers
 * start once per class. Before each test a fresh user is logged in, and a sheet is shown with a
 * ShareInfo built from a stub-store cover image, timestamp 10001 and a title. Each test taps a
 * grid cell through tap(). The Sina Weibo test then reads the authorisation page over HTTP and
 * replays its allow link into the dialog's WebViewClient. The WeChat test installs a package and
 * feeds the started intent back into the sheet.
 */
package com.quaberia.xiuchang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.GridView;

import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.R;
import com.quaberia.xiuchang.Screens;
import com.quaberia.xiuchang.share.ShareInfo;
import com.quaberia.xiuchang.share2.AuthWebDialog;
import com.quaberia.xiuchang.share2.ShareContentDialog;
import com.quaberia.xiuchang.share2.ShareDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sharing a live room: the share sheet the live room's top menu opens, with the share info it
 * builds (room cover, room id, star name), on each channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Grid positions of the channels, in the sheet's order. */
    private static final int QQ = 0, QZONE = 1, QQ_WEIBO = 2, WECHAT = 3, WECHAT_FRIENDS = 4, SINA_WEIBO = 5;

    private AboutActivity host;
    private ShareDialog sheet;

    @BeforeClass
    public static void servers() {
        Screens.startServers(0);
    }

    @Before
    public void openShareSheet() {
        // logInAs resets this user's coins, beans, VIP and records on every call, so one test's
        // share cannot leave state behind for the next.
        ShopFixtures.logInAs("sharer@example.com", 0, 0, 0);
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShareInfo info = new ShareInfo();
        info.setShareImageUrl(StubServers.store().image("cover1.png"));
        info.setThumbnailUrl(StubServers.store().image("cover1.png"));
        // The Sina test later requires "room=10001" in the posted status, so this value and that
        // assertion must change together.
        info.setShareTimestamp(10001L);
        info.setShareTitle("小雨");
        sheet = new ShareDialog(host, info);
        sheet.show();
    }

    @Test
    public void qqAndQzoneShareThroughTheQqSdk() {
        tap(QQ);
        Screens.waitFor(() -> host.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        // The QQ share dismisses the sheet. Clearing the toast before the second tap stops the
        // next wait from passing on the first share's success toast.
        assertTrue(!sheet.isShowing());
        ShadowToast.reset();
        tap(QZONE);
        Screens.waitFor(() -> host.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sinaWeiboAuthorisesOnItsPageThenPostsTheEditedStatus() throws IOException {
        tap(SINA_WEIBO);
        AuthWebDialog auth = null;
        // Keeps the last AuthWebDialog among all shown dialogs. If none was shown, auth stays null
        // and findWebView fails on it.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            auth = shown instanceof AuthWebDialog ? (AuthWebDialog) shown : auth;
        }
        WebView page = findWebView(auth);
        // Robolectric's WebView only records the URL it was asked to load, so the test fetches
        // that page itself from the stub server.
        String url = shadowOf(page).getLastLoadedUrl();
        String allow = allowLink(read(url));
        // The user taps "授权": the page goes to the redirect carrying the token.
        shadowOf(page).getWebViewClient().onPageStarted(page, allow, null);
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareContentDialog);

        ShareContentDialog content = (ShareContentDialog) ShadowDialog.getLatestDialog();
        assertTrue(content.findViewById(R.id.id_img_sina_weibo).isSelected());
        content.findViewById(R.id.share_dialog_title_bar_right_btn).performClick();
        Screens.waitFor(() -> host.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        // The post this share just made is the last entry of the store's channelPosts list.
        Map<String, Object> post = StubServers.store().channelPosts.get(StubServers.store().channelPosts.size() - 1);
        assertEquals("sina_weibo", post.get("channel"));
        assertTrue(String.valueOf(post.get("status")), String.valueOf(post.get("status")).contains("room=10001"));
    }

    @Test
    public void weChatNeedsTheAppAndThenAnswersThroughTheScreen() {
        tap(WECHAT);
        // No WeChat package is installed yet, so the tap answers at once with the no_wechat toast
        // and no wait is needed.
        assertEquals(host.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(weChat);
        tap(WECHAT_FRIENDS);
        // With the package present, the friends channel starts an activity whose component is the
        // host itself. That intent stands for the reply the host would receive.
        Intent answer = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), answer.getComponent().getClassName());
        // The live room hands the intent WeChat brings it back with to the sheet (onNewIntent).
        sheet.handleIntent(answer);
        assertEquals(host.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the cell with the adapter's getView (no convert view) and passes the position as both
     * position and id. It then advances Screens' clock by 10 so work scheduled by the click can
     * proceed.
     */
    private void tap(int position) {
        GridView grid = (GridView) sheet.findViewById(R.id.id_share_select);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Screens.advance(10);
    }

    /**
     * Breadth-first walk from the dialog's decor view that returns the first WebView in level
     * order. It throws AssertionError when the tree has none.
     */
    private static WebView findWebView(AuthWebDialog dialog) {
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<android.view.View>();
        views.add(root);
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof WebView) {
                return (WebView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no web view in the authorization dialog");
    }

    /**
     * Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
     * reading throws.
     */
    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The pattern needs id="allow" directly before href, separated by one space and using double
     * quotes. Escaped ampersands are restored so the link's query keeps its parameters. For
     * example, href="/cb?a=1&amp;b=2" gives "/cb?a=1&b=2". On no match, the assertion message is
     * the whole page.
     */
    private static String allowLink(String html) {
        Matcher m = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1).replace("&amp;", "&");
    }
}
