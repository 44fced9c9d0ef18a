/*
 * Creates the plug-in that the SDK's settings name for a type (1 user: user_plugin, 2 pay:
 * pay_plugin) through its (Activity) constructor with LufySDK's Activity; null when it can't.
 */
package com.galdarix.lufy.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.galdarix.lufy.sdk.LufySDK;

public class PluginFactory {

    private static class SingletonHolder {
        private static PluginFactory instance = new PluginFactory();
    }

    public static PluginFactory getInstance() {
        return SingletonHolder.instance;
    }

    private PluginFactory() {
    }

    public Object initPlugin(int type) {
        String className = LufySDK.getInstance().getSDKParams().getString(type == 1 ? "user_plugin" : "pay_plugin");
        try {
            return Class.forName(className).getConstructor(Activity.class).newInstance(LufySDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e("LufySDK", "plugin " + type + " not loaded: " + className, e);
            return null;
        }
    }
}
