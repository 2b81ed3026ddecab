/*
 * Draws the home-screen widget that shows memory used or free as a percentage, with tap targets
 * that open the app or start a kill. updateWidget reads the widget preferences, renders the
 * percentage text into a bitmap using a bundled font, and pushes the same views to every instance
 * of this provider. MainService also calls it when it starts and after each kill. The lifecycle
 * callbacks only log and defer to the base class, except onUpdate, which redraws both the widget
 * and the notification.
 */
package jp.elnedor.smarttaskkiller;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import jp.elnedor.smarttaskkiller.data.MemData;

public class MainWidgetProvider extends AppWidgetProvider {

	/**
	 * Renders the text onto a fixed 160x84 bitmap, centred at x=80 with its baseline at y=60.
	 * RemoteViews offer no way to set a custom typeface, so text in the asset font reaches the
	 * widget only as an image. Text wider than 160 pixels at the given size is clipped.
	 */
	public static Bitmap buildStringBitmap(String string,Context context,int color,int fontSize) {
		Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

		// ARGB_4444 keeps an alpha channel, so the areas around the glyphs stay transparent over
		// the widget layout.
		Bitmap bmp = Bitmap.createBitmap(160,84, Bitmap.Config.ARGB_4444);  
		Canvas cv = new Canvas(bmp);  
		Paint paint = new Paint();  
		paint.setAntiAlias(true);  
		paint.setSubpixelText(true);
		paint.setTypeface(font);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);			
		cv.drawText(string,160/2,60,paint);
		return bmp;
	}

	public static void updateWidget(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemData memData=new MemData(am);
		SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(context);

		// Designs 1, 2, 5 and 6 draw white text, while 3, 4, 7 and 8 use near-black rgb(20,20,20).
		// Design 2 is used when the key is unset.
		int design=Integer.parseInt(pref.getString("widget_design", "2"));
		int resource=0;
		int color = Color.WHITE;

		if (design==1) {
			resource=R.layout.widget1;
			color=Color.WHITE;
		} else if (design==2) {
			resource=R.layout.widget2;
			color=Color.WHITE;
		} else if (design==3) {
			resource=R.layout.widget3;
			color=Color.rgb(20, 20, 20);
		} else if (design==4) {
			resource=R.layout.widget4;
			color=Color.rgb(20, 20, 20);
		} else if (design==5) {
			resource=R.layout.widget5;
			color=Color.WHITE;
		} else if (design==6) {
			resource=R.layout.widget6;
			color=Color.WHITE;
		} else if (design==7) {
			resource=R.layout.widget7;
			color=Color.rgb(20, 20, 20);
		} else if (design==8) {
			resource=R.layout.widget8;
			color=Color.rgb(20, 20, 20);
		}
		
		// Uses the same request codes as the notification's intents, tagged with widget as the
		// source.
		PendingIntent pendingIntent_open=PendingIntent.getActivity(context, MainService.PENDINGINTENT_OPEN_ID,
			Utils.makeOpenIntent("widget",context),
			PendingIntent.FLAG_UPDATE_CURRENT);

		// The kill tap falls back to opening the app unless widget_killtype is app or quick.
		PendingIntent pendingIntent_kill=pendingIntent_open;

		String killtype=pref.getString("widget_killtype", "quick");
		if (killtype.equals("app")) {
			pendingIntent_kill=PendingIntent.getActivity(context, MainService.PENDINGINTENT_KILL_ID,
					Utils.makeKillIntent("widget",context),
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (killtype.equals("quick")) {
			pendingIntent_kill=PendingIntent.getActivity(context, MainService.PENDINGINTENT_KILL_ID,
					Utils.makeQuickKillIntent("widget",context),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		RemoteViews views=new RemoteViews(context.getPackageName(),resource);

		// 設定からの文言表示
		String text_type=pref.getString("numtext_type","used");
		Bitmap bmp;
		if (text_type.equals("used")) {
			String text1=context.getString(R.string.mem_usedPercent)+" "+(int)(100.0f-memData.getFreePercent()*100.0f)+"%";
			// Used text is drawn at size 28 and free text at size 32. Both use the same truncation
			// as the notification, so a free share of 0.374 gives 62 used or 37 free.
			bmp=buildStringBitmap(text1,context,color,28);
		} else {
			String text2=context.getString(R.string.mem_freePercent)+" "+(int)((memData.getFreePercent())*100.0f)+"%";
			bmp=buildStringBitmap(text2,context,color,32);
		}
		views.setImageViewBitmap(R.id.widget_text,bmp);
		views.setOnClickPendingIntent(R.id.widget_text, pendingIntent_open);
		views.setOnClickPendingIntent(R.id.widget_kill_button, pendingIntent_kill);
		
		ComponentName component=new ComponentName(context, MainWidgetProvider.class);
		AppWidgetManager awm = AppWidgetManager.getInstance(context);

		// Updating by ComponentName applies these views to every placed instance of this widget at
		// once.
		awm.updateAppWidget(component, views);
	}

	@Override
	public void onDeleted(Context context, int [] appWidgetIds) {
		Log.d(getClass().getName(),"onDeleted");
		super.onDeleted(context,appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d(getClass().getName(),"onDisabled");
		super.onDisabled(context);
	}


	@Override
	public void onEnabled(Context context) {
		Log.d(getClass().getName(),"onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getName(),"onReceive");
		super.onReceive(context,intent);
	}

	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		Log.d(getClass().getName(),"onUpdate");

        // appWidgetIds is not needed because updateWidget refreshes every instance. The
        // notification is refreshed alongside the widget.
        updateWidget(context);
        MainService.notifyNotification(context);
	}
}
