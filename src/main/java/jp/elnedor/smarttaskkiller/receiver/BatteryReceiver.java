/*
 * Keeps the latest battery snapshot from ACTION_BATTERY_CHANGED broadcasts in public fields and
 * starts MainService after each one. onReceive reads the intent extras and turns the raw level
 * into a percentage clamped to 0-100. It shows a full battery reading of 98 or more as 100, logs
 * the values, and records the last status and level before starting the service.
 */
package jp.elnedor.smarttaskkiller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import jp.elnedor.smarttaskkiller.MainService;
import jp.elnedor.smarttaskkiller.Utils;

public class BatteryReceiver extends BroadcastReceiver {
    public int status;
    public int health;
    public int level;
    public int voltage;
    public int plugged;
    public int temperature;
    public String technology;
    /**
     * Time of the last update in seconds since the epoch, not milliseconds.
     */
    public long created;
    /**
     * Stays false until the first battery-changed intent has filled the fields above.
     */
    public boolean existBatteryData = false;

    // 最後の状態
    int lastStatus;
    // 電池残量(最後のインテント時)
    int lastLevel;
    // 最終情報更新時刻
    long lastUpdate;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored, so nothing is updated and no service is started.
        if (context == null || intent == null) {
            return;
        }
        final String action = intent.getAction();
        // Any other action leaves every field unchanged and starts nothing.
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int scale;
            int icon_small;
            boolean present;

            // 電池の状態を取り出す
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            created = System.currentTimeMillis() / 1000L;
            existBatteryData = true;

            // バッテリの状態を取り出す
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
            present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

            // scaleが100以外の場合は百分率に換算し、0-100に収める
            if (scale != 100) {
                // Integer division truncates. With scale 200 and level 150 this gives 15000/200 =
                // 75, and with scale 255 and level 128 it gives 12800/255 = 50.
                level = (level * 100)/scale;
            }
            // After this clamp the level is always between 0 and 100, whatever the raw reading or
            // scale was.
            if (level < 0) {
                level = 0;
            }
            else if (level > 100) {
                level = 100;
            }

            // 変な電池残量を"100"に補正
            if ((status == BatteryManager.BATTERY_STATUS_FULL) &&
                (level >= 98)) {
                // A full status with a level of 98 or 99 is shown as 100; lower levels under a
                // full status are kept as they are.
                level = 100;
            }

            String statusStr = Utils.getStatusString(status);
            String healthStr = Utils.getHealthString(health);
            String pluggedStr = Utils.getPluggedString(plugged);
            Log.d("status", statusStr);
            Log.d("health", healthStr);
            Log.d("present", String.valueOf(present));
            Log.d("level", String.valueOf(level));
            Log.d("scale", String.valueOf(scale));
            Log.d("icon_small", String.valueOf(icon_small));
            Log.d("plugged", pluggedStr);
            Log.d("voltage", String.valueOf(voltage));
            Log.d("temperature", String.valueOf(temperature));
            Log.d("technology", technology);

            // 最終状態の更新
            lastStatus = status;
            lastLevel = level;

            // Runs on every accepted broadcast; if MainService is already running, it gets another
            // start command rather than a second instance.
            context.startService(new Intent(context, MainService.class));
        }
    }

}
