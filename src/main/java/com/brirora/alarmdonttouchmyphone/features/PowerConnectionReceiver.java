/*
 * A broadcast receiver whose onReceive ignores both the context and the intent it is given.
 */
package com.brirora.alarmdonttouchmyphone.features;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
