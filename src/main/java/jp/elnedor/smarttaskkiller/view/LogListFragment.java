/*
 * Lists kill log entries in a ListFragment whose host activity supplies both the data, as a
 * LogData.LogDataHolder, and the selection callback, as LogSelectCallbacks. onAttach captures
 * both, onCreate wraps the holder's list in a LogAdapter, and update() redraws after the data
 * changes. Each resume asks MainActivity to reload the log data. A row click passes the entry's
 * created value to the callback, and the checked row position is saved and restored when the
 * fragment is recreated.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.Utils;
import jp.elnedor.smarttaskkiller.data.LogData;

public class LogListFragment extends ListFragment {
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	public interface LogSelectCallbacks {
		void onLogSelected(long created);
	}

	/**
	 * No-op callbacks used before attach and after detach, so a click never calls through null.
	 */
	private static LogSelectCallbacks sDummyLogSelectCallbacks = new LogSelectCallbacks() {
		public void onLogSelected(long created) {
		}
	};

	/**
	 * Builds loglist_row rows from the same list the ArrayAdapter holds, and reuses convertView
	 * when one is given.
	 */
	public class LogAdapter extends ArrayAdapter<LogData> {
		private Context context;
		private LayoutInflater inflater;
		private List<LogData> items;

		public LogAdapter(Context context, int textViewResourceId,
				List<LogData> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.items = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(R.layout.loglist_row, null);
			}

			LogData log=items.get(position);
			if (log != null) {
				TextView mem_row = (TextView) row.findViewById(R.id.mem_row);
				mem_row.setText(log.getMem(context));
				TextView date_row = (TextView) row.findViewById(R.id.date_row);
				date_row.setText(Utils.dateDebugConvert(log.created));

				
				// The text colour shows how the entry was made: dark gray for manual, blue for
				// quick, light gray for auto, and black for any other mode.
				int color=Color.BLACK;
				if (log.mode == LogData.MODE_MANUAL) {
					color=Color.rgb(66, 66, 66);
				}else if(log.mode == LogData.MODE_QUICK) {
					color=Color.rgb(13, 71, 161);
				}else if (log.mode == LogData.MODE_AUTO) {
					color=Color.rgb(150, 150, 150);
				}
				
				mem_row.setTextColor(color);
				date_row.setTextColor(color);
			}
			return row;
		}
	}

	private LogData.LogDataHolder logDataHolder;
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private LogSelectCallbacks mLogSelectCallbacks = sDummyLogSelectCallbacks;
	private LogAdapter logAdapter;

	public LogListFragment() {
	}

	private void setActivatedPosition(int position) {
		// INVALID_POSITION unchecks the previously activated row, and any other position is
		// checked. Either way the position is stored for onSaveInstanceState.
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}
		mActivatedPosition = position;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(getClass().getName(),"onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(getClass().getName(),"onAttach");
		// The host must implement LogSelectCallbacks or attaching throws. It is also cast to
		// LogData.LogDataHolder, which is where onCreate and onListItemClick get the list.
		if (!(activity instanceof LogSelectCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mLogSelectCallbacks = (LogSelectCallbacks) activity;
		logDataHolder=(LogData.LogDataHolder)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getClass().getName(),"onCreate");
		
		// onCreate runs after onAttach, so logDataHolder is set by now; the log line records
		// whether the list is null.
		List<LogData> logs=logDataHolder.getLogDataList();
		
		Log.d(getClass().getName(),"logDataHolder:logs="+(logs==null));
		
		logAdapter=new LogAdapter(getActivity(),android.R.layout.simple_list_item_activated_1,
				logs);
		setListAdapter(logAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getName(),"onCreateView");
		return inflater.inflate(R.layout.loglist_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(getClass().getName(),"onDestroy");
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
		// Switches back to the no-op callbacks so the detached activity is not called.
		mLogSelectCallbacks = sDummyLogSelectCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// position indexes the holder's current list, and only that entry's created value is
		// passed on.
		mLogSelectCallbacks.onLogSelected(logDataHolder.getLogDataList().get(position).created);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(getClass().getName(),"onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(getClass().getName(),"onResume");
		
		MainActivity activity=(MainActivity)getActivity();
		// The fragment must be hosted by MainActivity; it reloads the log data each time the
		// fragment resumes.
		activity.updateLogData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(getClass().getName(),"onSaveInstanceState");
		
		// Saved only when a row is activated; onViewCreated restores it.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(getClass().getName(),"onViewCreated");
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// The list's empty view must be a TextView.
		TextView empty = (TextView) getListView().getEmptyView();
		empty.setText(text);
	}
	
	public void update(){
		// Redraws from the list the adapter was built with, so a change shows only if it is made
		// to that same list.
		logAdapter.notifyDataSetChanged();
	}
}
