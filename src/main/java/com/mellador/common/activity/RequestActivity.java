/*
 * Permission prompt whose buttons either ask the system for all four permissions in PERMISSIONS or
 * skip. Each path reports one outcome to the static CommonSdk.permissionListener and then
 * finishes, so that listener has to be set before this screen opens.
 */
package com.mellador.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mellador.common.CommonSdk;
import com.mellador.common.R;

/**
 * Explains why the SDK asks for its permissions; opened by CommonSdk on Android M and above.
 */
@TargetApi(Build.VERSION_CODES.M)
public class RequestActivity extends Activity implements View.OnClickListener {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        findViewById(R.id.btn_grant).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_grant) {
            // Request code 1 is never checked in the result callback, which treats any result as
            // this request's.
            requestPermissions(PERMISSIONS, 1);
        } else {
            CommonSdk.permissionListener.onPermissionSkipped();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starting from length > 0 makes an empty result, which the platform gives when the
        // request is interrupted, count as denied; one refused permission is enough to report
        // denial.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            CommonSdk.permissionListener.onPermissionGranted();
        } else {
            CommonSdk.permissionListener.onPermissionDenied();
        }
        finish();
    }
}
