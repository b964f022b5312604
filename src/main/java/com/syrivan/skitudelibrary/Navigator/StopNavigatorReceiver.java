/*
 * On a broadcast, starts NavigatorService with order "stop", then posts a NotificationStop(0)
 * event on the default EventBus so subscribers are told as well.
 */
package com.syrivan.skitudelibrary.Navigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrivan.skitudelibrary.EventBusEvents;

import org.greenrobot.eventbus.EventBus;

public class StopNavigatorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Navigator","OnReceive called");
        Intent intentStopService = new Intent(context,NavigatorService.class);
        intentStopService.putExtra("order","stop");
        context.startService(intentStopService);
        EventBus.getDefault().post(new EventBusEvents.NotificationStop(0));
    }
}
