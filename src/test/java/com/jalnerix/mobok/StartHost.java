/*
 * Walks a first run of the app under Robolectric against a local stub server. Each screen is built
 * from the intent the previous one started, read through HomeActivityV3Test.nextScreen, and a PNG
 * of each is saved with shoot. The server address reaches the app only through the "mobok.server"
 * system property. That property must be set before the first activity is built, and the finally
 * block clears it and stops the server. Background loads are awaited with
 * HomeActivityV3Test.settle and a condition, except on the guide screen, whose animations need the
 * main looper's clock moved by hand.
 */
package com.jalnerix.mobok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: hosts the app in Robolectric from its launcher against the replacement server, goes
 * through the screens it starts (a first run: splash, guide, login, tags, home) and writes a
 * screenshot of each to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHost {

    /**
     * Output folder for the PNGs; the screenshots.dir system property overrides it, and shoot
     * creates it when first needed.
     */
    private final File dir = new File(System.getProperty("screenshots.dir", "target/screens"));

    @Test
    public void start() throws Exception {
        // Started on port 0 rather than a fixed port, so the app must use the address from
        // baseUrl.
        StubServer server = StubServer.start(0);
        System.setProperty("mobok.server", server.baseUrl());
        try {
            SplashActivity_ splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
            shoot(splash, "1-splash");
            PreLoginActivity_ guide = Robolectric.buildActivity(PreLoginActivity_.class, HomeActivityV3Test.nextScreen(splash)).setup().get();
            // Picasso hands the page's picture and its dots over in a batch 200 ms of the main
            // looper's clock late and fades them in over 200 ms more, so that clock moves on
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of 25 ms move the looper clock 500 ms. That covers the 200 ms
                // hand-over plus the 200 ms fade with 100 ms to spare. The real sleep gives the
                // image threads time to post their results.
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            }
            shoot(guide, "2-guide");

            guide.findViewById(R.id.layout_login).performClick();
            // Kept in a variable because the same request intent must be passed back with the
            // login's result below.
            Intent loginIntent = HomeActivityV3Test.nextScreen(guide);
            final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, loginIntent).setup().get();
            login.nicknameInput.setText("Mo");
            login.passwordInput.setText("reader123");
            shoot(login, "3-login");
            login.loginButton.performClick();
            // Login is done once the activity finishes itself after the server answers.
            HomeActivityV3Test.settle(new Callable<Boolean>() {
                public Boolean call() {
                    return login.isFinishing();
                }
            });
            // Delivers the login's result to the guide as if the system had returned it. This is
            // what makes the guide start the tag screen that nextScreen(guide) reads next.
            shadowOf(guide).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

            final StoryTagSelectionActivity_ tags = Robolectric.buildActivity(StoryTagSelectionActivity_.class, HomeActivityV3Test.nextScreen(guide)).setup().get();
            HomeActivityV3Test.settle(new Callable<Boolean>() {
                public Boolean call() {
                    // The grid's adapter arrives after a server call, so wait for at least one tag
                    // before clicking position 0.
                    return tags.gridView.getAdapter() != null && tags.gridView.getAdapter().getCount() > 0;
                }
            });
            tags.gridView.performItemClick(null, 0, 0);
            shoot(tags, "4-tags");
            tags.findViewById(R.id.layout_open_app).performClick();

            HomeActivityV3_ home = Robolectric.buildActivity(HomeActivityV3_.class, HomeActivityV3Test.nextScreen(tags)).setup().get();
            HomeActivityV3Test.settle(feedShown(home));
            shoot(home, "5-home");
        } finally {
            server.stop();
            System.clearProperty("mobok.server");
        }
    }

    /**
     * Feed is ready once the pager's cached fragment at position 1 exists and its list holds more
     * than two rows. The cast assumes position 1 is a HomeStoryFragment.
     */
    private static Callable<Boolean> feedShown(final HomeActivityV3_ home) {
        return new Callable<Boolean>() {
            public Boolean call() {
                HomeStoryFragment page = (HomeStoryFragment) ((com.jalnerix.adapter.MainPagerAdapter) home.viewPager.getAdapter()).getCachedFragment(1);
                return page != null && page.listView.getAdapter() != null && page.listView.getAdapter().getCount() > 2;
            }
        };
    }

    private void shoot(Activity activity, String name) throws Exception {
        // Runs pending main-thread work first so layout and posted updates appear in the picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
