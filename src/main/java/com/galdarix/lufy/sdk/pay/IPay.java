/*
 * The pay plug-in, created by PluginFactory for type 2 through its (Activity) constructor.
 */
package com.galdarix.lufy.sdk.pay;

import com.galdarix.lufy.sdk.user.LufyToken;

public interface IPay {
    boolean isSupportMethod(String key);

    void pay(PayInfoWrapper payInfoWrapper, LufyToken lufyToken);
}
