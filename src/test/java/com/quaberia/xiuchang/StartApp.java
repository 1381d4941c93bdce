package com.quaberia.xiuchang;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quaberia.stub.StubServers;
import com.quaberia.xiuchang.activity.EntryActivity;
import com.quaberia.xiuchang.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stub servers, then the app from its launcher as Android
 * would, prints the texts on the main screen and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The native graphics library looks its Java classes up on first use: make that the main
        // thread, before the app decodes pictures on its own threads.
        File png = File.createTempFile("warm", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.BitmapFactory.decodeFile(png.getPath());
        System.out.println("stub API server: " + Screens.startServers(Integer.getInteger("api.port", 8080)));
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Screens.advance(1000);
        final MainActivity main = Screens.follow(entry, MainActivity.class);
        final String firstStar = StubServers.store().users.values().iterator().next().nick;
        Screens.waitFor(() -> Screens.texts(main.getWindow().getDecorView()).contains(firstStar));
        print(main);
        File shot = Screens.screenshot(main, new File("target/start.png"));
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
