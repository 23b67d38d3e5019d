package com.zenvidex.maxcoder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/**
 * Shared setup: each test starts from a new install, so DbHelper's process-wide helper, which
 * would still point at the last test's files, is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void forgetDatabaseHelper() throws Exception {
        Field instance = Class.forName("com.zenvidex.maxcoder.database.DbHelper$OpenHelper").getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds; background work (tasks, loaders, the splash
     * timer) goes on meanwhile.
     */
    protected static void waitFor(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Launches the app's launcher activity as a device would and returns the intent of the screen
     * it opens once the splash timer has run.
     */
    @SuppressWarnings("unchecked")
    protected static Intent launch() throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Robolectric.buildActivity(launcherClass, launcher).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
