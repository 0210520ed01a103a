/*
 * Shows a message in the delete layout as a dialog that cannot be cancelled; its OK button only
 * closes the dialog. getInstance stores the message in the arguments and sets the target fragment
 * and request code. onCreateDialog inflates the layout, fills in the message and attaches the
 * button listener. notifyParentFromDialogFragment forwards a result to the target fragment through
 * IAppDialogFragmentCallback and passes TAG so the receiver can tell which dialog sent it.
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

public class DeleteDialog extends BaseDialogFragment {

    public static final String TAG = "DeleteDialog";

    private static final String MESSAGE = "message";

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;
    /**
     * Equals REQUEST_CODE_DEFAULT, 52000.
     */
    public static final int REQUEST_NETWORK_ERR = CODE;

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
     * requestCode is kept by setTargetFragment and read back with getTargetRequestCode.
     */
    public static DeleteDialog getInstance(Fragment fragment, int requestCode, String message) {

        AppLog.d(TAG + ".getInstance():");

        Bundle props = new Bundle();
        props.putString(MESSAGE, message);

        DeleteDialog instance = new DeleteDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.d(TAG + ".onCreateDialog():");

        // The root view must be stored before setView runs, because setView searches it for btnOk.
        View custom_layout = getCustomLayout(R.layout.dialog_delete);
        this.setRootView(custom_layout);

        TextView tv = custom_layout.findViewById(R.id.textViewMessage);
        Bundle props = getArguments();
        // The arguments exist only when the dialog was made through getInstance; a null message
        // leaves the layout's text unchanged.
        this.message = props.getString(MESSAGE);
        if(this.message != null){
            tv.setText(this.message);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);

        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // The dialog cannot be cancelled, so back presses and outside touches do nothing; it
        // closes only through btnOk or onPause.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here means the dialog does not come back after the host is paused or
        // re-created.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // If dialog_root exists, inflate attaches the layout there and returns that ViewGroup;
        // otherwise it returns the inflated root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {

        // The click closes only this dialog, and the activity stays open.
        getRootView().findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }
        );
    }

    /**
     * A target that does not implement IAppDialogFragmentCallback raises a ClassCastException,
     * which the catch block logs. A null target is skipped without any call. requestCode and
     * params are passed through unchanged.
     */
    public void notifyParentFromDialogFragment(String class_name, int requestCode, LinkedList<Pair<String, String>> params) {
        try {
            IAppDialogFragmentCallback parentFragment = (IAppDialogFragmentCallback)this.getTargetFragment();
            if (parentFragment != null) {
                parentFragment.AppDialogFragmentOnClickListener(TAG, class_name, requestCode, params);
            }
        } catch (Exception e) {
            AppLog.e(TAG + ".notifyParentFragment:" + e.getMessage());
        }
    }

}
