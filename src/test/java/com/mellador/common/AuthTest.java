/*
 * Robolectric tests of the real-name form: the local path that rejects empty fields and a wrong
 * check digit and stores a usable birth date, and the backend path whose answer depends on
 * identities the test server knows. Both drive the form through its own fields and submit button.
 */
package com.mellador.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mellador.common.activity.AuthDialogActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AuthTest extends SdkTestCase {

    private static void submit(AuthDialogActivity form, String name, String idNumber) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_id)).setText(idNumber);
        form.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void localFormRefusesEmptyAndBadNumbersAndStoresBirthDate() throws Exception {
        CommonSdk.showAuth();
        AuthDialogActivity form = open(AuthDialogActivity.class, waitForStarted());
        submit(form, "", "110105201003151239");
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        // Only the last digit differs from the valid number: the weighted sum of the first 17
        // digits is 135, 135 mod 11 is 3, and index 3 of the check string is 9, so a final 0
        // fails.
        submit(form, "张三", "110105201003151230");
        assertEquals("身份证号码有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonSdk.isUserAuth() || form.isFinishing());
        assertEquals(-1, CommonSdk.getUserAge());

        submit(form, "张三", "110105201003151239");
        assertTrue(CommonSdk.isUserAuth() && form.isFinishing());
        setServerTime("2024-03-14 10:00:00");
        // The stored birth date 20100315 gives 13 the day before the birthday and 14 on it.
        assertEquals(13, CommonSdk.getUserAge());
        setServerTime("2024-03-15 10:00:00");
        assertEquals(14, CommonSdk.getUserAge());
    }

    @Test
    public void backendChecksIdentityWhenApiAuthIsOn() throws Exception {
        backend.putConfig("1001", "{\"privacyOpen\":1,\"apiAuth\":1}");
        CommonSdk.getInstance().initSdk(game);
        waitForStarted();
        CommonSdk.permissionListener.onPermissionGranted();
        AuthDialogActivity form = open(AuthDialogActivity.class, waitForStarted());
        // The form the SDK opens is forced, so back leaves it open.
        form.onBackPressed();
        assertFalse(form.isFinishing());
        submit(form, "李四", "110105200001011238");
        // The check runs on a worker thread and answers through the main looper, hence the wait.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("实名认证未通过，请核对姓名和身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonSdk.isUserAuth());

        backend.addIdentity("李四", "110105200001011238");
        submit(form, "李四", "110105200001011238");
        idleUntil(form::isFinishing);
        assertTrue(CommonSdk.isUserAuth());
    }
}
