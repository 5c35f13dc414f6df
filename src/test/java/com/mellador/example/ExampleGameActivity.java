/*
 * Sample host activity: in onCreate it starts the SDK with itself, then registers a privacy
 * callback and a permission callback that each only print a line.
 */
package com.mellador.example;

import android.app.Activity;
import android.os.Bundle;

import com.mellador.common.CommonSdk;
import com.mellador.common.callback.PermissionCallback;
import com.mellador.common.callback.PrivacyCallback;

/**
 * The host's part of the integration: a game's first activity starts the SDK.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both callbacks are registered after initSdk, in the same onCreate.
        CommonSdk.getInstance().initSdk(this);
        CommonSdk.getInstance().registerCallback(new PrivacyCallback() {
            @Override
            public void onPrivacyAccept() {
                System.out.println("game: privacy accepted");
            }
        });
        CommonSdk.registerPermissionCallback(new PermissionCallback() {
            @Override
            public void onRequestPermissionsSuccess() {
                System.out.println("game: permissions granted");
            }
        });
    }
}
