/*
 * Prompts about a questionnaire, in a dialog that cannot be cancelled, with two buttons. One
 * button just closes the dialog. The other replaces the content container with
 * QuestionnaireListFragment and then closes the dialog. getInstance stores the message in the
 * arguments and records the target fragment and request code. onCreateDialog inflates the layout,
 * shows the message and wires both buttons in setView, which captures the request code for the
 * first button's branch. notifyParentFromDialogFragment reports to the target fragment through
 * IAppDialogFragmentCallback.
 */
package jp.solvadex.common.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

import jp.solvadex.AppLog;
import jp.solvadex.Main.Questionnaire.QuestionnaireListFragment;
import jp.solvadex.R;
import jp.solvadex.base.BaseDialogFragment;
import jp.solvadex.base.IAppDialogFragmentCallback;

import kotlin.Pair;

public class UnAnswerQuestionnaireDialog extends BaseDialogFragment {

    public static final String TAG = "UnAnswerQuestionnaireDialog";

    private static final String MESSAGE = "message";

    public static final int CODE = 52000;
    public static final int REQUEST_CODE_DEFAULT = CODE;
    /**
     * Same value as REQUEST_CODE_DEFAULT, 52000.
     */
    public static final int REQUEST_NETWORK_ERR = CODE;
    /**
     * 52001, one above the base code.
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
     * The message survives fragment re-creation through the arguments; requestCode is read back in
     * setView.
     */
    public static UnAnswerQuestionnaireDialog getInstance(Fragment fragment, int requestCode, String message) {

        AppLog.d(TAG + ".getInstance():");

        Bundle props = new Bundle();
        props.putString(MESSAGE, message);

        UnAnswerQuestionnaireDialog instance = new UnAnswerQuestionnaireDialog();
        instance.setArguments(props);
        instance.setTargetFragment(fragment, requestCode);

        return instance;
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AppLog.d(TAG + ".onCreateDialog():");

        // Stored before setView, which looks up laterBtn and answerBtn inside this root view.
        View custom_layout = getCustomLayout(R.layout.dialog_unanswer_questionnaire);
        this.setRootView(custom_layout);

        TextView tv = custom_layout.findViewById(R.id.textViewMessage);

        // getArguments is non-null only for dialogs made through getInstance; a null message keeps
        // the layout's text.
        this.message = getArguments().getString(MESSAGE);
        if(this.message != null){
            tv.setText(this.message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.TransparentDialogTheme);

        builder.setView(this.getRootView());

        // [Setting - Start]--------------------------------------------------------------
        this.setView();
        // Back presses and outside touches are ignored, so the user must pick one of the two
        // buttons.
        this.setCancelable(false);
        // [Setting - End  ]--------------------------------------------------------------

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on pause, so the prompt is not shown again after the host resumes.
        this.dismiss();
    }

    /*----------------------------------------------*/
    /* Set Private Methods                          */
    /*----------------------------------------------*/
    private View getCustomLayout(int layout_id) {

        // With dialog_root present, inflate attaches the layout to it and returns dialog_root;
        // without it, inflate returns the inflated root.
        final ViewGroup dialogRoot = getActivity()
                .findViewById(R.id.dialog_root);

        return getActivity().getLayoutInflater().inflate(
                layout_id, dialogRoot);
    }

    private void setView() {
        // Read once into a final local so the first listener can switch on it.
        final int code = this.getTargetRequestCode();
        getRootView().findViewById(R.id.laterBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //とりあえぬ後で
                    switch (code) {
                        // The default code 52000 matches this case and 52001 matches the next; any
                        // other code matches neither.
                        case UnAnswerQuestionnaireDialog.REQUEST_NETWORK_ERR:
                            break;
                        case UnAnswerQuestionnaireDialog.REQUEST_LOGIN_ERR:
                            break;
                    }
                    // Every code ends here, closing the dialog without changing any fragment.
                    dismiss();
                }
            }
        );
        // The dialog's own FragmentManager is used, so the replacement happens in whatever manager
        // this dialog was added to.
        getRootView().findViewById(R.id.answerBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //アンケートを回答する

                    FragmentManager fm = getFragmentManager();

                    // getFragmentManager returns null once the dialog is detached. In that case no
                    // transaction runs and the dialog is only dismissed.
                    if(fm != null) {
                        // replace removes every fragment in container_content and adds a new
                        // QuestionnaireListFragment under its TAG. commit schedules the change
                        // rather than running it at once.
                        fm.beginTransaction()
                                .replace(R.id.container_content, QuestionnaireListFragment.createInstance(), QuestionnaireListFragment.TAG)
                                .commit();
                    }
                    // Dismissed after the commit is scheduled, so the dialog closes while the new
                    // list takes the container.
                    dismiss();
                }
            }
        );
    }

    public void notifyParentFromDialogFragment(String class_name, int requestCode, LinkedList<Pair<String, String>> params) {
        try {
            // The cast throws a ClassCastException when the target does not implement
            // IAppDialogFragmentCallback, and the catch below logs it; a null target means no
            // callback is made.
            IAppDialogFragmentCallback parentFragment = (IAppDialogFragmentCallback)this.getTargetFragment();
            if (parentFragment != null) {
                parentFragment.AppDialogFragmentOnClickListener(TAG, class_name, requestCode, params);
            }
        } catch (Exception e) {
            AppLog.e(TAG + ".notifyParentFragment:" + e.getMessage());
        }
    }

}
