/*
 * Shows a dialog that cannot be cancelled, with an optional message, whose OK button closes the
 * hosting activity. getInstance puts the message into the fragment arguments and records the
 * target fragment and request code. onCreateDialog then reads the message back, inflates the
 * layout through getCustomLayout and wires the button in setView. setView must run after
 * setRootView, because it looks the button up inside the stored root view.
 */
package jp.solvadex.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;

public class AnsweredDialog extends BaseDialogFragment {

    public static final String TAG = "AnsweredDialog";

    private static final String MESSAGE = "message";

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;
    /**
     * Same value as REQUEST_CODE_DEFAULT (both 52000), so getTargetRequestCode cannot tell the two
     * apart.
     */
    public static final int REQUEST_NETWORK_ERR = CODE;

    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The message goes into the arguments so that it is still there when the system re-creates the
     * fragment; requestCode comes back later from getTargetRequestCode.
     */
    public static AnsweredDialog getInstance(Fragment fragment, int requestCode, String message) {

        Bundle props = new Bundle();
        props.putString(MESSAGE, message);

        AnsweredDialog instance = new AnsweredDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRootView(getCustomLayout(R.layout.dialog_answered));
        // Only getInstance sets the arguments. A null message keeps whatever text the layout
        // already holds.
        String message = getArguments().getString(MESSAGE);
        if (message != null) {
            ((TextView) getRootView().findViewById(R.id.textViewMessage)).setText(message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);
        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Back presses and touches outside the dialog do not close it; only the button or onPause
        // does.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog is dismissed on pause, it is not restored when the host resumes, for
        // example after a rotation.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // When this view is found, inflate(int, ViewGroup) attaches the layout to it and returns
        // dialogRoot itself; when it is absent, inflate returns the new layout's root, unattached.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {

        getRootView().findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish ends the hosting activity, and dismiss then removes the dialog
                    // fragment as well.
                    getActivity().finish();
                    dismiss();
                }
            }
        );
    }

}
