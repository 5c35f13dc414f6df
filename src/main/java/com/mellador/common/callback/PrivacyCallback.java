/*
 * Game-facing callback told when the user accepts the privacy terms.
 */
package com.mellador.common.callback;

public interface PrivacyCallback {

    void onPrivacyAccept();
}
