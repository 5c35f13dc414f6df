package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mellador.common.utils.StatConstants;
import com.mellador.stat.StatSdk;
import com.mellador.stat.core.StatAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatsTest extends SdkTestCase {

    @Test
    public void logEventCopiesParamsForUmengAndSendsOriginalToStatSdk() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("level", "3");
        CommonSdk.getInstance().logEvent(StatConstants.EVENT_ENTER_GAME, true, params);
        Map<String, Object> attributes = MobclickAgent.events.get(0).getValue();
        // Umeng must get an equal but separate map, while the stat side gets the caller's map
        // itself.
        assertEquals(params, attributes);
        assertNotSame(params, attributes);
        // The event is already in sent, so passing true must flush the stat queue at once.
        assertSame(params, StatAgent.sent.get(0)[2]);
        // The stat side carries a description looked up for the event key.
        assertEquals("用户进入游戏", StatAgent.sent.get(0)[1]);

        CommonSdk.getInstance().logEvent("level_up", false);
        assertEquals("level_up", MobclickAgent.events.get(1).getKey());
        // Passing false with no params records a plain Umeng event with null attributes, and no
        // further stat event is queued or sent, so the total stays at one.
        assertNull(MobclickAgent.events.get(1).getValue());
        assertEquals(1, StatAgent.sent.size() + StatAgent.queued.size());
    }

    @Test
    public void umEventParsesJsonAndUnknownStatKeysAreDropped() {
        CommonSdk.UMEvent("pay", "{\"item\":\"sword\"}");
        // An empty JSON string gives a plain event with null attributes.
        CommonSdk.UMEvent("pay", "");
        assertEquals("sword", MobclickAgent.events.get(0).getValue().get("item"));
        assertNull(MobclickAgent.events.get(1).getValue());

        // A key with no known description must queue nothing on the stat side.
        CommonSdk.getInstance().bmsStatEvent("no_description", new LinkedHashMap<String, String>());
        assertTrue(StatAgent.queued.isEmpty());
    }

    @Test
    public void installEventFiresOnceAcrossTwoStarts() throws Exception {
        // statInterval 15 must reach StatSdk.preInit as the first recorded stat call.
        backend.putConfig("1001", "{\"privacyOpen\":1,\"statInterval\":15}");
        for (int start = 0; start < 2; start++) {
            CommonSdk.getInstance().initSdk(game);
            // Each start waits for the SDK's first screen before the next start begins.
            waitForStarted();
        }
        assertEquals(1, MobclickAgent.events.stream().filter(e -> e.getKey().equals(StatConstants.EVENT_INSTALL)).count());
        assertEquals("preInit 15", StatSdk.calls.get(0));
    }
}
