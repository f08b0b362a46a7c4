/*
 * The app's push receiver (declared in the manifest for the push service's broadcasts). A new
 * registration id is saved as the push id sent at login; a received message or notification makes
 * the home screen refresh its to-do list (local broadcast work_new_message_for_jpush); an opened
 * notification shows the page at its message's Url (the extras hold a NewsMessage as JSON) in
 * CordovaWebActivity.
 */
package com.dalteto.mobile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dalteto.mobile.activity.CordovaWebActivity;
import com.dalteto.mobile.base.Constant;
import com.dalteto.mobile.base.UserBaseInfo;
import com.dalteto.mobile.entity.NewsMessage;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            UserBaseInfo.getInstance().saveJPushId(intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action) || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.Broadcast.WORK_NEWS_MESSAGE_FOR_JPUSH));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            NewsMessage message = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), NewsMessage.class);
            if (message != null && !TextUtils.isEmpty(message.Url)) {
                CordovaWebActivity.launchCordovaWebFromMyReceiver(context, message.Url);
            }
        }
    }
}
