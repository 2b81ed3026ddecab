package jp.elnedor.smarttaskkiller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.elnedor.smarttaskkiller.MainService;

/**
 * Records the screen state from the screen on/off broadcasts, then starts MainService so that it
 * can decide on an automatic kill.
 */
public class DisplayReceiver extends BroadcastReceiver {
    // 画面状態, 1なら画面ON
    private int screen = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            screen = 1;
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            screen = 0;
        } else {
            return;
        }
        context.startService(new Intent(context, MainService.class));
    }

    /**
     * 1 while the screen is on, 0 after it went off.
     */
    public int getScreen() {
        return screen;
    }
}
