/*
 * Steps of the privacy and permission flow, stored through AppContext.setStage.
 */
package com.mellador.common.utils;

public enum PrivacyStage {
    PRIVACY_ACCEPTED,
    PERMISSION_GRANTED,
    PERMISSION_DENIED,
    PERMISSION_SKIPPED
}
