/*
 * Shows a dialog that the user cannot cancel, with a message and an OK button that opens a fixed
 * store URI and then finishes the host activity. getInstance puts the message into the fragment
 * arguments and records the target fragment and request code. onCreateDialog reads the message
 * back, inflates the layout, wires the button through setView and builds the AlertDialog. The
 * dialog is dismissed whenever the fragment pauses.
 */
package jp.solvadex.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.solvadex.AppLog;
import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment {

    public static final String TAG = "UpdateDialog";

    /**
     * Set in onCreateDialog before setView runs, because setView looks up the OK button through
     * it; it is null until the dialog is created.
     */
    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View mRootView) {
        rootView = mRootView;
    }

    /* Message */

    private static final String MESSAGE = "message";

    private String message = "";

    /* Instance */

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;

    public static UpdateDialog getInstance(@NonNull Fragment targetFragment, int requestCode, String message) {
        AppLog.d(TAG + ".getInstance():");
        // 共通コンポーネントの変数設定
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);

        UpdateDialog fragment = new UpdateDialog();
        fragment.setArguments(args);

        fragment.setTargetFragment(targetFragment, requestCode);

        return fragment;
    }

    /* Override */

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        AppLog.d(TAG + ".onCreateDialog():");
        View layout = getCustomLayout(R.layout.dialog_message_only); // レイアウトを取得
        setRootView(layout);

        TextView textViewMessage = layout.findViewById(R.id.textViewMessage);
        // getArguments() is non-null only when the fragment was built by getInstance; if the key
        // is absent, message becomes null and the layout's own text is kept.
        message = getArguments().getString(MESSAGE);
        if(message != null) {
            textViewMessage.setText(message);
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.TransparentDialogTheme);
        alertDialog.setView(getRootView());
        setView();
        // Back presses and outside taps do not close the dialog, so here only the OK button or a
        // pause closes it.
        this.setCancelable(false);
        return alertDialog.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }


    /* Object */
    private View getCustomLayout(int resId) {
        ViewGroup parent = getActivity().findViewById(R.id.dialog_root);
        // With a non-null parent, inflate attaches the layout to it and returns the parent; when
        // the activity has no dialog_root view, it returns the new layout itself.
        return getActivity().getLayoutInflater().inflate(resId, parent);
    }

    private void setView() {
        // okButton
        Button okButton = getRootView().findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startActivity and finish both need getActivity() to be attached, so the view
                // intent is sent first, then the activity is finished, and the dialog is dismissed
                // last.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=jp.solvadex"));
                startActivity(intent);

                getActivity().finish();
                dismiss();
            }
        });
    }


}
