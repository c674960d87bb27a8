/*
 * Broadcast receiver that only writes an error-level log message on each delivery and never reads
 * the intent.
 */
package com.midaren.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlalin.utils.LogUtils;

public class BasicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("广播 接收了");
    }
}
