package com.quaberia.xiuchang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorrovio.lib.PermissionChecker;
import com.lorrovio.lib.helper.AccountUtils;
import com.lorrovio.lib.helper.UserSession;
import com.lorrovio.lib.helper.UserSession2;
import com.lorrovio.sdk.request.RequestBuilder;
import com.lorrovio.sdk.thread.ThreadPool;
import com.quaberia.stub.Store;
import com.quaberia.stub.StubServers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the tests and the start command share: the stub servers started in-process, waiting for
 * the app's background requests, following the activities it starts, and reading the screen.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the stub servers once (API base set as the app's setting) and returns the base URL. */
    public static String startServers(int port) {
        try {
            return StubServers.start(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in with this name and password through the app's own code (UserSession2.authorizeLogin,
     * the password login of the login screen) and waits until the app holds the new token this
     * login is given (not the one of an earlier login of the same user) and the user's info.
     */
    public static void logIn(String name, String password) {
        settle();
        Store.User user = StubServers.store().userByName(name);
        String before = user.token;
        UserSession2.authorizeLogin(name, password);
        waitFor(() -> AccountUtils.isLoggedIn() && user.token != null && !user.token.equals(before)
                && user.token.equals(UserSession.getAccessToken())
                && UserSession.getUserInfo() != null && UserSession.getUserInfo().getData().getId() == user.id);
    }

    /**
     * Waits until the app's requests in flight are answered and their answers handled: before a
     * login, so that no answer to an earlier session's token (refused once the same user logs in
     * again) reaches the next session, and before the clock is moved past what an answer schedules.
     */
    public static void settle() {
        try {
            Field pool = RequestBuilder.class.getDeclaredField("sThreadPool");
            Field executor = ThreadPool.class.getDeclaredField("executor");
            pool.setAccessible(true);
            executor.setAccessible(true);
            ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(pool.get(null));
            waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, letting the app's clock run on with real
     * time, so that its delayed work runs and its threads have time to answer.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's clock run on, running what it posted for that time. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible text views under the given view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Destroys every activity the app still tracks (PermissionChecker's stack, which outlives a
     * test), so that the next test starts with none alive; for an {@code @After}. One left by an
     * earlier test whose teardown fails in this test's world is left as it is.
     */
    public static void closeActivities() {
        for (Activity activity : PermissionChecker.getInstance().getActivityStack()) {
            try {
                if (!activity.isDestroyed()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                }
            } catch (RuntimeException e) {
                System.err.println("not closed: " + activity + ": " + e);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
