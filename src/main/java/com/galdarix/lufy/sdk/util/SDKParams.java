/*
 * The SDK's settings: assets/lufy_sdk.properties (UTF-8). A system property "lufy.<key>" takes
 * the place of that key, which is how a run or a test points the SDK at a server on another port,
 * e.g. -Dlufy.server_url=http://127.0.0.1:8091/. A missing key reads as "".
 */
package com.galdarix.lufy.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SDKParams {

    private final Properties properties = new Properties();

    public SDKParams(Context context) {
        try (InputStream in = context.getAssets().open("lufy_sdk.properties")) {
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("assets/lufy_sdk.properties not readable", e);
        }
    }

    public String getString(String key) {
        return System.getProperty("lufy." + key, properties.getProperty(key, ""));
    }
}
