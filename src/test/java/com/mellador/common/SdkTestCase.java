package com.mellador.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mellador.backend.BackendStub;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.TimeUtils;
import com.mellador.stat.StatSdk;
import com.mellador.stat.core.StatAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

/** Each test starts from a fresh game activity, no loaded config and a running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected BackendStub backend;
    protected Activity game;

    @Before
    public void startSdkState() throws Exception {
        // Reinitialises AppContext and drops any activity left from an earlier test.
        AppContext.init();
        AppContext.setActivity(null);
        // These are static fields, so a null instance is passed; ConfigManager's field is on its
        // singleton, which is passed instead.
        clear(CommonSdk.class, null, "otherConfig");
        clear(ConfigManager.class, ConfigManager.getInstance(), "config");
        clear(TimeUtils.class, null, "offset");
        MobclickAgent.events.clear();
        StatAgent.queued.clear();
        StatAgent.sent.clear();
        StatSdk.calls.clear();
        // The stub listens on the port taken from common_sdk_backend_url, so the SDK's requests
        // reach it on 127.0.0.1.
        backend = new BackendStub(URI.create(AppContext.getContext().getString(R.string.common_sdk_backend_url)).getPort());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        // Stopping frees the port so the next test's stub can bind it again.
        backend.stop();
    }

    private static void clear(Class<?> owner, Object instance, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the name is absent, failing setup.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(instance, null);
    }

    /** Runs the main looper until done holds, waiting for the SDK's background requests. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // done is checked first. Each failed check costs one 20 ms sleep and one main-looper idle,
        // and the 251st check fails the test with "timed out", about 5 seconds in.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 250);
            Thread.sleep(20);
            // Idling runs tasks posted to the main thread, such as results handed back from
            // background requests.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static Intent waitForStarted() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive started activities.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void setServerTime(String time) throws Exception {
        // The string is parsed in the JVM's default time zone and passed on as epoch milliseconds.
        TimeUtils.setServerTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
