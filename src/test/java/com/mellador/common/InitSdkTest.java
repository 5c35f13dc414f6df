/*
 * Tests the start-up paths of initSdk against a test backend: which screen opens for each
 * privacyOpen value, that a failed install check shows its dialog before any backend request, and
 * that an unreachable backend leads to the timeout dialog.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class InitSdkTest extends SdkTestCase {

    /**
     * Opens the next started activity, expected to be the message dialog, and returns its text.
     */
    private static String dialogTips() throws Exception {
        return ((TextView) open(AuthDialogActivity.class, waitForStarted()).findViewById(R.id.tv_tips)).getText().toString();
    }

    @Test
    public void privacyOpenShowsPrivacyPageWithConfigLinks() throws Exception {
        backend.putConfig("1001", "{\"privacyOpen\":1,\"privacyLink\":\"http://links.test/p\",\"termsLink\":\"http://links.test/t\"}");
        CommonSdk.getInstance().initSdk(game);
        Intent intent = waitForStarted();
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://links.test/p", intent.getStringExtra("PRIVACY_LINK_KEY"));
        assertEquals("http://links.test/t", intent.getStringExtra("TERMS_LINK_KEY"));
    }

    @Test
    public void privacyClosedGoesStraightToPermissions() throws Exception {
        backend.putConfig("1001", "{\"privacyOpen\":0}");
        CommonSdk.getInstance().initSdk(game);
        assertEquals(RequestActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void failedInstallCheckShowsDialogAndAsksNothing() throws Exception {
        backend.putConfig("1001", "{\"privacyOpen\":1}");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(game, BrowserActivity.class));
        CommonSdk.getInstance().initSdk(game);
        assertTrue(dialogTips().contains("接入"));
        // No request reached the backend, so the config fetch never started.
        assertEquals(0, backend.requests.get());
    }

    @Test
    public void noBackendOpensTimeoutDialogAfterThreeSeconds() throws Exception {
        backend.stop();
        CommonSdk.getInstance().initSdk(game);
        // The real sleep gives the loader thread time to fail; the main looper's clock advances
        // only through idleFor below.
        Thread.sleep(500);
        // 2900 ms, then 100 more, bracket a three-second timeout: nothing has started just before
        // it, the timeout dialog right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(game).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(dialogTips().contains("网络"));
    }
}
