/*
 * A long-running service that keeps the memory-usage notification and widget current and decides
 * when an automatic kill is due. onCreate registers the application's screen and battery
 * receivers, schedules a watch alarm that repeats every ten minutes, and draws the widget and
 * notification once. onStartCommand repeats the drawing and starts a KillAsyncTask over the
 * kill-target UIDs when the autokill preferences and screen state allow it and the configured
 * interval has passed. When that task ends, killEndCallback redraws both views. The static
 * notification helpers need only a Context, so the widget provider calls them too.
 */
package jp.elnedor.smarttaskkiller;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import jp.elnedor.smarttaskkiller.data.LogData;
import jp.elnedor.smarttaskkiller.data.MemData;
import jp.elnedor.smarttaskkiller.receiver.DisplayReceiver;
import jp.elnedor.smarttaskkiller.receiver.WatchAlarmReceiver;
import jp.elnedor.smarttaskkiller.task.KillAsyncTask;

public class MainService extends Service
	implements KillAsyncTask.KillEndCallbacks {
	
	// アクティビティと通信するために必要な「Binder」
    private final IBinder mBinder=new MainServiceBinder();
	
	/**
	 * Request codes keep each PendingIntent distinct. The widget reuses the open and kill codes.
	 */
	public static final int PENDINGINTENT_OPEN_ID=0;
	public static final int PENDINGINTENT_KILL_ID=1;
	public static final int PENDINGINTENT_SETTING_ID=2;

	public static final int PENDINGINTENT_WATCH_ID=10;
	/**
	 * One ID for the single notification, so each notify replaces it and cancel removes it.
	 */
	public static final int NOTIFICATION_ID=1;
	
	/**
	 * Holds the running automatic kill; killEndCallback clears it.
	 */
	private KillAsyncTask killAsyncTask=null;

	public static void cancelNotification(Context context) {
		NotificationManagerCompat notificationManager=NotificationManagerCompat.from(context);
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public static void doNotification(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		MemData memData=new MemData(am);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.notification);
		builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		// Ongoing, together with setAutoCancel(false) below, keeps the notification in place when
		// it is tapped or when the user clears notifications.
		builder.setOngoing(true);
		
		PendingIntent pendingIntent_open=PendingIntent.getActivity(context, PENDINGINTENT_OPEN_ID,
			Utils.makeOpenIntent("notification",context),
			PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntent_setting=PendingIntent.getActivity(context, PENDINGINTENT_SETTING_ID,
			Utils.makeSettingIntent("notification",context),
			PendingIntent.FLAG_UPDATE_CURRENT);

		// The kill button falls back to opening the app when notification_killtype is neither app
		// nor quick.
		PendingIntent pendingIntent_kill=pendingIntent_open;

		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		String killtype=pref.getString("notification_killtype", "quick");
		if (killtype.equals("app")) {
			pendingIntent_kill=PendingIntent.getActivity(context, PENDINGINTENT_KILL_ID,
					Utils.makeKillIntent("notification",context),
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (killtype.equals("quick")) {
			pendingIntent_kill=PendingIntent.getActivity(context, PENDINGINTENT_KILL_ID,
					Utils.makeQuickKillIntent("notification",context),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// The design is stored as a string. Designs 2, 3 and 4 pick their own layout, and any
		// other number gets layout 1. The default of 4 applies only where MainApplication left the
		// key unset.
		int design=Integer.parseInt(pref.getString("notification_design", "4"));
		int resource=R.layout.custom_notification1;
		if (design==2) {
			resource=R.layout.custom_notification2;
		} else if (design==3) {
			resource=R.layout.custom_notification3;
		} else if (design==4) {
			resource=R.layout.custom_notification4;
		}

		RemoteViews views=new RemoteViews(context.getPackageName(),resource);

		// 設定からの文言表示
		String text_type=pref.getString("numtext_type","used");
		String text1;
		if (text_type.equals("used")) {
			// The used percent is 100 minus the free share, truncated: a free share of 0.374 gives
			// 100-37.4=62.6, shown as 62.
			text1=context.getString(R.string.mem_usedPercent)+" "+(int)(100.0f-memData.getFreePercent()*100.0f)+"%";
		} else {
			// The free percent is truncated the same way: a free share of 0.374 shows as 37.
			text1=context.getString(R.string.mem_freePercent)+" "+(int)((memData.getFreePercent())*100.0f)+"%";
		}
		String text2=memData.getComment(context.getApplicationContext());
		views.setTextViewText(R.id.notification_text1, text1);
		views.setTextViewText(R.id.notification_text2, text2);
		views.setOnClickPendingIntent(R.id.notification_kill_button, pendingIntent_kill);
		views.setOnClickPendingIntent(R.id.notification_setting_button, pendingIntent_setting);
		
		builder.setContent(views);
		builder.setContentIntent(pendingIntent_open);
		builder.setAutoCancel(false);

		NotificationManagerCompat notificationManager=NotificationManagerCompat.from(context);
		notificationManager.notify(NOTIFICATION_ID,builder.build());

	}

	public static void notifyNotification(Context context) {
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);
		// The notification preference defaults to on, so the notification shows until the user
		// turns it off.
		boolean notification=pref.getBoolean("notification", true);
		if (notification) {
			doNotification(context);
		} else {
			cancelNotification(context);
		}
	}

	@Override
	public void killEndCallback(LogData logdata) {
		// The field is cleared so it no longer refers to the finished task. The widget and
		// notification are then redrawn with memory figures taken after the kill.
		killAsyncTask=null;
		MainWidgetProvider.updateWidget(this);
		notifyNotification(this);
	}

	@Override
    public IBinder onBind(Intent intent) {
		Log.d(getClass().getName(),"onBind()");
        // Bound clients in this process reach the service object through
        // MainServiceBinder.getService.
        return mBinder;
    }
    
	@Override
    public void onCreate() {
		Log.d(getClass().getName(),"onCreate()");
        super.onCreate();
        
        // 画面ON
        DisplayReceiver displayReceiver=((MainApplication)getApplication()).getDisplayReceiver();
        // The same receiver instance is registered under several filters. The single
        // unregisterReceiver call in onDestroy removes all of those registrations.
        registerReceiver(displayReceiver,new IntentFilter(Intent.ACTION_SCREEN_ON));

        // 画面OFF
        registerReceiver(displayReceiver,new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // おまじない
        registerReceiver(displayReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        // バッテリー状態変化
        registerReceiver(((MainApplication)getApplication()).getBatteryReceiver(),new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 監視
        Intent watch_intent=new Intent(this,WatchAlarmReceiver.class);
        watch_intent.setAction(WatchAlarmReceiver.PROCESS_WATCH);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, PENDINGINTENT_WATCH_ID, watch_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC alarms follow wall-clock time and do not wake a sleeping device. The first alarm
        // fires ten minutes after creation and then every 600000 ms. Because the request code is
        // the same and FLAG_UPDATE_CURRENT is used, a later onCreate replaces this alarm rather
        // than adding a second one.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis()+10*60*1000, 10*60*1000, pendingIntent);

        // メモリ使用率の最新型
        MainWidgetProvider.updateWidget(this);
        
        // 通知領域に常駐させる
        notifyNotification(this);

    }

	@Override
	public void onDestroy() {
		Log.d(getClass().getName(),"onDestroy()");
		// Must mirror the registrations in onCreate, so it fetches the same receiver instances
		// from the application.
		unregisterReceiver(((MainApplication)getApplication()).getDisplayReceiver());
		unregisterReceiver(((MainApplication)getApplication()).getBatteryReceiver());
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(getClass().getName(),"onRebind()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(getClass().getName(),"onStartCommand()");

        // メモリ使用率の最新型
        MainWidgetProvider.updateWidget(this);
        
        // 通知領域に常駐させる
        notifyNotification(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean watchTask=pref.getBoolean("autokill", true);
        if (watchTask) {
			Log.d(getClass().getName(),"autokill=true");
        	DisplayReceiver displayReceiver=((MainApplication)getApplication()).getDisplayReceiver();
        	if (displayReceiver!=null) {
				Log.d(getClass().getName(),"displayReceiver.getScreen()="+displayReceiver.getScreen());
        	}
            // Proceeds when autokill_display is off, or when the receiver reports any screen state
            // other than 1. A null receiver skips automatic killing entirely.
            if (displayReceiver!=null && (!pref.getBoolean("autokill_display", true) || displayReceiver.getScreen()!=1)) {
				Log.d(getClass().getName(),"display=off");
            	// 画面OFF時、または画面状態を問わない設定の時のみ
            	long now=System.currentTimeMillis()/1000;
            	long last=pref.getLong("autokill_last",0);
            	// Times are in seconds. autokill_interval is stored as minutes in a string, so the
            	// default of 120 gives 7200. With last=1000 and now=8300, 8200<8300 holds and a
            	// kill starts.
            	long interval=(Long.parseLong(pref.getString("autokill_interval", "120"))*60);
				Log.d(getClass().getName(),"check:"+last+"+"+interval+"<"+now);
            	if (last+interval < now) {
            		Log.d(getClass().getName(),"KillAsyncTask");
                    SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(this).edit();
                    // The stamp is saved before the task starts, so another start command within
                    // the interval will not launch a second kill.
                    editor.putLong("autokill_last",now);
                    editor.commit();
            		// Passes only single-package UIDs still marked as kill targets. The callback
            		// redraws the views when the task finishes.
            		killAsyncTask=new KillAsyncTask(this,((MainApplication)getApplication()).getUIDDataList(true),LogData.MODE_AUTO);
            		killAsyncTask.setCallBack(this);
            		killAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            	}
            }
        }
		// Asks the system to restart the service and deliver the last intent again if its process
		// is killed.
		return START_REDELIVER_INTENT;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(getClass().getName(),"onUnbind()");
		// Returning true makes the system call onRebind instead of onBind for later clients.
		return true;
	}

    public class MainServiceBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

}
