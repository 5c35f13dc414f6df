/*
 * Talks to the backend named by the common_sdk_backend_url string. loadConfig fetches the game's
 * config in the background, keeps it for isAuthEnabled and syncs TimeUtils to the response's Date
 * header; checkRealName posts a name and ID for verification. Both requests go through open, which
 * joins the base URL with a relative path and sets five-second timeouts. Game and ad ids come from
 * string resources, so AppContext must hold a context first.
 */
package com.mellador.common.utils;

import com.google.gson.Gson;
import com.mellador.common.CommonSdk;
import com.mellador.common.R;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.listener.ConfigCallback;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final ConfigManager instance = new ConfigManager();

    /**
     * Null until a load succeeds; written on the loader thread.
     */
    private OtherConfig config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getGameId() {
        return AppContext.getContext().getString(R.string.common_sdk_game_id);
    }

    public String getAdAppId() {
        return AppContext.getContext().getString(R.string.common_sdk_ad_app_id);
    }

    /** The privacy page and real-name verification share one switch. */
    public boolean isAuthEnabled() {
        // False until a config has loaded.
        return config != null && config.privacyOpen == 1;
    }

    /** Calls back on the main looper; a failure is only logged, so the caller's timeout takes over. */
    public void loadConfig(final ConfigCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open("config?gameId=" + URLEncoder.encode(getGameId(), "UTF-8"));
                    // A non-200 answer is treated as a failure and ends in the catch below without
                    // calling back.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("config request answered " + conn.getResponseCode());
                    }
                    final OtherConfig cfg = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), OtherConfig.class);
                    // Gson gives null for an empty body, so that case also falls to the catch.
                    if (cfg == null) {
                        throw new IOException("empty config");
                    }
                    // A missing or unparsable Date header gives 0, leaving the clock offset as it
                    // was.
                    long serverTime = conn.getHeaderFieldDate("Date", 0);
                    if (serverTime > 0) {
                        TimeUtils.setServerTime(serverTime);
                    }
                    // Stored before the callback is posted, so isAuthEnabled already sees the new
                    // config when the callback runs.
                    config = cfg;
                    CommonSdk.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConfigLoaded(cfg);
                        }
                    });
                } catch (Exception e) {
                    Logger.log(TAG, "config load failed: " + e);
                }
            }
        }).start();
    }

    /** The backend's real-name check; blocks, so call it off the main thread. */
    public boolean checkRealName(String name, String idNumber) {
        try {
            HttpURLConnection conn = open("realname");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("name=" + URLEncoder.encode(name, "UTF-8") + "&idNumber=" + URLEncoder.encode(idNumber, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Only HTTP 200 means the identity passed; any other code, or an exception, means it
            // did not.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger.log(TAG, "real-name check failed: " + e);
            return false;
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        String base = AppContext.getContext().getString(R.string.common_sdk_backend_url);
        // The path is appended as is, so the base string needs its own trailing separator.
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        return conn;
    }
}
