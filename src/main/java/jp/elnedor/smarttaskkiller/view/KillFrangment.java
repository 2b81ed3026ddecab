/*
 * Shows live memory figures and drives the task-kill screen. onCreateView binds the views and may
 * hide the ad area. onActivityCreated gives the memory graph MainActivity's list and registers
 * this fragment as the KillProgress receiver, which then gets setProgressSize, setProgress and
 * endProgress calls. A Timer runs from onResume until onPause and fires MyTimerTask every 500 ms;
 * each run posts a refresh of the percentage, comment and used/free/total texts through a Handler.
 * The kill button's enabled state acts as the busy flag: startKill disables it, endProgress and
 * prepareProgress enable it again, and each refresh reads it to choose the main text.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;
import jp.elnedor.smarttaskkiller.data.MemData;
import jp.elnedor.smarttaskkiller.dialog.DetailDialogFragment;
import jp.elnedor.smarttaskkiller.task.KillAsyncTask;

public class KillFrangment extends Fragment implements View.OnClickListener , KillAsyncTask.KillProgress{

	TextView total_text,total_unit_text;
	TextView free_text,free_unit_text;
	TextView used_text,used_unit_text;
	TextView main_text,main_num_text;
	TextView num_text;
	TextView package_text;
	ProgressBar progressbar;
	ImageButton kill_btn;
	AnimationDrawable kill_btn_animation;
	MemGraphView mem_view;
	AdRequest adRequest;
	AdView adView;
	
	View rootView;
	
	/**
	 * timer and task are created together in onResume and cleared together in onPause, so a null
	 * timer means no refresh is scheduled.
	 */
	Timer timer=null;
	TimerTask task=null;
	/**
	 * Starts at 1, so an endProgress that arrives before any setProgressSize shows a full bar and
	 * "1/1".
	 */
	int progress_max=1;
	
	FrameLayout advertising_area;

	public KillFrangment() {
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(getClass().getName(),"onActivityCreated");
		
		MainActivity activity=(MainActivity)getActivity();
		mem_view.setList(activity.getMemList());
		
		//キル終了時にアクティビティを持ち回る時のために保存しておく
		activity.setKillProgress(this);
		// If MainActivity reports the kill as already finished, a recreated fragment shows the
		// finished state instead of the idle reset.
		if(activity.isKilled()){
			endProgress();
		}else{
			prepareProgress();
		}
		
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(getClass().getName(),"onAttach");
	}

	@Override
	public void onClick(View v) {
		// The button starts a kill and logs a "UX" event. A tap on either headline text opens the
		// detail dialog under the tag "detail".
		if(v == kill_btn){
			startKill((MainActivity)getActivity());
			
			((MainApplication)getActivity().getApplication()).sendEvent(getClass()
					.getName(), "UX", "onClick", "startKill");
		}else if(v == main_text || v == main_num_text){
			DetailDialogFragment fragment=(DetailDialogFragment)DetailDialogFragment.newInstance();
			fragment.show(getFragmentManager(), "detail");
			((MainApplication)getActivity().getApplication()).sendEvent(getClass()
					.getName(), "UX", "onClick", "DetailDialog");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getClass().getName(),"onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getName(),"onCreateView");
		rootView = inflater.inflate(R.layout.kill_fragment, null);
		Log.d(getClass().getName(),"onCreateView:1");
		// Every text view on this screen gets this Roboto-Light font, loaded from the app's
		// assets.
		Typeface mTitleFont = Typeface.createFromAsset(getActivity().getAssets(),"Roboto-Light.ttf");
		
		mem_view=(MemGraphView)rootView.findViewById(R.id.mem_view);
		
		kill_btn = (ImageButton)rootView.findViewById(R.id.kill_btn);
		kill_btn.setOnClickListener(this);

		main_num_text = (TextView)rootView.findViewById(R.id.main_num_text);
		main_num_text.setTypeface(mTitleFont);
		main_num_text.setOnClickListener(this);
		
		main_text = (TextView)rootView.findViewById(R.id.main_text);
		main_text.setTypeface(mTitleFont);
		main_text.setOnClickListener(this);
		progressbar = (ProgressBar)rootView.findViewById(R.id.progressbar);

		package_text = (TextView)rootView.findViewById(R.id.package_text);
		package_text.setTypeface(mTitleFont);
		num_text = (TextView)rootView.findViewById(R.id.num_text);
		num_text.setTypeface(mTitleFont);
		used_text = (TextView)rootView.findViewById(R.id.used_text);
		used_text.setTypeface(mTitleFont);
		used_unit_text = (TextView)rootView.findViewById(R.id.used_unit_text);
		used_unit_text.setTypeface(mTitleFont);
		free_text = (TextView)rootView.findViewById(R.id.free_text);
		free_text.setTypeface(mTitleFont);
		free_unit_text = (TextView)rootView.findViewById(R.id.free_unit_text);
		free_unit_text.setTypeface(mTitleFont);
		total_text = (TextView)rootView.findViewById(R.id.total_text);
		total_text.setTypeface(mTitleFont);
		total_unit_text = (TextView)rootView.findViewById(R.id.total_unit_text);
		total_unit_text.setTypeface(mTitleFont);
		

		advertising_area =(FrameLayout)rootView.findViewById(R.id.advertising_area);

		// The ad area stays visible unless user_reviewed equals 3 and less than 30*24*3600 =
		// 2,592,000 seconds have passed since user_reviewed_time. The comparison is in seconds
		// because now is divided by 1000. A stored time 10 days back hides the area; one 31 days
		// back leaves it shown.
		int reviewed=PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("user_reviewed", 0);
		
		if(reviewed==3){
			Long reviewed_time=PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("user_reviewed_time", 0);
			Long now=System.currentTimeMillis() / 1000;
			if(now<reviewed_time+30*24*3600){
				advertising_area.setVisibility(View.GONE);
			}
		}
		if(advertising_area.getVisibility()==View.VISIBLE){
		}
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(getClass().getName(),"onDestroy");
		
		// Stops the button animation and clears its drawable callback, so the drawable no longer
		// refers to the button view.
		if(kill_btn_animation!=null){
			kill_btn_animation.stop();
			kill_btn_animation.setCallback(null);
			kill_btn_animation=null;
		}
		
		// Unregisters from MainActivity so later progress calls don't reach this destroyed
		// fragment; getActivity may already be null at this point.
		MainActivity activity=(MainActivity)getActivity();
		if(activity!=null){
			activity.setKillProgress(null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(getClass().getName(),"onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(getClass().getName(),"onDetach");
	}

	@Override
	public void onPause() {
		// Cancelling the task also sets its own cancel flag, so a refresh that is already posted
		// returns without touching the views. Both fields are set to null so the next onResume
		// builds a new timer.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			task.cancel();
			task=null;
			timer=null;
		}
		super.onPause();
		Log.d(getClass().getName(),"onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(getClass().getName(),"onResume");

		MainActivity activity=(MainActivity)getActivity();
		if(activity!=null){
			// A kill requested on resume or at startup begins as soon as the fragment resumes,
			// before the refresh timer starts.
			boolean resumeKill=activity.isResumeKill();
			boolean startupKill=activity.isStartupKill();

			if(resumeKill || startupKill){
				startKill(activity);
			}
		}
		
		// The null check stops a second resume without a pause in between from starting a second
		// timer. The daemon timer first runs the task after 100 ms and then every 500 ms.
		if(timer==null){
			timer=new Timer(true);
			task=new MyTimerTask();
			timer.schedule(task,100,500);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(getClass().getName(),"onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(getClass().getName(),"onStop");
	}

	@Override
	public void endProgress() {
		Log.d(getClass().getName(),"endProgress");
		// Fills the bar to the run's total and shows the total as done: a run of 12 ends with a
		// full bar and "12/12".
		if(progressbar!=null) progressbar.setMax(progress_max);
		if(progressbar!=null) progressbar.setProgress(progress_max);
		if(package_text!=null) package_text.setText(R.string.kill_progress_done);
		if(num_text!=null) num_text.setText(""+progress_max+"/"+progress_max);
		kill_btn.setEnabled(true);
		kill_btn.setImageResource(R.drawable.button1);
		if(kill_btn_animation!=null){
			kill_btn_animation.stop();
			kill_btn_animation.setCallback(null);
			kill_btn_animation=null;
		}

		// Runs one refresh at once instead of waiting for the next tick, so the post-kill figures
		// show right away.
		new MyTimerTask().run();
	}
	
	public void hideAd(){
		// advertising_area is set only in onCreateView, so an earlier call does nothing.
		if(advertising_area!=null){
			advertising_area.setVisibility(View.GONE);
		}
	}

	public void prepareProgress() {
		Log.d(getClass().getName(),"prepareProgress");
		// Idle state: progress 0 of max 1, bar hidden until a kill starts, blank texts, and the
		// idle button image.
		progressbar.setProgress(0);
		progressbar.setMax(1);
		progressbar.setVisibility(View.INVISIBLE);
		package_text.setText("");
		num_text.setText("");
		kill_btn.setEnabled(true);
		kill_btn.setImageResource(R.drawable.button1);

	}
	
	public void setPageScrollState(int state){
		if(mem_view!=null) mem_view.setPageScrollState(state);
	}
	
	private void startKill(MainActivity activity) {
		// MainActivity starts the kill first. Disabling the button then makes each refresh show
		// the optimizing text.
		activity.startKill(this);
		
		progressbar.setVisibility(View.VISIBLE);
		kill_btn.setEnabled(false);
		main_text.setText(R.string.kill_btn_optimizing);
		kill_btn.setEnabled(false);
		kill_btn.setImageResource(R.drawable.button2_animation);
		// The drawable set from button2_animation is cast to AnimationDrawable and kept, so
		// endProgress and onDestroy can stop it.
		kill_btn_animation=(AnimationDrawable)kill_btn.getDrawable();
		kill_btn_animation.start();
	}


	@Override
	public void setProgress(int prog,String pkg) {
		Log.d(getClass().getName(),"setProgress");
		// prog is shown against progress_max: progress 3 in a run of 12 reads "3/12", and the
		// package name follows the in-progress label.
		if(progressbar!=null) progressbar.setProgress(prog);
		if(package_text!=null) package_text.setText(getActivity().getString(R.string.kill_progress_doing)+pkg);
		if(num_text!=null) num_text.setText(""+prog+"/"+progress_max);
	}

	@Override
	public void setProgressSize(int max) {
		Log.d(getClass().getName(),"setProgressSize");
		progress_max=max;

		progressbar.setMax(max);
	}

    class MyTimerTask extends TimerTask{
        /**
         * The ActivityManager comes from the activity that is attached when the task is built, so
         * the task must be created while an activity is attached. The Handler binds to the
         * creating thread's Looper; when the task is built in onResume, the posted refresh runs on
         * that thread.
         */
        ActivityManager am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        Handler mHandler = new Handler();
        /**
         * Set by cancel so that runs already posted skip their work; TimerTask.cancel only stops
         * future scheduled runs.
         */
        boolean cancel=false;
        
        @Override
		public boolean cancel() {
        	cancel=true;
			return super.cancel();
		}

		@Override
        public void run(){
            // Runs on the timer thread and only posts work. The posted Runnable checks cancel
            // again because it may run after onPause.
            if(!cancel){
                mHandler.post( new Runnable() {
                    public void run() {
                        try{
                        	if(cancel) return;
                        	
                            MemData data=new MemData(am);
                            
                        	String percent_text="";
                            // The numtext_type preference ("used" by default) picks the used or
                            // the free percentage, truncated to a whole number. With a free
                            // fraction of 0.25, the used text reads 75% and the free text reads
                            // 25%.
                            if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("numtext_type", "used").equals("used")){
                            	percent_text=getString(R.string.mem_usedPercent)+" "+(int)(100f-data.getFreePercent()*100f)+"%";
                            }else{
                            	percent_text=getString(R.string.mem_freePercent)+" "+(int)(data.getFreePercent()*100f)+"%";
                            }
                            if(main_num_text!=null) main_num_text.setText(percent_text);
                            
                            if(kill_btn.isEnabled()){
                                if(main_text!=null) main_text.setText(data.getComment(getActivity()));
                            }else{
                            	if(main_text!=null) main_text.setText(R.string.kill_btn_optimizing);
                            }
                            
                            if(cancel) return;
                            // Each byte count is formatted by Utils.convertByte and split at
                            // spaces. Only a result with exactly two parts is shown, as number and
                            // unit; any other result leaves that pair of views unchanged.
                            String[] used_values=Utils.convertByte(data.used).split(" ");
                            String[] free_values=Utils.convertByte(data.free).split(" ");
                            String[] total_values=Utils.convertByte(data.total).split(" ");
                            
                            if(cancel) return;
                            if(used_values.length==2){
                                if(used_text!=null) used_text.setText(used_values[0]);
                                if(used_unit_text!=null) used_unit_text.setText(used_values[1]);
                            }
                            if(free_values.length==2){
                            	if(free_text!=null) free_text.setText(free_values[0]);
                            	if(free_unit_text!=null) free_unit_text.setText(free_values[1]);
                            }
                            if(total_values.length==2){
                            	if(total_text!=null) total_text.setText(total_values[0]);
                            	if(total_unit_text!=null) total_unit_text.setText(total_values[1]);
                            }
                        }catch(Exception e){
                        }
                    }
                });
            }
        }
    }
}
