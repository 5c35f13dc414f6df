/*
 * Privacy consent screen with two link texts and agree and disagree buttons, all sharing one click
 * handler. Agreeing saves the consent flag and tells CommonSdk; disagreeing finishes the game's
 * current activity held by AppContext.
 */
package com.mellador.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;
import com.mellador.common.utils.AppContext;
import com.mellador.common.utils.SpUtils;

public class PrivacyActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        for (int id : new int[]{R.id.tv_privacy, R.id.tv_terms, R.id.btn_agree, R.id.btn_disagree}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_agree) {
            SpUtils.putBoolean("PRIVACY_KEY", true);
            CommonSdk.getInstance().onPrivacyAccept();
        } else if (v.getId() == R.id.btn_disagree) {
            if (AppContext.getActivity() != null) {
                AppContext.getActivity().finish();
            }
        } else {
            // A link text opens BrowserActivity with the URL the starting intent carries under the
            // matching key, and returns early so the consent screen stays behind the page.
            String key = v.getId() == R.id.tv_privacy ? "PRIVACY_LINK_KEY" : "TERMS_LINK_KEY";
            startActivity(new Intent(this, BrowserActivity.class).putExtra("url", getIntent().getStringExtra(key)));
            return;
        }
        // Both buttons close the screen.
        finish();
    }
}
