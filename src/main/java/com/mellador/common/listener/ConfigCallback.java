/*
 * Receives the parsed backend config; ConfigManager.loadConfig calls it on the main thread.
 */
package com.mellador.common.listener;

import com.mellador.common.bean.OtherConfig;

public interface ConfigCallback {

    void onConfigLoaded(OtherConfig cfg);
}
