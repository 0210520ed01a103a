/*
 * Inflates the sent-reminder layout and wires its back button to swap a new LoginFragment into
 * container_content.
 */
package jp.solvadex.Login.part;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.solvadex.R;

/**
 * Confirmation that the reminder mail was sent. Its button returns to a new, empty LoginFragment.
 */
public class ReminderSentFragment extends Fragment {

    public static final String TAG = "ReminderSentFragment";

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public ReminderSentFragment() {}

    public static ReminderSentFragment createInstance() {
        return new ReminderSentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.part_reminder_sent_layout, container, false);

        Button loginBackButton = view.findViewById(R.id.loginBackBtn);
        loginBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // getFragmentManager() returns null once the fragment is detached, so a late tap
                // does nothing.
                if (fragmentManager != null) {
                    // replace removes the fragments in container_content, this one included. No
                    // back-stack entry is added, so Back does not return here, and commit runs the
                    // change later on the main thread.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, LoginFragment.createInstance(), LoginFragment.TAG)
                            .commit();
                }
            }
        });

        return view;
    }
}
