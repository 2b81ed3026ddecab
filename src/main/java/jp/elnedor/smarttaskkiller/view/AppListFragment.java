/*
 * Shows the application's UIDData list with package name, label, icon and a kill-target checkbox.
 * The adapter is bound to the uidDatas list, which updateSearch refills in place and updateSort
 * reorders in place before notifying the adapter, so that list object must stay the same. A tap
 * flips the item's kill-target flag, refreshes the counter line and reports the change to the
 * application. A long press opens the system details screen for the package. Labels that are not
 * loaded yet fall back to names saved in preferences.
 */
package jp.elnedor.smarttaskkiller.view;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.elnedor.smarttaskkiller.MainApplication;
import jp.elnedor.smarttaskkiller.R;
import jp.elnedor.smarttaskkiller.data.UIDData;

/**
 * A list fragment representing a list of apps. Tapping an item toggles
 * whether it is a kill target; a long press opens its app details screen.
 * <p>
 * The application object hosting this fragment MUST implement the
 * {@link AppSelectCallbacks} interface and {@link UIDData.UIDDataHolder}.
 */
public class AppListFragment extends ListFragment {
    // ==============================
    // インターフェース定義
    // ==============================

    /**
     * A callback interface that the application must implement. This
     * mechanism allows it to be notified of item selections.
     */
    public interface AppSelectCallbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onAppSelected(String packageName, boolean killTarget);
    }

    // ==============================
    // static メンバー
    // ==============================

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * A dummy implementation of the {@link AppSelectCallbacks} interface that
     * does nothing. Used only when this fragment is not attached to an activity.
     */
    private static AppSelectCallbacks sDummyAppSelectCallbacks = new AppSelectCallbacks() {
        @Override
        public void onAppSelected(String packageName, boolean killTarget) {
        }
    };

    // ==============================
    // メンバー
    // ==============================

    private AppSelectCallbacks mAppSelectCallbacks = sDummyAppSelectCallbacks;
    /**
     * Null until onCreate; the update methods check it so they can run earlier.
     */
    private AppAdapter appAdapter;

    /**
     * Maps a package name to its saved typical name. It is read once per onCreate and used while
     * the live names are still empty.
     */
    private HashMap<String, String> tempLabel;
    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * The hosting application, cast in onAttach; it supplies every list shown here.
     */
    private UIDData.UIDDataHolder uidDataHolder;
    /**
     * The adapter's backing list. It is cleared and refilled rather than replaced, so the adapter
     * keeps seeing it.
     */
    private List<UIDData> uidDatas;
    /**
     * Shows the counter text. It is set in onViewCreated, so updateFirstLine needs the view to
     * exist.
     */
    private TextView first_line_view;

    // ==============================
    // Viewヘルパー
    // ==============================

    private void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the row stored so far; any other value checks that row.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

    // ==============================
    // override/implement
    // ==============================

    /*
     * (non-Javadoc)
     * ListView
     */

    // --- onCreate ---

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getName(), "onCreate");

        // A fresh map is built each time the fragment is created, filled from the last saved set.
        tempLabel = new HashMap<String, String>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Set<String> hs = prefs.getStringSet("temp_typical_name", null);
        if (hs != null) {
            for (String entry : hs) {
                // Limit 2 splits only at the first separator: "a.b<:>X<:>Y" gives the key "a.b"
                // and the label "X<:>Y". Entries without the separator are skipped.
                String[] parts = entry.split("<:>", 2);
                if (parts.length == 2) {
                    // A later entry for the same package replaces an earlier one.
                    tempLabel.put(parts[0], parts[1]);
                }
            }
        }

        uidDatas = uidDataHolder.getUIDDataList();
        // Sorts by lastUpdateTime, newest first, before the adapter is built.
        updateSort(0);
        // The layout id goes to ArrayAdapter, but getView inflates applist_row itself.
        appAdapter = new AppAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, uidDatas);
        setListAdapter(appAdapter);
        // The host refreshes this list once the labels and icons are loaded.
        ((MainApplication)getActivity().getApplication()).getLoadHeavyDataAsyncTask().setCallBack((MainActivity)getActivity());
    }

    // ---- AppAdapter ----

    public class AppAdapter extends ArrayAdapter<UIDData> {
        private LayoutInflater inflater;
        private List<UIDData> items;
        private Context context;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one, so each field below must be set on
            // every call.
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.applist_row, null);
            }
            UIDData data = items.get(position);
            if (data != null) {
                TextView tv = (TextView)v.findViewById(R.id.row_processname);
                tv.setText(data.getPackageName());

                // 名前が未ロードの場合は保存済みの名前を表示する
                TextView tv_app = (TextView)v.findViewById(R.id.row_appname);
                String tpname = data.getTypicalName();
                // An empty typical name means the label is not loaded yet, so the saved label is
                // used. A package missing from the map gives null, which the TextView shows as
                // empty.
                tv_app.setText( (tpname.length() == 0) ? tempLabel.get(data.getPackageName()) : tpname );

                ImageView iv = (ImageView)v.findViewById(R.id.row_icon);
                // The icon is fetched from the UIDData on every bind, using the adapter's context.
                iv.setImageDrawable(data.getDrawable(context));

                CheckBox cb = (CheckBox)v.findViewById(R.id.row_checkbox);
                boolean is_kt = data.isKillTarget();
                // Set on every bind because a recycled row may still show another item's state.
                cb.setChecked(is_kt);
            }

            return v;
        }

        public AppAdapter(Context context, int textViewResourceId, List<UIDData> objects) {
            super(context, textViewResourceId, objects);
            this.context = context;
            this.items = objects;
            this.inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // ソート済みのリストから取り出す
        UIDData uid = (UIDData)getListView().getItemAtPosition(position);
        // Flips the current flag: a kill target becomes a non-target, and the reverse.
        boolean is_kt = !uid.isKillTarget();
        CheckBox cb = (CheckBox)view.findViewById(R.id.row_checkbox);
        cb.setChecked(is_kt);
        // The checkbox and the data change together, so the row matches the model before the next
        // bind.
        uid.setKillTarget(is_kt);
        updateFirstLine();

        // Notify the active callbacks interface (the application, while the
        // fragment is attached) that an item has been selected.
        mAppSelectCallbacks.onAppSelected(uid.getPackageName(), is_kt);
        ((MainApplication)getActivity().getApplication()).sendEvent(getClass().getName(), "Preference", "kill_target:"+is_kt, uid.getPackageName());
    }

    /*
     * (non-Javadoc)
     * Fragment
     */

    // --- onActivityCreated ---

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(getClass().getName(), "onActivityCreated");

        // Long Click Listener
        getListView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> listView, View view,
                            int position, long id) {

                        // ソート済みのリストから取り出す
                        UIDData ud = (UIDData)getListView().getItemAtPosition(position);
                        try {
                            Intent intent = new Intent(Intent.ACTION_MAIN, null);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // Targets the settings app's details screen directly, with a package:
                            // URI for the chosen app.
                            ComponentName cn = ComponentName
                                    .unflattenFromString("com.android.settings/.applications.InstalledAppDetails");
                            intent.setComponent(cn);
                            intent.setData(Uri.fromParts("package", ud.getPackageName(), null));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Shown when no activity matches the component, for example when the
                            // device's settings app lacks that screen.
                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_LONG).show();
                        }
                        // Returning true consumes the long press, so no tap follows it.
                        return true;
                    }
                });
    }

    // --- onAttach ---

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(getClass().getName(), "onAttach");

        // The application must implement the callbacks and the data holder.
        mAppSelectCallbacks = (AppSelectCallbacks)activity.getApplication();
        // The cast throws ClassCastException here when the application lacks either interface.
        uidDataHolder = (UIDData.UIDDataHolder)activity.getApplication();
    }

    // --- onCreateView ---

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(getClass().getName(), "onCreateView");
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.applist_fragment, container, false);
    }

    // --- onDestroy ---

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getName(), "onDestroy");
    }

    // --- onDestroyView ---

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(getClass().getName(), "onDestroyView");
    }

    // --- onDetach ---

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(getClass().getName(), "onDetach");

        // Reset the active callbacks interface to the dummy implementation.
        mAppSelectCallbacks = sDummyAppSelectCallbacks;
    }

    // --- onPause ---

    @Override
    public void onPause() {
        super.onPause();
        Log.d(getClass().getName(), "onPause");
    }

    // --- onResume ---

    @Override
    public void onResume() {
        super.onResume();
        Log.d(getClass().getName(), "onResume");
    }

    // --- onSaveInstanceState ---

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getName(), "onSaveInstanceState");

        // Nothing is stored while no row is activated, so onViewCreated restores only a real
        // position.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    // --- onStart ---

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getName(), "onStart");
    }

    // --- onStop ---

    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getName(), "onStop");
    }

    // --- onViewCreated ---

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(getClass().getName(), "onViewCreated");

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }

        // Must be found before updateFirstLine, which writes to it.
        first_line_view = (TextView)view.findViewById(R.id.first_line_view);
        updateFirstLine();
    }

    /*
     * (non-Javadoc)
     * User Define Method
     */

    public void update() {
        // Clears both filters: no keyword and killFilter 0 show every item the holder returns.
        this.updateSearch(null, 0);
    }

    /**
     * Shows the sizes of the lists the holder returns for true and for false; for example, 3 and
     * 40 give "3/40".
     */
    public void updateFirstLine() {
        List<UIDData> targetList = uidDataHolder.getUIDDataList(true);
        List<UIDData> allList = uidDataHolder.getUIDDataList(false);

        first_line_view.setText(targetList.size() + "/" + allList.size());
    }

    /**
     * The keyword matches a case-sensitive substring of the package or typical name. killFilter 1
     * keeps kill targets and 2 keeps the rest, while 0 or less turns that filter off. With both
     * set, an item must pass both tests; for example, "mail" with 1 keeps only kill targets whose
     * names contain mail.
     */
    public void updateSearch(String keyword, int killFilter) {
        Log.d(getClass().getName(), "updateSearch()");
        // Creates the list on first use if onCreate has not set it.
        if (uidDatas == null) {
            uidDatas = uidDataHolder.makeUIDDataList();
        }
        // Cleared in place so the adapter, which holds this same object, sees the new contents.
        uidDatas.clear();
        if (keyword != null && keyword.length() > 0 && killFilter > 0) {
            Log.d(getClass().getName(), "1");
            List<UIDData> allList = uidDataHolder.getUIDDataList();
            for (UIDData uid : allList) {
                if ( (uid.getPackageName().contains(keyword) || uid.getTypicalName().contains(keyword)) &&
                        ( (killFilter == 1 && uid.isKillTarget()) || (killFilter == 2 && !uid.isKillTarget()) ) ) {
                    uidDatas.add(uid);
                }
            }
        } else if (keyword != null && keyword.length() > 0) {
            Log.d(getClass().getName(), "2");
            List<UIDData> allList = uidDataHolder.getUIDDataList();
            for (UIDData uid : allList) {
                if ( uid.getPackageName().contains(keyword) || uid.getTypicalName().contains(keyword) ) {
                    uidDatas.add(uid);
                }
            }
        } else if (killFilter > 0) {
            Log.d(getClass().getName(), "3");
            List<UIDData> allList = uidDataHolder.getUIDDataList();
            for (UIDData uid : allList) {
                if ( (killFilter == 1 && uid.isKillTarget()) || (killFilter == 2 && !uid.isKillTarget()) ) {
                    uidDatas.add(uid);
                }
            }
        } else {
            Log.d(getClass().getName(), "4");
            uidDatas.addAll(uidDataHolder.getUIDDataList());
        }

        // The adapter is null before onCreate; the list is still refilled.
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * sortType 0 orders by lastUpdateTime newest first, 1 oldest first, 2 by typical name
     * ascending and 3 descending; any other value leaves the order unchanged. For example, with
     * times 5000 and 3000, type 0 compares to -5000 + 3000 = -2000, so the 5000 item comes first.
     * Name order uses String.compareTo, so it is case-sensitive.
     */
    public void updateSort(int sortType) {
        if (uidDatas == null) {
            uidDatas = uidDataHolder.makeUIDDataList();
        }
        if (sortType == 0) {
            Collections.sort(uidDatas, new Comparator<UIDData>() {
                public int compare(UIDData app1, UIDData app2) {
                    return (int) ( - app1.lastUpdateTime + app2.lastUpdateTime);
                }
            });
        } else if (sortType == 1) {
            Collections.sort(uidDatas, new Comparator<UIDData>() {
                public int compare(UIDData app1, UIDData app2) {
                    return (int) (  app1.lastUpdateTime - app2.lastUpdateTime);
                }
            });
        } else if (sortType == 2) {
            Collections.sort(uidDatas, new Comparator<UIDData>() {
                public int compare(UIDData app1, UIDData app2) {
                    return app1.getTypicalName().compareTo(app2.getTypicalName());
                }
            });
        } else if (sortType == 3) {
            Collections.sort(uidDatas, new Comparator<UIDData>() {
                public int compare(UIDData app1, UIDData app2) {
                    return - app1.getTypicalName().compareTo(app2.getTypicalName());
                }
            });
        }
        // Sorting changes the list in place, so the adapter only needs a refresh.
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }
}
