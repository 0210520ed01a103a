/*
 * Shows a title and a message, taken from one pair, in the delete layout as a dialog that cannot
 * be cancelled; its OK button finishes the hosting activity. getInstance stores the pair's key and
 * value as two separate arguments and sets the target fragment and request code. onCreateDialog
 * reads both back and fills the title and message views independently. setView then wires the
 * button, using the root view that onCreateDialog stored.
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
import jp.solvadex.model.Pair;

public class ThreadDialog extends BaseDialogFragment {

    public static final String TAG = "ThreadDialog";

    /**
     * Argument key for the title text, filled from the pair's key.
     */
    private static final String MAIN_MESSAGE = "main_msg";
    /**
     * Argument key for the body text, filled from the pair's value.
     */
    private static final String SUB_MESSAGE = "sub_msg";

    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * pair must be non-null, because its key and value are read right away. Either part may be
     * null, and that view then keeps its layout text.
     */
    public static ThreadDialog getInstance(Fragment fragment, int requestCode, Pair<String, String> pair) {

        Bundle props = new Bundle();
        props.putString(MAIN_MESSAGE, pair.getKey());
        props.putString(SUB_MESSAGE, pair.getValue());

        ThreadDialog instance = new ThreadDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This reuses the delete layout but fills both its title and its message view.
        View custom_layout = getCustomLayout(R.layout.dialog_delete);
        this.setRootView(custom_layout);

        TextView tv_title = custom_layout.findViewById(R.id.textViewTitle);

        TextView tv_msg = custom_layout.findViewById(R.id.textViewMessage);

        Bundle props = getArguments();
        String main_msg = props.getString(MAIN_MESSAGE);
        String sub_msg = props.getString(SUB_MESSAGE);
        // Each text is applied separately. For example, with a title of "A" and a null value, only
        // the title changes.
        if(main_msg != null){
            tv_title.setText(main_msg);
        }
        if(sub_msg != null){
            tv_msg.setText(sub_msg);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);

        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Not cancellable, so only btnOk or onPause closes it.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from being restored after the host resumes.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // When dialog_root is found, inflate attaches the layout and returns dialog_root;
        // otherwise it returns the inflated root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {

        getRootView().findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes the hosting activity, then removes the dialog fragment.
                    getActivity().finish();
                    dismiss();
                }
            }
        );
    }

}
