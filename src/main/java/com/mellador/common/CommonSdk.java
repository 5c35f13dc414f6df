/*
 * Runs the SDK start-up chain and applies age-based recharge limits. The chain is: install check,
 * remote config load with a timeout fallback, reflective start of the union and statistics
 * modules, privacy consent, runtime permissions, then real-name auth and ad start-up. initSdk
 * starts it. The config callback hands off to initSdkWithConfig, whose finally block either shows
 * the privacy screen or calls onPrivacyAccept. That method notifies privacy callbacks and requests
 * permissions, and the static permissionListener carries on to auth and ads. Shared state is the
 * static otherConfig, a lazily made main-thread Handler, and SpUtils flags such as privacy
 * acceptance and the monthly recharge total. Optional modules are found with Class.forName, and
 * their exceptions are caught, so a module that is not packaged is skipped without stopping
 * start-up.
 */
package com.mellador.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.mellador.common.listener.ConfigCallback;
import com.mellador.common.listener.PermissionFlowListener;
import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.callback.IpCallback;
import com.mellador.common.callback.PermissionCallback;
import com.mellador.common.callback.PrivacyCallback;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.CodeUtils;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.Logger;
import com.mellador.common.utils.PrivacyStage;
import com.mellador.common.utils.SdkInstallChecker;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatConstants;
import com.mellador.common.utils.TimeUtils;
import com.mellador.common.utils.TimerHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommonSdk {

    /**
     * Null until onConfigLoaded delivers a config. showPrivacy() and showPrivacyContent read it,
     * and showPrivacyContent fills it with a new OtherConfig when it is still null.
     */
    private static OtherConfig otherConfig;

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, and class
     * initialisation makes this happen once even with concurrent callers.
     */
    public static CommonSdk getInstance() {
        return SingletonHolder.instance;
    }

    private CommonSdk() {
    }

    private static final class SingletonHolder {

        private static final CommonSdk instance = new CommonSdk();
    }

    /**
     * Callbacks are kept in registration order and never removed. A callback registered twice runs
     * twice on each acceptance.
     */
    private ArrayList<PrivacyCallback> privacyCallbacks = new ArrayList<>();
    private IpCallback ipCallback;

    /**
     * Only one IP callback is held; a later registration replaces the earlier one.
     */
    public void registerIPCallback(IpCallback callback){
        ipCallback = callback;
    }

    /**
     * Stores an activity, then runs the install check. A passing check starts the config load; a
     * failing one only launches the check-failed screen, so no later stage runs.
     */
    public synchronized void initSdk(Activity act) {

        AppContext.init();
        try {
            // Lets the union module look up an activity itself. If the class is absent or the call
            // fails, the exception is swallowed, so start-up continues without it.
            Class<?> clazz = Class.forName("com.mellador.unionsdk.utils.Utils");
            Method method = clazz.getMethod("findAct");
            method.invoke(null);
        } catch (Exception e) {

        }
        // The passed activity is used only when neither AppContext nor findAct already holds one.
        // It is then handed to the union module as well, so both sides share the same activity.
        if (AppContext.getActivity() == null) {
            AppContext.setActivity(act);
            try {
                Class<?> clazz = Class.forName("com.mellador.unionsdk.utils.Utils");
                Method method = clazz.getMethod("setActivity", Activity.class);
                method.invoke(null, act);
            } catch (Exception e) {

            }
        }

        boolean isInstallValid = SdkInstallChecker.getInstance().check(act);
        if (isInstallValid) {
            tryFetchConfig(act);
        } else {
            Intent intent = AuthDialogActivity.getCheckFailedIntent(act);
            act.startActivity(intent);
        }
    }

    /**
     * Catches anything fetchConfig throws, so initSdk itself never fails because of the config
     * step.
     */
    private synchronized void tryFetchConfig(Activity act) {
        try {
            fetchConfig(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void fetchConfig(final Activity act) {
        // Watchdog: if onConfigLoaded has not run within 3000 ms, authRunnable starts the
        // config-timeout screen. Only onConfigLoaded cancels it, so when no config ever arrives
        // the runnable fires once.
        getMainHandler().postDelayed(authRunnable, 3000);
        ConfigManager.getInstance().loadConfig(new ConfigCallback() {
            @Override
            public void onConfigLoaded(OtherConfig cfg) {
                // The watchdog is cancelled first. If the config arrives after 3 s, the timeout
                // screen has already been started and this removal has no effect.
                getMainHandler().removeCallbacks(authRunnable);
                // Only the value 1 turns a flag on. Any other value, such as 0 or 2, gives false.
                AuthManager.getInstance().setApiAuth(cfg.apiAuth == 1);
                AuthManager.getInstance().setSkipAuth(cfg.skipAuth == 1);
                String gameId = ConfigManager.getInstance().getGameId();
                initSdkWithConfig(gameId, cfg);
                // Logger output is switched off after the config has been applied. This does not
                // touch the separate debugEnabled flag used by the recharge code.
                Logger.setLogEnabled(false);
            }
        });
    }

    /**
     * Stores the config, then tries the union module's init(gameId) and initStat(interval). The
     * finally block always continues with the timer, stat events and the privacy step, whatever
     * the reflection did.
     */
    private void initSdkWithConfig(String gameId, OtherConfig cfg) {
        try {
            otherConfig = cfg;
            Class<?> clazz = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
            Method method = clazz.getMethod("init", String.class);
            method.invoke(null, gameId);

            method = clazz.getMethod("initStat", Integer.TYPE);
            // A zero or negative interval falls back to 40. For example, 25 stays 25 and -1
            // becomes 40.
            int statInterval = cfg.statInterval > 0 ? cfg.statInterval : 40;
            method.invoke(null, statInterval);
        } catch (ClassNotFoundException e) {
            try {
                Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
                Method method = clazz.getMethod("preInit", Context.class, int.class);
                int statInterval = cfg.statInterval > 0 ? cfg.statInterval : 40;
                method.invoke(null, AppContext.getContext(), statInterval);
            } catch (Exception ee) {

            }
        } catch (Exception e) {

        } finally {
            TimerHelper.getInstance().start();

            // The flag defaults to true, so the install event is sent on the first run with no
            // stored value. Storing false stops it from being sent again, unless the stored
            // preferences are cleared.
            boolean isInstall = SpUtils.getBoolean("WONDER_SDK_INSTALL", true);
            if (isInstall) {
                umengEvent(StatConstants.EVENT_INSTALL, null);
                SpUtils.putBoolean("WONDER_SDK_INSTALL", false);
            }
            // The ad app id travels under tab1. The description is passed explicitly, so this
            // overload does not depend on StatConstants.EVENT_DESCRIPTIONS.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("tab1", ConfigManager.getInstance().getAdAppId());
            CommonSdk.getInstance().bmsStatEvent("ad_appid", "获取下发配置-广告AppID", params);
            CommonSdk.getInstance().bmsStatEvent(StatConstants.EVENT_CONFIG_PRIVACY, "获取下发配置-是否打开隐私协议/实名认证", null);
            // Only privacyOpen == 1 shows the privacy screen. Any other value goes straight to
            // onPrivacyAccept without reading the stored PRIVACY_KEY.
            if (cfg.privacyOpen==1) {
                showPrivacy(cfg.privacyLink, cfg.termsLink);
            } else {
                onPrivacyAccept();
            }
        }
    }

    private Handler mainHandler;

    /**
     * Created on first use and always bound to the main looper, whatever thread calls it. Posted
     * runnables therefore run on the UI thread.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Does nothing when AppContext has no activity. The timeout screen needs an activity to start
     * from.
     */
    private Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppContext.getActivity() != null) {
                Intent intent = AuthDialogActivity.getConfigTimeoutIntent(AppContext.getActivity());
                AppContext.getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Uses the loaded links when a config exists, and built-in defaults before that.
     */
    public static void showPrivacy() {

        if(otherConfig!=null){
            showPrivacy(otherConfig.privacyLink, otherConfig.termsLink);
        }else {
            showPrivacy("http://www.sdk-docs.example/#/privacy_nt", "http://www.sdk-docs.example/#/terms_nt");
        }

    }

    /**
     * Posts to the main thread and checks PRIVACY_KEY. If it is not set, PrivacyActivity starts
     * with both links as extras. If it is set, onPrivacyAccept runs directly, so calling this
     * again after acceptance re-runs the acceptance chain, including the permission request.
     */
    public static void showPrivacy(final String privacyLink, final String termsLink) {

        try {

            CommonSdk.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isAccept = SpUtils.getBoolean("PRIVACY_KEY", false);
                        if (!isAccept) {
                            Intent intent = new Intent(AppContext.getContext(), PrivacyActivity.class);
                            // AppContext.getContext() is not necessarily an Activity, and starting
                            // an activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("PRIVACY_LINK_KEY", privacyLink);
                            intent.putExtra("TERMS_LINK_KEY", termsLink);
                            AppContext.getContext().startActivity(intent);
                        } else {
                            CommonSdk.getInstance().onPrivacyAccept();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every showLimitDialog call. It is rebuilt only when the current activity differs
     * from its owner.
     */
    private static AlertDialog limitDialog;

    /**
     * Returns false when acceptance was never stored or the read throws.
     */
    public static boolean isPrivacyAccept() {

        try {
            return SpUtils.getBoolean("PRIVACY_KEY", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void registerCallback(PrivacyCallback callback) {
        privacyCallbacks.add(callback);
    }

    /**
     * Runs the callbacks on the caller's thread, in registration order. A callback that throws
     * stops the remaining ones and propagates to the caller.
     */
    public void notifyPrivacyAccept() {
        Iterator<PrivacyCallback> iterator = privacyCallbacks.iterator();
        while (iterator.hasNext()) {
            PrivacyCallback callback = iterator.next();
            callback.onPrivacyAccept();
        }
    }

    /**
     * Order matters here. The stat module is started, then the stage is set so callbacks see
     * PRIVACY_ACCEPTED, then callbacks run, then pending stats are flushed, and only then are
     * permissions requested.
     */
    public void onPrivacyAccept() {
        try {
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            Method method = clazz.getMethod("initInternal", Context.class);
            method.invoke(null, AppContext.getContext());
        } catch (Exception e) {

        }
        AppContext.setStage(PrivacyStage.PRIVACY_ACCEPTED);
        notifyPrivacyAccept();
        try {
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            // getDeclaredMethod with setAccessible reaches a method that need not be public. It
            // finds only methods declared on StatSdk itself, not inherited ones.
            Method method = clazz.getDeclaredMethod("sendImmediately");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPermission();

    }

    /**
     * Collects whichever of the four permissions are not yet granted. If any are missing it hands
     * off to RequestActivity, and in that branch the listener is not called from here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // An empty list means all four are granted, so the flow continues at once through
        // onPermissionGranted.
        if (permissions.size() == 0) {
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        } else {
            try {
                Intent intent = new Intent(AppContext.getContext(), RequestActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Below Android M, permissions are granted at install time, so the granted path runs directly.
     */
    private void requestPermissionsIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions are required on Android M and above.
            requestRuntimePermissions(AppContext.getContext());
        } else {
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
        }
    }

    public void requestPermission() {
        requestPermissionsIfNeeded();
    }

    /**
     * Public and static, so replacing it changes what follows the permission step. When auth is
     * enabled and the user is already authed, only the enter-game report runs and initAdv is not
     * called on that path.
     */
    public static PermissionFlowListener permissionListener = new PermissionFlowListener() {
        @Override
        public void onPermissionGranted() {
            AppContext.setStage(PrivacyStage.PERMISSION_GRANTED);
            if (permissionCallback != null) {
                permissionCallback.onRequestPermissionsSuccess();
            }
            boolean needShowAuth = ConfigManager.getInstance().isAuthEnabled();
            if (needShowAuth) {
                boolean isAuth = AuthManager.getInstance().isAuthed();
                if (isAuth) {
                    reportFirstEnterGame();
                    return;
                }
                // The code does not wait for the auth result. initAdv and the enter-game report
                // run right after startAuth in the same call.
                AuthManager.getInstance().startAuth();
            }
            initAdv();
            reportFirstEnterGame();
        }

        // Denial only records the stage. No auth, ad start-up or enter-game report happens on this
        // path.
        @Override
        public void onPermissionDenied() {
            AppContext.setStage(PrivacyStage.PERMISSION_DENIED);
        }

        // Same route as the granted path, except permissionCallback is not notified.
        @Override
        public void onPermissionSkipped() {
            AppContext.setStage(PrivacyStage.PERMISSION_SKIPPED);
            boolean needShowAuth = ConfigManager.getInstance().isAuthEnabled();
            if (needShowAuth) {
                boolean isAuth = AuthManager.getInstance().isAuthed();
                if (isAuth) {
                    reportFirstEnterGame();
                    return;
                }
                AuthManager.getInstance().startAuth();
            }
            initAdv();
            reportFirstEnterGame();
        }
    };

    /**
     * Prefers the union module's initAdv and falls back to StatSdk.init only when the union class
     * is absent. Any other failure is swallowed.
     */
    public static void initAdv() {
        try {
            try {
                Class<?> clazz = Class.forName("com.mellador.unionsdk.UnionSdkUtils");
                Method method = clazz.getMethod("initAdv");
                method.invoke(null);
            } catch (ClassNotFoundException e) {
                Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
                Method method = clazz.getMethod("init", Context.class);
                method.invoke(null, AppContext.getContext());
            }

        } catch (Exception e) {

        }
    }

    /**
     * The flag defaults to true. The first call sends the first-time label and stores false, and
     * later calls send the repeat label. Both stat and Umeng get the same event, under the keys
     * tab1 and tab, and stats are then flushed.
     */
    private static void reportFirstEnterGame() {
        boolean isFirst = SpUtils.getBoolean("WONDER_SDK_FIRST_ENTER_GAME", true);
        if (isFirst) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("tab1", "首次");
            LinkedHashMap<String, Object> umparams = new LinkedHashMap<>();
            umparams.put("tab", "首次");
            CommonSdk.getInstance().bmsStatEvent(StatConstants.EVENT_ENTER_GAME, "用户进入游戏", params);
            CommonSdk.getInstance().umengEvent(StatConstants.EVENT_ENTER_GAME, umparams);
            SpUtils.putBoolean("WONDER_SDK_FIRST_ENTER_GAME", false);
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("tab1", "非首次");
            LinkedHashMap<String, Object> umparams = new LinkedHashMap<>();
            umparams.put("tab", "非首次");
            CommonSdk.getInstance().bmsStatEvent(StatConstants.EVENT_ENTER_GAME, "用户进入游戏", params);
            CommonSdk.getInstance().umengEvent(StatConstants.EVENT_ENTER_GAME, umparams);
        }

        try {
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            Method method = clazz.getDeclaredMethod("sendImmediately");
            method.setAccessible(true);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False until REAL_NAME_AUTH has been stored as true.
     */
    public static boolean isUserAuth() {
        return SpUtils.getBoolean("REAL_NAME_AUTH", false);
    }

    /**
     * <0为未认证，
     */
    public static int getUserAge() {
        // Returns -1 when no id is stored, 0 when the server time is empty or any step throws, and
        // the computed age otherwise. For example, with birth month-day 315 and server time
        // "2024-03-14 10:00:00", md is 314, which is less than 315, so the age is 2024 - 1 - 2010
        // = 13. On 2024-03-15 it is 14.
        String id = SpUtils.getString("USER_IDENTIFIED", "");

        try {
            if (!TextUtils.isEmpty(id)) {
                // Starts at 0, so an empty server time returns age 0. rechargeConfirm does not
                // treat 0 as unauthenticated; it falls into the under-8 band.
                int age = 0;
                String curTime = TimeUtils.getServerTime();
                id = CodeUtils.decode(id);
                // The decoded id is split after four characters: the first four are read as a year
                // and the rest as a month-day number, so "20100315" gives birth year 2010 and 315.
                int birthYear = Integer.parseInt(id.substring(0, 4));
                int birthMonthDay = Integer.parseInt(id.substring(4));

                if (!TextUtils.isEmpty(curTime)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = f.parse(curTime);
                    SimpleDateFormat f1 = new SimpleDateFormat("yyyyMMdd");
                    // Takes MMdd from the parsed date as a number, for example "20240314" gives
                    // 314. The year is read from the text before the first '-'.
                    int md = Integer.parseInt(f1.format(d).substring(4));
                    int y = Integer.parseInt(curTime.split("-")[0]);
                    age = md >= birthMonthDay ? y - birthYear : y - 1 - birthYear;
                }

                return age;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }

        // Reached only after an exception. It gives 0, not -1, so callers see an age of 0 rather
        // than "not verified".
        return 0;
    }

    /**
     * Returns the stored value as is, before CodeUtils.decode, or an empty string when it is
     * missing or the read throws.
     */
    public static String getUserIdentified() {
        try {
            return SpUtils.getString("USER_IDENTIFIED", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static void showAuth() {
        AuthManager.getInstance().showAuth(false, false, false);
    }

    /**
     * The stored format is "yyyyMM_total". A total counts only when its month matches the device's
     * current month. For example, "202403_4500" gives 4500 in 202403 and 0 in 202404. Malformed
     * values also give 0.
     */
    private static int getMonthlyRechargeTotal() {
        String recharge = SpUtils.getString("WONDER_SDK_RECHARGE_MONTHLY", "");
        if (!TextUtils.isEmpty(recharge)) {
            try {
                String month = recharge.split("_")[0];
                String number = recharge.split("_")[1];
                SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
                String curMonth = f.format(System.currentTimeMillis());
                if (month.equals(curMonth)) {
                    return Integer.parseInt(number);
                }
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * Gates only the two recharge log lines. It is not tied to Logger.setLogEnabled.
     */
    private static boolean debugEnabled;

    public static void setLogEnable(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * 未满8周岁无法充值；
     * 未满16周岁单次充值金额不得超过50元，每月充值金额累计不得超过200元；
     * 未满18周岁单次充值金额不得超过100元，每月充值金额累计不得超过400元；
     *
     * @param amount 充值金额（分）
     */
    public static boolean rechargeConfirm(int amount) {

        // A negative age shows a toast when any context is available. The result is false in every
        // branch.
        int age = CommonSdk.getUserAge();
        if (age < 0) {
            if(AppContext.getActivity()!=null){
                Toast.makeText(AppContext.getActivity(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
            }else if(AppContext.getContext()!=null){
                Toast.makeText(AppContext.getContext(), "请先完成用户实名认证", Toast.LENGTH_SHORT).show();
            } else {
                return false;
            }
            return false;
        }
        int maxMonth = 0;
        int maxOnce = 0;

        boolean isSuc = false;

        // Amounts are in fen. Ages 8 to 15 get a single cap of 5000 and a monthly cap of 20000.
        // Ages 16 and 17 get 10000 and 40000. Ages 18 and over pass without tracking. Under 8 is
        // refused with a dialog.
        if (age < 8) {
            maxMonth = 0;
            maxOnce = 0;
            isSuc = false;
            showLimitDialog("您未满8周岁，无法充值！");
        } else if (age >= 8 && age < 16) {
            maxMonth = 20000;
            maxOnce = 5000;
            isSuc = false;
        } else if (age >= 16 && age < 18) {
            maxMonth = 40000;
            maxOnce = 10000;
            isSuc = false;
        } else if (age >= 18) {
            maxMonth = 0;
            maxOnce = 0;
            isSuc = true;
        }

        // Only the 8 to 17 bands set a monthly cap, so only they read the stored monthly total.
        if (maxMonth > 0) {
            int monthTotal = getMonthlyRechargeTotal();

            if (debugEnabled) {
                Logger.log(CommonSdk.class.getName(), monthTotal + "===cur month recharge");
            }

            // Example: age 12, monthTotal 17000, amount 4000. The amount is within the 5000 single
            // cap, but 21000 exceeds 20000, so the monthly-cap dialog shows and the result is
            // false.
            if (amount <= maxOnce && (monthTotal + amount) <= maxMonth) {
                isSuc = true;
            } else {
                // The single-amount check wins. An amount of 6000 shows only the single-cap
                // dialog, even if the monthly cap would also be exceeded.
                if (amount > maxOnce) {
                    if (maxOnce == 5000) {
                        showLimitDialog("您未满16周岁，单次充值金额不得超过50元");
                    } else if (maxOnce == 10000) {
                        showLimitDialog("您未满18周岁，单次充值金额不得超过100元");
                    }
                } else if ((monthTotal + amount) > maxMonth) {
                    if (maxMonth == 20000) {
                        showLimitDialog("您未满16周岁，每月充值金额累计不得超过200元，未成年账号充值金额已达上限，无法充值");
                    } else if (maxMonth == 40000) {
                        showLimitDialog("您未满18周岁，每月充值金额累计不得超过400元，未成年账号充值金额已达上限，无法充值");
                    }
                }
            }


        }
        return isSuc;
    }

    /**
     * Does nothing without an activity. It runs on that activity's UI thread and skips activities
     * that are finishing.
     */
    private static void showLimitDialog(final String tips) {

        final Activity act = AppContext.getActivity();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (act == null) {
                    return;
                }
                if (act.isFinishing()) {
                    return;
                }
                TextView tv;
                // The dialog is built once per activity and reused; later calls only swap the text
                // and reshow it if hidden.
                if (limitDialog == null || limitDialog.getOwnerActivity() != act) {
                    View view = LayoutInflater.from(act).inflate(R.layout.dlg_play_time_limit, null);
                    // The exit tips line is hidden. The dialog is not cancelable, so only btn_sure
                    // dismisses it.
                    view.findViewById(R.id.tv_exit_tips).setVisibility(View.GONE);
                    TextView btnSure = view.findViewById(R.id.btn_sure);
                    tv = view.findViewById(R.id.tv_tips);

                    limitDialog = new AlertDialog.Builder(act, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setView(view)
                            .setCancelable(false)
                            .create();
                    limitDialog.setOwnerActivity(act);
                    btnSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (limitDialog != null) {
                                limitDialog.dismiss();
                            }
                        }
                    });
                    // A fully transparent window background lets the inflated layout's own
                    // background show.
                    limitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    limitDialog.show();

                } else {
                    // On reuse the tips view is found through the dialog, because no new layout is
                    // inflated.
                    tv = limitDialog.findViewById(R.id.tv_tips);
                    if (!limitDialog.isShowing()) {
                        limitDialog.show();
                    }
                }
                // An empty tips string leaves the earlier text in place. The text is parsed as
                // HTML.
                if (!TextUtils.isEmpty(tips)) {
                    tv.setText(Html.fromHtml(tips));
                }
            }
        });

    }

    /**
     * Adds the amount to the current month's total. A stale month reads as 0, so a new month
     * starts at the amount. For example, "202403_4500" plus 3000 in 202403 stores "202403_7500".
     * rechargeConfirm never updates the total, so this must be called after a successful payment.
     */
    public static void rechargeSuccess(int amount) {
        int total = getMonthlyRechargeTotal();
        int newTotal = total + amount;
        SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
        String curMonth = f.format(System.currentTimeMillis());
        SpUtils.putString("WONDER_SDK_RECHARGE_MONTHLY", curMonth + "_" + newTotal);

        if (debugEnabled) {
            Logger.log(CommonSdk.class.getName(), getMonthlyRechargeTotal() + "===recharge count");
        }
    }

    /**
     * Reaches StatAgent.storeUserActionEvent by reflection. Any failure prints a stack trace and
     * the event is dropped.
     */
    public void bmsStatEvent(String key, String desc, LinkedHashMap<String, String> params) {
        try {
            Class<?> clazz = Class.forName("com.mellador.stat.core.StatAgent");
            Method method = clazz.getDeclaredMethod("storeUserActionEvent", String.class, String.class, LinkedHashMap.class);
            method.setAccessible(true);
            method.invoke(null, key, desc, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the description in StatConstants.EVENT_DESCRIPTIONS. A key missing from that map is
     * dropped without any log.
     */
    public void bmsStatEvent(String key, LinkedHashMap<String, String> params) {
        try {
            Class<?> clazz = Class.forName("com.mellador.stat.core.StatAgent");
            Method method = clazz.getDeclaredMethod("storeUserActionEvent", String.class, String.class, LinkedHashMap.class);
            method.setAccessible(true);
            if (StatConstants.EVENT_DESCRIPTIONS.containsKey(key)) {
                method.invoke(null, key, StatConstants.EVENT_DESCRIPTIONS.get(key), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty map is sent as event attributes. A null or empty map sends a plain event.
     */
    public void umengEvent(String key, LinkedHashMap<String, Object> map) {
        if (map != null && map.size() > 0) {
            MobclickAgent.onEventObject(AppContext.getContext(), key, map);
        } else {
            MobclickAgent.onEvent(AppContext.getContext(), key);
        }
    }

    /**
     * Parses params as a JSON object into a map of attributes. A parse failure is caught, and no
     * event is sent.
     */
    public static void UMEvent(String key, String params) {
        try {
            if (TextUtils.isEmpty(params)) {
                MobclickAgent.onEvent(AppContext.getContext(), key);
            } else {
                Gson gson = new Gson();
                HashMap hashMap = gson.fromJson(params, HashMap.class);
                MobclickAgent.onEventObject(AppContext.getContext(), key, hashMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String key, boolean isReal) {
        logEvent(key, isReal, null);
    }

    /**
     * Copies params into an Object-valued map for Umeng and always sends the Umeng event. When
     * isReal is true, it also stores the stat event through the description-lookup overload and
     * flushes stats at once.
     */
    public void logEvent(String key, boolean isReal, LinkedHashMap<String, String> params) {
        LinkedHashMap<String, Object> map = null;
        if (params != null && params.size() > 0) {
            map = new LinkedHashMap<>();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                map.put(entry.getKey(), entry.getValue());
            }
        }
        getInstance().umengEvent(key, map);
        if (isReal) {
            getInstance().bmsStatEvent(key, params);
            try {
                Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
                Method method = clazz.getDeclaredMethod("sendImmediately");
                method.setAccessible(true);
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A single slot that a new registration replaces. It is notified only on the granted path.
     */
    private static PermissionCallback permissionCallback;

    public static void registerPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    /**
     * Needs a stored activity. When no config has loaded yet, it stores a new OtherConfig in
     * otherConfig, so later showPrivacy() calls use that object's links instead of the built-in
     * defaults.
     */
    public void showPrivacyContent() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (AppContext.getActivity() != null) {
                    if(otherConfig==null){
                        otherConfig=new OtherConfig();
                    }
                    Intent intent = new Intent(AppContext.getActivity(), BrowserActivity.class);
                    intent.putExtra("url", otherConfig.privacyLink);
                    AppContext.getActivity().startActivity(intent);
                }
            }
        });
    }

    public String getCommonSdkVersion() {
        return "1.1.0.7.6";
    }
}
