/*
 * Runs a self-rescheduling check on CommonSdk's main handler and, for a minor, shows a
 * non-cancelable dialog over AppContext's current activity whose button finishes that activity. It
 * reads time from TimeUtils and age from CommonSdk.getUserAge, so it does nothing until a config
 * load has set the server clock and the user has an age.
 */
package com.mellador.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Checks every minute, against the backend's clock, that a verified minor plays only on Friday,
 * Saturday and Sunday from 20:00 to 21:00, and otherwise shows the dialog that ends the game.
 */
public class TimerHelper {

    private static final TimerHelper instance = new TimerHelper();

    /**
     * Kept so a later check does not stack another dialog while one is showing.
     */
    private AlertDialog limitDialog;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkPlayTime();
            // Rescheduling after the check keeps the loop going; parse errors are caught inside
            // checkPlayTime, so they do not break the chain.
            CommonSdk.getInstance().getMainHandler().postDelayed(this, 60 * 1000);
        }
    };

    public static TimerHelper getInstance() {
        return instance;
    }

    public void start() {
        // Removing a pending run first keeps one loop however often start is called.
        CommonSdk.getInstance().getMainHandler().removeCallbacks(checkRunnable);
        CommonSdk.getInstance().getMainHandler().post(checkRunnable);
    }

    private void checkPlayTime() {
        String now = TimeUtils.getServerTime();
        if (TextUtils.isEmpty(now)) {
            return;
        }
        int age = CommonSdk.getUserAge();
        // Skips users with no age (negative) and adults.
        if (age < 0 || age >= 18) {
            return;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now));
            int day = c.get(Calendar.DAY_OF_WEEK);
            boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
            // Only the 20 o'clock hour passes, so 20:00:00 to 20:59:59 on those days; Friday 20:30
            // passes, Tuesday 15:00 shows the dialog.
            if (!playDay || c.get(Calendar.HOUR_OF_DAY) != 20) {
                showLimitDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLimitDialog() {
        final Activity act = AppContext.getActivity();
        // No activity, a finishing one, or a dialog already up means nothing new is shown.
        if (act == null || act.isFinishing() || (limitDialog != null && limitDialog.isShowing())) {
            return;
        }
        View view = LayoutInflater.from(act).inflate(R.layout.dlg_play_time_limit, null);
        ((TextView) view.findViewById(R.id.tv_tips)).setText("未成年人仅可在周五、周六、周日20时至21时游戏，当前为非游戏时间");
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limitDialog.dismiss();
                // Finishing the activity is the only way out, since the dialog cannot be canceled.
                act.finish();
            }
        });
        limitDialog = new AlertDialog.Builder(act, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(view)
                .setCancelable(false)
                .create();
        // Transparent window background, so the inflated layout supplies the dialog's look.
        limitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        limitDialog.show();
    }
}
