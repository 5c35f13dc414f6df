/*
 * Stand-in for Umeng's analytics client, which reports to servers these machines can't reach:
 * it records each event with its attributes (null for a plain event) and logs it.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /**
     * Umeng's client has no such list.
     */
    public static final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        onEventObject(context, eventId, null);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        events.add(new AbstractMap.SimpleEntry<>(eventId, attributes));
        Log.d("MobclickAgent", eventId + " " + attributes);
    }
}
