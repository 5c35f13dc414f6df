/*
 * Shows either a one-button message screen or the real-name form, chosen by whether the starting
 * intent carries a tips extra. The form trims the name and ID and checks the ID locally through
 * AuthManager.getBirthDate. It then accepts at once, or, when apiAuth is set, asks
 * ConfigManager.checkRealName on a worker thread and returns to the UI thread with the answer. On
 * success it stores the verified flag and the encoded birth date through SpUtils, where
 * AuthManager.isAuthed and the age checks read them.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellador.common.AuthManager;
import com.mellador.common.R;
import com.mellador.common.utils.CodeUtils;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.SpUtils;

/**
 * A dialog-styled screen: a message with a confirm button, or the real-name form that
 * AuthManager.showAuth opens.
 */
public class AuthDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Extra key whose presence alone selects the message layout over the form.
     */
    private static final String TIPS = "tips";

    private boolean force;
    private boolean apiAuth;

    public static Intent getCheckFailedIntent(Context context) {
        return new Intent(context, AuthDialogActivity.class).putExtra(TIPS, "SDK未正确接入，请检查游戏的SDK配置");
    }

    public static Intent getConfigTimeoutIntent(Context context) {
        return new Intent(context, AuthDialogActivity.class).putExtra(TIPS, "获取配置失败，请检查网络后重试");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tips = getIntent().getStringExtra(TIPS);
        if (tips != null) {
            setContentView(R.layout.dlg_play_time_limit);
            ((TextView) findViewById(R.id.tv_tips)).setText(tips);
            // The shared layout's exit line is hidden here; the play-time dialog leaves it as the
            // layout has it.
            findViewById(R.id.tv_exit_tips).setVisibility(View.GONE);
            findViewById(R.id.btn_sure).setOnClickListener(this);
            return;
        }
        // Defaults to true, so an intent without this extra gives a form that back cannot close.
        force = getIntent().getBooleanExtra("force", true);
        apiAuth = getIntent().getBooleanExtra("apiAuth", false);
        setContentView(R.layout.dlg_real_name);
        View skip = findViewById(R.id.btn_skip);
        skip.setVisibility(getIntent().getBooleanExtra("skipAuth", false) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Submit verifies; confirm and skip close the screen, leaving a skipping user unverified.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            submit();
        } else {
            finish();
        }
    }

    private void submit() {
        final String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        // Upper-casing lets a lowercase x check digit match the X that getBirthDate accepts.
        final String idNumber = ((EditText) findViewById(R.id.et_id)).getText().toString().trim().toUpperCase();
        if (name.isEmpty() || idNumber.isEmpty()) {
            toast("请输入姓名和身份证号");
            return;
        }
        final String birthDate = AuthManager.getBirthDate(idNumber);
        if (birthDate == null) {
            toast("身份证号码有误，请重新输入");
            return;
        }
        if (!apiAuth) {
            onAuthPassed(birthDate);
            return;
        }
        // The backend call blocks, so it runs off the main thread; a network error counts as a
        // rejection because checkRealName returns false in that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean pass = ConfigManager.getInstance().checkRealName(name, idNumber);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pass) {
                            onAuthPassed(birthDate);
                        } else {
                            toast("实名认证未通过，请核对姓名和身份证号");
                        }
                    }
                });
            }
        }).start();
    }

    private void onAuthPassed(String birthDate) {
        SpUtils.putBoolean("REAL_NAME_AUTH", true);
        // The birth date is stored encoded through CodeUtils, the form the age checks decode.
        SpUtils.putString("USER_IDENTIFIED", CodeUtils.encode(birthDate));
        toast("实名认证成功");
        finish();
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // With force set, back is swallowed and only submit or skip can close the screen.
        if (!force) {
            super.onBackPressed();
        }
    }
}
