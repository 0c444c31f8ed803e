/*
 * Exits the app through SystemUtils.exitApp on any broadcast it receives, without looking at the
 * intent.
 */
package com.android.recorder.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.recorder.settings.SystemUtils;

public class QuiteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SystemUtils.exitApp(context);
    }
}
