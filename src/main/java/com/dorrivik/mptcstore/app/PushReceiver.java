package com.dorrivik.mptcstore.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's "notification received" broadcast (the manifest's filter) and posts the
 * notification id on the default EventBus, where MainActivity.JpushEvent switches to the orders tab.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
    }
}
