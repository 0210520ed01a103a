/*
 * Shows the licence screen. It sets the action bar title, inflates a list layout and fills it with
 * pairs built from two parallel string-array resources, names and details, matched by index. The
 * ListView's empty view is attached only after a one-second Timer, whose task posts back to the
 * main thread through a Handler, and onDestroyView cancels that Timer. Back presses go to the
 * hosting NavigationActivity, which removes this fragment. The host must be a NavigationActivity
 * and an AppCompatActivity for the casts to succeed.
 */
package jp.solvadex.Main.Setting.Licence;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.BackPressedListener;
import jp.solvadex.model.Pair;

public class LicenceListFragment extends Fragment implements BackPressedListener {
    public static final String TAG = LicenceListFragment.class.getSimpleName();

    /**
     * Root view inflated in onCreateView. setListView reads it, so it must be set first.
     */
    View rootView;
    LicenceListAdapter adapter;
    /**
     * Created in setListView and cancelled in onDestroyView, so a pending task does not touch a
     * destroyed view.
     */
    private Timer timer;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public LicenceListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(LicenceListAdapter adapter) {
        this.adapter = adapter;
    }

    public static LicenceListFragment createInstance() {
        return new LicenceListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("ライセンス");

        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        setRootView(inflater.inflate(R.layout.fragment_list, container, false));
        // Runs after the root view exists, because it looks up the ListView and the empty view
        // inside it.
        setListView();
        ((NavigationActivity) getActivity()).setBackAllow();
        return getRootView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The empty view timer started for this view ends with it.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        ((NavigationActivity)getActivity()).removeFragment();
    }


    private void setListView() {

        // A fresh adapter is built each time a view is created, since onCreateView calls this for
        // every new view.
        setAdapter(new LicenceListAdapter(getContext()));

        final ListView listView = getRootView().findViewById(R.id.listView);
        final View emptyTextView = rootView.findViewById(R.id.emptyTextView);

        // Attach the empty view after a delay so it does not flash before the list is filled
        final Handler handler = new Handler();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. The view change is therefore
                // posted through the Handler, which was created here on the main thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.setEmptyView(emptyTextView);
                    }
                });
            }
        };

        timer = new Timer();
        // One-shot with a 1000 ms delay. After it fires, the ListView shows emptyTextView whenever
        // the adapter has no rows.
        timer.schedule(task, 1000);

        listView.setAdapter(adapter);
        String [] licenceName = getResources().getStringArray(R.array.licence_name);
        String [] licenceDetail = getResources().getStringArray(R.array.licence_detail);

        List<Pair<String,String>> licence  = new ArrayList<>();

        // The names array sets the count, and the detail array is indexed in step with it. For
        // example, three names and three details give the pairs (name0, detail0), (name1, detail1)
        // and (name2, detail2).
        for (int i = 0; i < licenceName.length; i++) {
            licence.add(i, new Pair<String, String>(licenceName[i], licenceDetail[i]));
        }

        // setPrefs notifies the ListView, which then draws one row per pair.
        getAdapter().setPrefs(licence);
    }

}
