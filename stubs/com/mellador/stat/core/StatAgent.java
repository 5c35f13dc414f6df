/*
 * Stand-in for the stat SDK's event store: each event is queued as {key, description, params}
 * until StatSdk.sendImmediately.
 */
package com.mellador.stat.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StatAgent {

    public static final List<Object[]> queued = new ArrayList<>();
    public static final List<Object[]> sent = new ArrayList<>();

    public static void storeUserActionEvent(String key, String desc, LinkedHashMap<String, String> params) {
        queued.add(new Object[]{key, desc, params});
    }
}
