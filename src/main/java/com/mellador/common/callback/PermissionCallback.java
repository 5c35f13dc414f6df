/*
 * Game-facing callback with a single success notice for the permission step.
 */
package com.mellador.common.callback;

public interface PermissionCallback {

    void onRequestPermissionsSuccess();
}
