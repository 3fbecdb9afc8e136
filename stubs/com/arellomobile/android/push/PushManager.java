package com.arellomobile.android.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the push service client. There is no push service here: onStartup logs the ids it
 * was given and tells the app, on its registration action, that registration did not happen.
 */
public class PushManager {

    static final String TAG = "PushManager";

    private final String appId;
    private final String senderId;

    public PushManager(Context context, String appId, String senderId) {
        this.appId = appId;
        this.senderId = senderId;
    }

    public void onStartup(Context context) {
        Log.i(TAG, "No push service: app id " + appId + ", sender id " + senderId);
        Intent intent = new Intent(context.getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
        intent.putExtra("REGISTER_ERROR_EVENT", "no push service");
        context.sendBroadcast(intent);
    }
}
