/*
 * Lets the user type feedback and send it to the server. The send button copies the text field
 * into inquiryText and calls asyncExec, which posts it through Retrofit. A body status of "200" or
 * "201" swaps this screen for InquirySentFragment, and "426" and "503" open update and maintenance
 * dialogs. Any other status opens a save-error dialog and marks the field with a red border and
 * the server's error text. A transport failure shows the error view and an error dialog.
 */
package jp.solvadex.Main.Inquiry;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.GsonBuilder;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.inquiry.Inquiry;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.InquiryApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InquiryFragment extends Fragment {

    public static final String TAG = "InquiryFragment";

    View rootView;
    public View getRootView() {
        return rootView;
    }
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    private EditText inquiryDetail;
    private TextView inquiryError;
    private GradientDrawable bgShape;
    /**
     * Captured on click so the request sends the text as it was when the button was pressed.
     */
    private String inquiryText;

    public static InquiryFragment createInstance() {
        return new InquiryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.part_inquiry_layout, container, false);
        setRootView(rootView);

        inquiryDetail = rootView.findViewById(R.id.inquiry_detail);
        // The cast requires the field's background to be a GradientDrawable; the error path later
        // restrokes this same drawable.
        bgShape = (GradientDrawable) inquiryDetail.getBackground();
        // Normal state is a 1-pixel grey stroke, reset each time the view is created; the error
        // path switches it to a 2-pixel red one.
        bgShape.setStroke(1, ContextCompat.getColor(getActivity().getApplicationContext(),R.color.md_blue_grey_200));
        inquiryError = rootView.findViewById(R.id.inquiry_error);
        // Starts hidden; only the two failure paths make it visible, and nothing here hides it
        // again.
        inquiryError.setVisibility(View.GONE);

        inquiryDetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                ((NavigationActivity)getActivity()).setToolbarColor();

                // Every focus change recolors the toolbar, and losing focus closes the soft
                // keyboard.
                if(!hasFocus){
                    hideKeyboard(v);
                }
            }
        });
        rootView.findViewById(R.id.inquiry_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiryText = inquiryDetail.getText().toString();
                asyncExec();
            }
        });



        return getRootView();
    }

    public void hideKeyboard(View v){
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard for v's window whether it was shown implicitly or explicitly.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().findViewById(R.id.bottom_navigation).setVisibility(View.GONE);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("ご意見");

        ((NavigationActivity)getActivity()).setToolbarColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();
    }

    private static Converter.Factory getConverterFactory() {
        return(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
    }

    public void asyncExec() {
        Retrofit retrofit = AppApi.getRetrofit(getBaseUrl(), InquiryFragment.getConverterFactory());
        InquiryApiIF api = retrofit.create(InquiryApiIF.class);

        api.index(
                MyApp.getKey(),
                inquiryText,
                2,
                "1.0.4").enqueue(new Callback<Inquiry>() {
            @Override
            public void onResponse(Call<Inquiry> call, Response<Inquiry> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Inquiry body = response.body();
                    // Both "200" and "201" count as a successful send.
                    if(body.getStatus().equals("200") || body.getStatus().equals("201")) {
                        FragmentManager fm = getFragmentManager();
                        if (fm != null) {
                            InquirySentFragment fragment = InquirySentFragment.createInstance();
                            // The replace is not added to the back stack, so this form is not kept
                            // for a back press to return to.
                            fm.beginTransaction().replace(R.id.container_content, fragment, InquirySentFragment.TAG).commit();
                        }
                    }else if(body.getStatus().equals("426")){
                        //「アップデートがあります」アラートダイアログ表示
                        UpdateDialog dialog = UpdateDialog.getInstance(InquiryFragment.this,
                                UpdateDialog.REQUEST_CODE_DEFAULT,getResources().getString(R.string.update_message));
                        dialog.show(getFragmentManager(), TAG);
                    }else if(body.getStatus().equals("503")){
                        //「アプリはメンテナンス中です」アラートダイアログ表示
                        MaintenanceDialog dialog = MaintenanceDialog.getInstance(InquiryFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT,body.getMessage());
                        dialog.show(getFragmentManager(), TAG);
                    }else{
                        //保存エラーダイアログを表示
                        SaveErrorDialog dialog = SaveErrorDialog.getInstance(InquiryFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT,null);
                        dialog.show(getFragmentManager(), TAG);
                        //エラーレイアウトを表示
                        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorRed));
                        inquiryError.setVisibility(View.VISIBLE);
                        // Shows the server's message for the inquiry field; this path reads it
                        // from the body's error object.
                        inquiryError.setText(body.getError().getInquiry());
                    }
                }
            }

            @Override
            public void onFailure(Call<Inquiry> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                //エラーレイアウトを表示
                inquiryError.setVisibility(View.VISIBLE);
                // Logs only the throwable's message, not its stack trace.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());

                ErrNotifyAlertDialog dialog = ErrNotifyAlertDialog.getInstance(InquiryFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                dialog.show(getFragmentManager(), TAG);

            }
        });
    }

    private static String getBaseUrl() {
        // Base URL that Retrofit resolves the inquiry interface's relative paths against.
        return "https://app.example/api/inquiries/";
    }


}
