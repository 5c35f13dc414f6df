/*
 * Names of the statistics events and a lookup from each name to its description, filled once when
 * the class loads.
 */
package com.mellador.common.utils;

import java.util.HashMap;
import java.util.Map;

public class StatConstants {

    public static final String EVENT_INSTALL = "sdk_install";
    public static final String EVENT_CONFIG_PRIVACY = "config_privacy";
    public static final String EVENT_ENTER_GAME = "enter_game";

    /**
     * Keyed by the three EVENT_ constants above.
     */
    public static final Map<String, String> EVENT_DESCRIPTIONS = new HashMap<>();

    static {
        EVENT_DESCRIPTIONS.put(EVENT_INSTALL, "SDK首次安装");
        EVENT_DESCRIPTIONS.put(EVENT_CONFIG_PRIVACY, "获取下发配置-是否打开隐私协议/实名认证");
        EVENT_DESCRIPTIONS.put(EVENT_ENTER_GAME, "用户进入游戏");
    }
}
