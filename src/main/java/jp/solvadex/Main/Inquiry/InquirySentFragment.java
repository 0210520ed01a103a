/*
 * Confirms a sent inquiry. The back button replaces this screen in the content container with a
 * new InquiryFragment, so the form reopens empty. When its view is created, it casts the host to
 * NavigationActivity to recolor the toolbar and hide the options menu.
 */
package jp.solvadex.Main.Inquiry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.solvadex.NavigationActivity;
import jp.solvadex.R;

public class InquirySentFragment extends Fragment {

    public static final String TAG = "InquirySentFragment";

    public InquirySentFragment() {}

    public static InquirySentFragment createInstance() {
        return new InquirySentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.part_inquiry_sent_layout, container, false);

        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        Button backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    InquiryFragment fragment = InquiryFragment.createInstance();
                    // A new instance rather than the one this screen replaced, so no earlier text
                    // or error state carries over.
                    fm.beginTransaction().replace(R.id.container_content, fragment, InquiryFragment.TAG).commit();
                }
            }
        });

        return rootView;
    }

}
