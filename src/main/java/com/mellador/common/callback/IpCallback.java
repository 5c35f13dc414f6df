package com.mellador.common.callback;

/**
 * Registered by the game through CommonSdk.registerIPCallback; the SDK calls nothing on it yet.
 */
public interface IpCallback {
}
