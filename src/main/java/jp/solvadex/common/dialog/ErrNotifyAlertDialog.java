/*
 * Shows a fixed error layout as a dialog that cannot be cancelled; its OK button finishes the
 * hosting activity. getInstance sets only the target fragment and request code. onCreateDialog
 * inflates the layout and wires the button. The button's handler reads the request code that was
 * captured when the dialog was created. notifyParentFromDialogFragment sends a result to the
 * target fragment through IAppDialogFragmentCallback.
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

import java.util.LinkedList;
import java.util.List;

import jp.solvadex.AppLog;
import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;
import jp.solvadex.base.IAppDialogFragmentCallback;

import kotlin.Pair;

public class ErrNotifyAlertDialog extends BaseDialogFragment {

    public static final String TAG = "ErrNotifyAlertDialog";

    public static final int SUB_TYPE_OK = 10;

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;
    /**
     * Same value as REQUEST_CODE_DEFAULT, 52000.
     */
    public static final int REQUEST_NETWORK_ERR = CODE;
    /**
     * 52001, the only request code here that differs from the default.
     */
    public static final int REQUEST_LOGIN_ERR = CODE + 1;

    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public static ErrNotifyAlertDialog getInstance(Fragment fragment, int requestCode, List msg_list) {

        AppLog.d(TAG + ".getInstance():");

        ErrNotifyAlertDialog instance = new ErrNotifyAlertDialog();
        // The dialog carries no arguments, and onCreateDialog reads none.
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.d(TAG + ".onCreateDialog():");

        // Stored first because setView finds btnOk inside this root view.
        setRootView(getCustomLayout(R.layout.dialog_err_notify));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);
        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Back presses and outside touches cannot close the dialog.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is removed whenever the host pauses, so it is not shown again on resume.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // inflate attaches the layout to dialogRoot and returns dialogRoot when it is found; with
        // no such view, it returns the inflated root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {

        // Read once, as a final local, so the anonymous listener can use it.
        final int code = this.getTargetRequestCode();

        getRootView().findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With request code 52001 the REQUEST_LOGIN_ERR case is taken; every other
                    // code falls through. In both cases control goes on to finish.
                    switch (code) {
                        case ErrNotifyAlertDialog.REQUEST_LOGIN_ERR:
                            break;
                    }

                    // No direct dismiss: finishing the activity pauses this fragment, and onPause
                    // then dismisses the dialog.
                    getActivity().finish();
                }
            }
        );
    }

    public void notifyParentFromDialogFragment(String class_name, int requestCode, LinkedList<Pair<String, String>> params) {
        try {
            // A target that is not an IAppDialogFragmentCallback throws a ClassCastException,
            // which is caught and logged below; a null target is skipped.
            IAppDialogFragmentCallback parentFragment = (IAppDialogFragmentCallback)this.getTargetFragment();
            if (parentFragment != null) {
                parentFragment.AppDialogFragmentOnClickListener(TAG, class_name, requestCode, params);
            }
        } catch (Exception e) {
            AppLog.e(TAG + ".notifyParentFragment:" + e.getMessage());
        }
    }

}
