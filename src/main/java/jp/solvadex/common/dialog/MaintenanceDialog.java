/*
 * Shows a message in the message-only layout as a dialog that cannot be cancelled; its OK button
 * finishes the hosting activity. getInstance places the message in the arguments and records the
 * target fragment and request code. onCreateDialog inflates the layout, shows the message and
 * attaches the button listener. The fields message and rootView are set during onCreateDialog,
 * before setView uses rootView.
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

import jp.solvadex.AppLog;
import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;

public class MaintenanceDialog extends BaseDialogFragment {

    public static final String TAG = "MaintenanceDialog";

    private static final String MESSAGE = "message";

    public static final int CODE = 52000;
    /**
     * 52000, the same base code used by the other dialogs in this package.
     */
    public static final int REQUEST_CODE_DEFAULT = CODE;

    View rootView;

    /*----------------------------------------------*/
    /* Define Member fields                         */
    /*----------------------------------------------*/
    private String message = "";

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * The message must go through the arguments so that it survives the fragment being re-created;
     * requestCode is read back with getTargetRequestCode.
     */
    public static MaintenanceDialog getInstance(Fragment fragment, int requestCode, String message) {

        AppLog.d(TAG + ".getInstance():");

        Bundle props = new Bundle();
        props.putString(MESSAGE, message);

        MaintenanceDialog instance = new MaintenanceDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.d(TAG + ".onCreateDialog():");

        // setView needs this root view, so it is stored before setView is called.
        View custom_layout = getCustomLayout(R.layout.dialog_message_only);
        this.setRootView(custom_layout);

        TextView tv = custom_layout.findViewById(R.id.textViewMessage);
        Bundle props = getArguments();
        // getArguments is non-null only for instances made by getInstance; a null message keeps
        // the layout's text.
        this.message = props.getString(MESSAGE);
        if(this.message != null){
            tv.setText(this.message);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);

        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Not cancellable, so the dialog stays until the activity finishes or the host pauses.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause, so the dialog does not reappear after the host resumes.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // When dialog_root is present, inflate attaches the layout to it and returns dialog_root;
        // otherwise it returns the new layout's root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {

        getRootView().findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no dismiss call here: finishing the activity pauses this fragment,
                    // and onPause then dismisses the dialog.
                    getActivity().finish();
                }
            }
        );
    }

}
