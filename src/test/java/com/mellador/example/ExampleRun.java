package com.mellador.example;

import android.content.Intent;

import com.mellador.common.SdkTestCase;
import com.mellador.stat.StatSdk;
import com.mellador.stat.core.StatAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the example game against the backend stand-in and prints what the SDK did. */
public class ExampleRun extends SdkTestCase {

    @Test
    public void run() throws Exception {
        backend.putConfig("1001", "{\"privacyOpen\":1,\"statInterval\":30}");
        // setup() drives onCreate, where the example game calls initSdk.
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Intent screen = waitForStarted();
        System.out.println("SDK screen opened: " + screen.getComponent().getClassName() + " " + screen.getExtras());
        System.out.println("Umeng stand-in events: " + MobclickAgent.events);
        // Only events still queued are printed; any already moved to StatAgent.sent are not.
        for (Object[] event : StatAgent.queued) {
            System.out.println("stat stand-in queued: " + event[0] + " " + event[1] + " " + event[2]);
        }
        System.out.println("stat stand-in init calls: " + StatSdk.calls);
    }
}
