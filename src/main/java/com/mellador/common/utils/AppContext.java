/*
 * Static holder of the application context, the game's current activity and the privacy stage,
 * shared across the SDK without passing a context around.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.content.Context;

public class AppContext {

    private static Context context;
    private static Activity activity;
    private static PrivacyStage stage;

    /**
     * Takes the running Application, so the SDK needs no context from the game before initSdk.
     */
    public static void init() {
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            // Reads the running application through ActivityThread.currentApplication by
            // reflection; if that fails, context stays null and every later getContext caller
            // receives null.
            context = (Context) clazz.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setStage(PrivacyStage privacyStage) {
        stage = privacyStage;
    }
}
