/*
 * Shows one topic's title, body and start period, taken from fragment arguments that
 * createInstance packs from a three-item list. onCreateView puts the title in the action bar and
 * the other two values into text views. Back asks NavigationActivity to remove the fragment.
 */
package jp.solvadex.Main.Topic.part;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.BackPressedListener;

public class TopicDetailFragment extends Fragment implements BackPressedListener {

    View rootView;
    public static final String TAG = "TopicDetailFragment";

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }


    /**
     * The list needs at least three entries, in the order title, body, start period, and each one
     * is turned into a string with toString. A null list leaves the fragment without arguments.
     */
    public static TopicDetailFragment createInstance(List list) {
        TopicDetailFragment instance = new TopicDetailFragment();
        if(list != null ){
            Bundle bundle = new Bundle();
            bundle.putString("title",list.get(0).toString());
            bundle.putString("topic",list.get(1).toString());
            bundle.putString("startPeriod",list.get(2).toString());

            instance.setArguments(bundle);
        }
        return instance;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.part_topic_detail_layout, container, false);
        setRootView(v);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getArguments().getString("title"));
        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();
        final TextView startPeriod = v.findViewById(R.id.startPeriod);
        final TextView topic = v.findViewById(R.id.topic);
        // The argument keys here must match the ones createInstance writes: "title", "topic" and
        // "startPeriod".
        startPeriod.setText(getArguments().getString("startPeriod"));
        topic.setText(getArguments().getString("topic"));
        ((NavigationActivity)getActivity()).setBackAllow();
        return getRootView();
    }

    @Override
    public void onBackPressed() {
        ((NavigationActivity)getActivity()).removeFragment();
    }

}
