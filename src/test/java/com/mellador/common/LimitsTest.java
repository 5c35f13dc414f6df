/*
 * Tests the age-based limits read from a stored encoded birth date: recharge checks by age band
 * with their refusal dialogs, and the play-time dialog that finishes the game's activity. The test
 * sets the server clock so ages and weekdays are fixed.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.CodeUtils;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.TimerHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class LimitsTest extends SdkTestCase {

    /**
     * Writes the same encoded value a passed real-name form stores, skipping the form.
     */
    private void verifiedBorn(String birthDate) {
        SpUtils.putString("USER_IDENTIFIED", CodeUtils.encode(birthDate));
    }

    /**
     * Reads the newest dialog's text, then closes it with its button.
     */
    private static String limitTips() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String tips = ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString();
        dialog.findViewById(R.id.btn_sure).performClick();
        return tips;
    }

    @Test
    public void rechargeFollowsAgeBands() throws Exception {
        AppContext.setActivity(game);
        setServerTime("2024-03-15 10:00:00");
        // Current month by the device clock, used to build a tally that counts as this month's.
        String month = new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis());
        // With no stored birth date the recharge is refused.
        assertFalse(CommonSdk.rechargeConfirm(100));

        verifiedBorn("20200101");
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertEquals("您未满8周岁，无法充值！", limitTips());

        // Born 2010-03-15 is exactly 14 on the set date; 5000 passes and 5001 is refused, so 5000
        // is the largest single amount in this band.
        verifiedBorn("20100315");
        SpUtils.putString("WONDER_SDK_RECHARGE_MONTHLY", month + "_15000");
        assertTrue(CommonSdk.rechargeConfirm(5000));
        Dialog first = ShadowDialog.getLatestDialog();
        game.finish();
        // A fresh activity replaces the finished one; assertNotSame shows the refusal built a new
        // dialog rather than reusing the earlier one.
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(CommonSdk.rechargeConfirm(5001));
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("您未满16周岁，单次充值金额不得超过50元", limitTips());

        verifiedBorn("20070101");
        // The tally belongs to an old month; accepting 10000 on top of 39000 shows it is not
        // counted, while the 35000 recorded after it is.
        SpUtils.putString("WONDER_SDK_RECHARGE_MONTHLY", "202001_39000");
        assertTrue(CommonSdk.rechargeConfirm(10000));
        CommonSdk.rechargeSuccess(35000);
        assertFalse(CommonSdk.rechargeConfirm(5001));
        assertTrue(limitTips().startsWith("您未满18周岁，每月充值金额累计不得超过400元"));

        verifiedBorn("20000101");
        assertTrue(CommonSdk.rechargeConfirm(1000000));
    }

    @Test
    public void minorOutsidePlayHoursGetsExitDialog() throws Exception {
        AppContext.setActivity(game);
        verifiedBorn("20000101");
        // Age 24 on a Tuesday afternoon: adults get no dialog.
        setServerTime("2024-03-12 15:00:00");
        TimerHelper.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        verifiedBorn("20100315");
        // A 14-year-old on Friday at 20:30 is inside the allowed hour; advancing one minute runs
        // the next check.
        setServerTime("2024-03-15 20:30:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(ShadowDialog.getLatestDialog());

        // The same minor on Tuesday at 15:00: the next check shows the dialog, whose button
        // finishes the game's activity.
        setServerTime("2024-03-12 15:00:00");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_exit_tips).getVisibility());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(game.isFinishing());
    }
}
