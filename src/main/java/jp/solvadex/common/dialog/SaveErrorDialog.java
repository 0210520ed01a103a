/*
 * Shows an error message in the inquiry-error layout as a dialog that cannot be cancelled; OK
 * closes only the dialog. getInstance puts the message in the arguments and records the target
 * fragment and request code. onCreateDialog inflates the layout, sets the message and wires the
 * button. setView captures the request code once for the click handler.
 * notifyParentFromDialogFragment sends a result to the target fragment through
 * IAppDialogFragmentCallback, tagged with TAG.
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

import java.util.LinkedList;

import jp.solvadex.AppLog;
import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;
import jp.solvadex.base.IAppDialogFragmentCallback;

import kotlin.Pair;

public class SaveErrorDialog extends BaseDialogFragment {

    public static final String TAG = "SaveErrorDialog";

    private static final String MESSAGE = "message";

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;
    /**
     * Equal to REQUEST_CODE_DEFAULT, 52000.
     */
    public static final int REQUEST_NETWORK_ERR = CODE;
    /**
     * 52001.
     */
    public static final int REQUEST_LOGIN_ERR = CODE + 1;

    public static final int SUB_TYPE_OK = 10;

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
     * Arguments keep the message across fragment re-creation; requestCode is later read through
     * getTargetRequestCode.
     */
    public static SaveErrorDialog getInstance(Fragment fragment, int requestCode, String message) {

        AppLog.d(TAG + ".getInstance():");

        Bundle props = new Bundle();
        props.putString(MESSAGE, message);

        SaveErrorDialog instance = new SaveErrorDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.d(TAG + ".onCreateDialog():");

        // setView searches this root view for btnOk, so it is stored first.
        View custom_layout = getCustomLayout(R.layout.dialog_inquiry_error);
        this.setRootView(custom_layout);

        TextView tv = custom_layout.findViewById(R.id.textViewMessage);
        Bundle props = getArguments();
        // Requires the arguments set by getInstance; a null message leaves the layout's own text.
        this.message = props.getString(MESSAGE);
        if(this.message != null){
            tv.setText(this.message);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);

        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Back presses and outside touches cannot close the dialog; only btnOk or onPause closes
        // it.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the dialog is dismissed on pause, it does not reappear when the host resumes.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // If dialog_root exists, inflate attaches the layout to it and returns dialog_root;
        // otherwise it returns the inflated root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {
        // Copied into a final local so the anonymous listener can reference it.
        final int code = this.getTargetRequestCode();
        getRootView().findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The default request code 52000 takes the REQUEST_NETWORK_ERR case and 52001
                    // takes REQUEST_LOGIN_ERR. Any other code skips both cases.
                    switch (code) {
                        case SaveErrorDialog.REQUEST_NETWORK_ERR:
                            break;
                        case SaveErrorDialog.REQUEST_LOGIN_ERR:
                            break;
                    }
                    // Every path through the switch ends here, closing only this dialog.
                    dismiss();
                }
            }
        );
    }

    public void notifyParentFromDialogFragment(String class_name, int requestCode, LinkedList<Pair<String, String>> params) {
        try {
            // If the target is not an IAppDialogFragmentCallback, the cast throws a
            // ClassCastException, which is logged below; a null target is skipped.
            IAppDialogFragmentCallback parentFragment = (IAppDialogFragmentCallback)this.getTargetFragment();
            if (parentFragment != null) {
                parentFragment.AppDialogFragmentOnClickListener(TAG, class_name, requestCode, params);
            }
        } catch (Exception e) {
            AppLog.e(TAG + ".notifyParentFragment:" + e.getMessage());
        }
    }

}
