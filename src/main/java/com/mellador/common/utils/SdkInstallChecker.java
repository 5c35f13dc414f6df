/*
 * Checks that the game is set up for the SDK: a non-empty game id resource and a manifest entry
 * for each of the four activities the SDK starts. It gathers every missing item before answering,
 * so one log line lists them all.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;

import java.util.ArrayList;
import java.util.List;

public class SdkInstallChecker {

    private static final SdkInstallChecker instance = new SdkInstallChecker();
    /**
     * An activity the SDK starts is only checked if it is listed here.
     */
    private static final Class<?>[] ACTIVITIES = {PrivacyActivity.class, RequestActivity.class,
            AuthDialogActivity.class, BrowserActivity.class};

    public static SdkInstallChecker getInstance() {
        return instance;
    }

    /**
     * True when the settings hold a game id and the game's manifest declares the SDK's activities.
     */
    public boolean check(Activity act) {
        List<String> missing = new ArrayList<>();
        if (TextUtils.isEmpty(ConfigManager.getInstance().getGameId())) {
            missing.add("common_sdk_game_id");
        }
        for (Class<?> activity : ACTIVITIES) {
            try {
                // getActivityInfo throws NameNotFoundException for an undeclared component; flags
                // 0 ask for no extra info.
                act.getPackageManager().getActivityInfo(new ComponentName(act, activity), 0);
            } catch (PackageManager.NameNotFoundException e) {
                missing.add(activity.getName());
            }
        }
        if (!missing.isEmpty()) {
            Logger.log("SdkInstallChecker", "SDK not integrated, missing: " + missing);
        }
        return missing.isEmpty();
    }
}
