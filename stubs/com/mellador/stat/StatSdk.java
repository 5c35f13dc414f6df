/*
 * Stand-in for the stat SDK, which is not part of this project: it records the init calls with
 * what they were given, and sendImmediately moves the queued events to StatAgent.sent.
 */
package com.mellador.stat;

import android.content.Context;
import android.util.Log;

import com.mellador.stat.core.StatAgent;

import java.util.ArrayList;
import java.util.List;

public class StatSdk {

    public static final List<String> calls = new ArrayList<>();

    public static void preInit(Context context, int statInterval) {
        calls.add("preInit " + statInterval);
    }

    public static void initInternal(Context context) {
        calls.add("initInternal");
    }

    public static void init(Context context) {
        calls.add("init");
    }

    public static void sendImmediately() {
        for (Object[] event : StatAgent.queued) {
            Log.d("StatSdk", "sent " + event[0] + " " + event[1] + " " + event[2]);
        }
        StatAgent.sent.addAll(StatAgent.queued);
        StatAgent.queued.clear();
    }
}
