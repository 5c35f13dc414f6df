/*
 * The three outcomes of the permission screen; RequestActivity reports one, then finishes.
 */
package com.mellador.common.listener;

public interface PermissionFlowListener {

    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionSkipped();
}
