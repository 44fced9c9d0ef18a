/*
 * Started by the online-time alarm (OnlineLogUtils): at each start it reports to the server that
 * the signed-in player is online, then stops.
 */
package com.galdarix.lufy.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.domain.LogServerCallback;
import com.galdarix.lufy.sdk.domain.NetworkApi;

public class OnlineService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to report when this process holds no signed-in player (no SDK start, no login).
        if (LufySDK.getInstance().getSdkToken() != null) {
            NetworkApi.getInstance().online().enqueue(new LogServerCallback());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
