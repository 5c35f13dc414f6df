package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatConstants;
import com.mellador.stat.StatSdk;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PrivacyFlowTest extends SdkTestCase {

    /**
     * Incremented by whichever SDK callback a test registers, privacy or permission, so assertions
     * on it count callback invocations.
     */
    private final AtomicInteger calls = new AtomicInteger();

    private RequestActivity openRequest() {
        // Registers the counter as the permission callback before the request screen is built, so
        // a grant result during the test can reach it.
        CommonSdk.registerPermissionCallback(calls::incrementAndGet);
        return open(RequestActivity.class, new Intent(game, RequestActivity.class));
    }

    @Test
    public void agreeStoresConsentCallsBackAndLaterSkipsThePage() throws Exception {
        CommonSdk.getInstance().registerCallback(calls::incrementAndGet);
        PrivacyActivity page = open(PrivacyActivity.class, new Intent(game, PrivacyActivity.class));
        page.findViewById(R.id.btn_agree).performClick();
        // Agreeing must persist PRIVACY_KEY through SpUtils and finish the page.
        assertTrue(SpUtils.getBoolean("PRIVACY_KEY", false) && page.isFinishing());
        assertEquals(1, calls.get());
        // After consent the SDK must go on to the permission request screen.
        assertEquals(RequestActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // With consent already stored, showPrivacy must go straight to the request screen and fire
        // the privacy callback again, bringing the count to 2.
        CommonSdk.showPrivacy();
        assertEquals(RequestActivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertEquals(2, calls.get());
    }

    @Test
    public void grantCallsGameAndTagsFirstThenRepeatEntry() {
        // The first pass expects the tab "首次" and the second "非首次", so the SDK must tell a repeat
        // entry from the first.
        for (String tab : new String[]{"首次", "非首次"}) {
            RequestActivity request = openRequest();
            request.findViewById(R.id.btn_grant).performClick();
            // Robolectric's shadow records the permission request, which must contain exactly four
            // permissions.
            String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
            assertEquals(4, asked.length);
            // new int[4] is all zeros, which is PERMISSION_GRANTED for each of the four, sent with
            // request code 1.
            request.onRequestPermissionsResult(1, asked, new int[4]);
            // The most recent Umeng event must be enter-game, tagged with this pass's tab.
            Map.Entry<String, Map<String, Object>> event = MobclickAgent.events.get(MobclickAgent.events.size() - 1);
            assertEquals(StatConstants.EVENT_ENTER_GAME, event.getKey());
            assertEquals(tab, event.getValue().get("tab"));
        }
        // A result of -1 (PERMISSION_DENIED) must not call the game back, so the count stays at
        // the two grants.
        openRequest().onRequestPermissionsResult(1, new String[]{"p"}, new int[]{-1});
        assertEquals(2, calls.get());
    }

    @Test
    public void skipEntersGameWithoutPermissionCallback() {
        RequestActivity request = openRequest();
        // Skipping must bypass the permission callback but still run StatSdk.init, finish the
        // screen and log enter-game as the first Umeng event.
        request.findViewById(R.id.btn_skip).performClick();
        assertEquals(0, calls.get());
        assertTrue(StatSdk.calls.contains("init") && request.isFinishing());
        assertEquals(StatConstants.EVENT_ENTER_GAME, MobclickAgent.events.get(0).getKey());
    }

    @Test
    public void privacyContentOpensDefaultLinkWithoutConfig() throws Exception {
        // The base setup sets the current activity to null, so the game activity is set here
        // before the content is asked for.
        AppContext.setActivity(game);
        CommonSdk.getInstance().showPrivacyContent();
        Intent intent = waitForStarted();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // No config is loaded by the base setup, so the browser must receive the default privacy
        // link as its url extra.
        assertEquals("http://www.sdk-docs.example/#/privacy_nt", intent.getStringExtra("url"));
    }
}
