package com.mellador.common;

import android.content.Intent;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.SpUtils;

import java.text.SimpleDateFormat;

public class AuthManager {

    private static final AuthManager instance = new AuthManager();
    /**
     * Weights for the first 17 digits. Their weighted sum mod 11 indexes CHECK_DIGITS to give the
     * expected 18th character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    private boolean apiAuth;
    private boolean skipAuth;

    public static AuthManager getInstance() {
        return instance;
    }

    public void setApiAuth(boolean apiAuth) {
        this.apiAuth = apiAuth;
    }

    public void setSkipAuth(boolean skipAuth) {
        this.skipAuth = skipAuth;
    }

    /**
     * True only after AuthDialogActivity.onAuthPassed stores the flag. It lives in shared
     * preferences, so it survives restarts.
     */
    public boolean isAuthed() {
        return SpUtils.getBoolean("REAL_NAME_AUTH", false);
    }

    /**
     * Verification asked for by the SDK itself: the form cannot be closed with back.
     */
    public void startAuth() {
        showAuth(apiAuth, skipAuth, true);
    }

    /**
     * NEW_TASK is required because the activity is started from the application context, not from
     * an activity.
     */
    public void showAuth(boolean apiAuth, boolean skipAuth, boolean force) {
        AppContext.getContext().startActivity(new Intent(AppContext.getContext(), AuthDialogActivity.class)
                .putExtra("apiAuth", apiAuth).putExtra("skipAuth", skipAuth).putExtra("force", force)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The birth date (yyyyMMdd) of an 18-character national ID number, or null when the number is
     * malformed, its date is not a real one or its check digit does not match.
     */
    public static String getBirthDate(String idNumber) {
        // idNumber must not be null. Only an uppercase X passes, so callers upper-case the input
        // first.
        if (!idNumber.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: for 110105201003151239 the sum is 135, and 135 % 11 = 3. CHECK_DIGITS[3] is
        // '9', which matches; a final 0 fails.
        if (CHECK_DIGITS.charAt(sum % 11) != idNumber.charAt(17)) {
            return null;
        }
        // Characters 6 to 13 hold the date as yyyyMMdd.
        String birthDate = idNumber.substring(6, 14);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient, so an impossible date such as month 13 or February 30 throws instead of
        // rolling over.
        f.setLenient(false);
        try {
            f.parse(birthDate);
            return birthDate;
        } catch (Exception e) {
            return null;
        }
    }
}
