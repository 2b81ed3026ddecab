/*
 * Starts MainService whenever any broadcast reaches this receiver, without checking the intent's
 * action or extras.
 */
package jp.elnedor.smarttaskkiller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.elnedor.smarttaskkiller.MainService;

public class WatchAlarmReceiver extends BroadcastReceiver {
    public static final String PROCESS_WATCH = "WatchTask";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MainService.class));
    }

}
