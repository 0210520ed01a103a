/*
 * Shows a form for registering a family member (photo, name, relation, gender and birth date) and
 * sends it to the server as one multipart request. Tapping the image opens a content picker, the
 * chosen image goes to a square crop screen, and the cropped URI is kept in selectImageUri and
 * drawn as a dimmed circle on the button. Each spinner holds Pair items whose key -1 marks the
 * "not specified" entry. asyncExec reads the selected keys, turns -1 into an empty string and
 * enqueues the upload. The callback then either closes the fragment on a 200/201 body status,
 * shows an update or maintenance dialog, or lays the server's per-field error messages onto the
 * form.
 */
package jp.solvadex.Main.UserPage.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.BackPressedListener;
import jp.solvadex.common.CircleTransform;
import jp.solvadex.common.PairArrayIntAndStringAdapter;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Pair;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FamilyAddApiIF;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class FamilyAddFragment extends Fragment implements BackPressedListener {

    /**
     * Request code for the picker intent, which lets onActivityResult tell the picker result apart
     * from the crop screen's result, since both arrive in the same method.
     */
    private static final int REQUEST_CODE = 1;

    public static final String TAG = "FamilyAddFragment";

    View rootView;

    /**
     * Stays null until a crop succeeds; asyncExec attaches an image part only when this is
     * non-null, so a save without a picked photo still goes out.
     */
    Uri selectImageUri;

    private ImageButton imageButton;
    private EditText editTextName;
    /**
     * Background of the name field, cast to GradientDrawable so its stroke colour can be switched:
     * a grey 2px stroke is the no-error look and the error path turns it red.
     */
    private GradientDrawable bgShape;

    private TextView imageError,nameError, birthError;
    private Spinner spinnerRelation, spinnerGender, spinnerBirthYear, spinnerBirthMonth, spinnerBirthDay;

    /**
     * Overlay shown while a save request is in flight; the failure paths hide it again, while a
     * successful save closes the fragment instead.
     */
    private FrameLayout frameLayoutLoading;
    private ProgressBar progressBar;

    /**
     * The spinner setup methods build their own local adapters and do not assign this field; it is
     * only read and written through the getter and setter.
     */
    PairArrayIntAndStringAdapter adapter;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public PairArrayIntAndStringAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PairArrayIntAndStringAdapter adapter) {
        this.adapter = adapter;
    }

    public Uri getSelectImageUri() {
        return selectImageUri;
    }

    public void setSelectImageUri(Uri selectImageUri) {
        this.selectImageUri = selectImageUri;
    }

    public static FamilyAddFragment createInstance() {
        return new FamilyAddFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("家族登録");
        ((NavigationActivity) getActivity()).setToolbarUserColor();
        ((NavigationActivity) getActivity()).hideOptionsMenu();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.part_family_form_layout,container,false);

        //画像
        imageButton = rootView.findViewById(R.id.imageButton);
        rootView.findViewById(R.id.grey_filter).setVisibility(View.GONE);
        imageError = rootView.findViewById(R.id.imageError);
        imageError.setVisibility(View.GONE);

        //名前
        editTextName = rootView.findViewById(R.id.editViewName);
        // Fails with a ClassCastException if the layout gives the name field a background that is
        // not a GradientDrawable.
        bgShape = (GradientDrawable) editTextName.getBackground();
        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_200));
        nameError = rootView.findViewById(R.id.nameError);
        nameError.setVisibility(View.GONE);

        //spinner各種
        spinnerRelation = rootView.findViewById(R.id.spinnerRelation);
        spinnerGender = rootView.findViewById(R.id.spinnerGender);
        spinnerBirthYear = rootView.findViewById(R.id.spinnerBirthYear);
        spinnerBirthMonth = rootView.findViewById(R.id.spinnerBirthMonth);
        spinnerBirthDay = rootView.findViewById(R.id.spinnerBirthDay);
        birthError = rootView.findViewById(R.id.birthError);
        birthError.setVisibility(View.GONE);

        //ロードダイアログ
        frameLayoutLoading = rootView.findViewById(R.id.frameLayoutLoading);
        frameLayoutLoading.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        //ギャラリーを開く（画像クリック）
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ギャラリーを開く
                startGallery();
            }
        });

        //保存（テキスト上の保存ボタン）
        rootView.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay goes up before the request is built, so the user sees progress at
                // once and cannot tap the form again through it.
                frameLayoutLoading.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                asyncExec();
            }
        });

        //spinner呼び出し
        setSpinnerRelationship(spinnerRelation);
        setSpinnerGender(spinnerGender);
        setSpinnerYear(spinnerBirthYear);
        setSpinnerMonth(spinnerBirthMonth);
        setSpinnerDay(spinnerBirthDay);

        //バックボタンを表示
        ((NavigationActivity) getActivity()).setBackAllow();

        return getRootView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view can already be gone when onStop runs, so the keyboard is hidden and focus
        // cleared only when it still exists, keeping the soft keyboard from lingering over the
        // next screen.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getView().clearFocus();
        }
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //ギャラリーで画像を選択
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void startGallery() {
        // 画像のオープンギャラリー
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image MIME type is accepted; the crop screen later narrows the result to a square
        // image.
        intent.setType("image/*");
        // Without an app that can handle the intent, startActivityForResult would throw
        // ActivityNotFoundException, so an error dialog is shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            SaveErrorDialog.getInstance(this, SaveErrorDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.err_gallery))
                    .show(Objects.requireNonNull(getFragmentManager()), TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 開くことに成功した時（トリミング）
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // The picked content URI is handed straight to the crop screen; nothing is stored
            // until cropping succeeds.
            Uri originalUri = intent.getData();
            doTrimming(originalUri);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            //トリミング画面の結果受取
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            // Only a successful crop updates the image; the library's error code brings up a
            // dialog, and any other result, such as cancel, changes nothing.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                fromTrimmingIntent(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                SaveErrorDialog.getInstance(this, SaveErrorDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.err_trimming))
                        .show(Objects.requireNonNull(getFragmentManager()), TAG);
            }
        }
    }
    private void fromTrimmingIntent(Uri uri) {
        try {
            Context context = NavigationActivity.getContextOfApplication();
            // The full cropped image is decoded from the content resolver; if this throws, the
            // catch below only logs, and selectImageUri keeps its earlier value.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            //ApiのURIとして代入
            setSelectImageUri(uri);
            // The crop is square (aspect ratio 1:1 in doTrimming), so the circle transform yields
            // a full round avatar.
            Bitmap output = new CircleTransform().transform(bitmap);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), output);
            // A semi-transparent grey is painted with SRC_ATOP, which tints only the opaque pixels
            // of the circular image and leaves its transparent corners untouched.
            drawable.setColorFilter(Color.argb(100, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
            imageButton.setBackground(drawable);
            // The decoded source bitmap is released once the transformed copy has been built from
            // it.
            bitmap.recycle();

        } catch (Exception e) {
            AppLog.e(TAG + ".fromTrimmingIntent():Exception=" + e.getMessage());
        }
    }

    /**
     * The result of the crop activity comes back to this fragment's onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, because start is given this fragment.
     */
    private void doTrimming(Uri originalUri) {
        Context context = NavigationActivity.getContextOfApplication();

        // トリミングのActivityに進む
        CropImage.activity(originalUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(context, this);
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //システムボタンでのfragment終了
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    @Override
    public void onBackPressed() {
        ((NavigationActivity) getActivity()).removeFragment();
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //Spinner Relation
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void setSpinnerRelationship(Spinner spinner){
        // Relation keys are the 0-based positions in the string array, so the first relation sends
        // "0".
        String[] array = getResources().getStringArray(R.array.relation);
        List<Pair<Integer, String>> list = new ArrayList<>();
        // The -1 entry goes in first, so it is the default selection and is sent as an empty
        // string by asyncExec.
        list.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i< array.length; i++) {
            list.add(new Pair<>(i, array[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list);
        spinner.setAdapter(adapter);
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //Spinner Gender
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void setSpinnerGender(Spinner spinner){
        // Gender keys follow the same scheme as relation: 0-based array positions behind a -1
        // default.
        String[] array = getResources().getStringArray(R.array.gender);
        List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i< array.length; i++) {
            list.add(new Pair<>(i, array[i]));
        }

        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list);
        spinner.setAdapter(adapter);
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //Spinner Year
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void setSpinnerYear(Spinner spinner){

        // Years are generated rather than read from resources; the key and label share the same
        // number.
        List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<>(-1, "指定なし"));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Counts down 100 years from the current one: with a current year of N the entries run N,
        // N-1 and so on down to N-99, each labelled with the 年 suffix.
        for (int i = 0; i< 100; i++) {
            list.add(new Pair<>(year, year+"年"));
            --year;
        }

        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list);
        spinner.setAdapter(adapter);
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //Spinner Month
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void setSpinnerMonth(Spinner spinner){
        String[] array = getResources().getStringArray(R.array.month);
        List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i< array.length; i++) {
            // Month keys are 1-based, so the first array entry gets key 1 and the twelfth gets 12,
            // matching calendar month numbers.
            list.add(new Pair<>(i+1, array[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list);
        spinner.setAdapter(adapter);
    }

    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    //Spinner Day
    //◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆◆
    private void setSpinnerDay(Spinner spinner){
        String[] array = getResources().getStringArray(R.array.day);
        List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i< array.length; i++) {
            // Day keys are 1-based like months; the list is the same whatever month is chosen.
            list.add(new Pair<>(i+1, array[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, list);
        spinner.setAdapter(adapter);
    }

    private static Converter.Factory getConverterFactory() {
        // A lenient Gson lets the converter accept JSON that strict parsing would reject.
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    /**
     * Gathers every form value into multipart parts and enqueues one upload; the result is handled
     * asynchronously in the callback below.
     */
    public void asyncExec() {
        // The key and the fixed OS and app version are sent as form parts with every save request.
        RequestBody key = RequestBody.create( MediaType.parse("multipart/form-data"), MyApp.getKey());
        RequestBody os = RequestBody.create( MediaType.parse("multipart/form-data"), String.valueOf(2));
        RequestBody appVersion = RequestBody.create( MediaType.parse("multipart/form-data"), "1.0.4");

        MultipartBody.Part imgBodyPart;

        // ++★START 画像パスの切り取り（File型）
        if (getSelectImageUri() != null) {
            // The File is built from the URI's path component, so the upload reads the cropped
            // image from that path on disk and names the part after the file.
            File file = new File(getSelectImageUri().getPath());
            RequestBody imgBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            imgBodyPart = MultipartBody.Part.createFormData("img", file.getName(), imgBody);
        } else {
            imgBodyPart = null;
        }
        // ++★END 画像パスの切り取り

        RequestBody name = RequestBody.create( MediaType.parse("multipart/form-data"), editTextName.getText().toString());

        // The selected Pair's Integer key becomes a string: picking the third month entry (list
        // position 3) yields "3", and the default entry yields "-1", which is then replaced with
        // "".
        String relationKey = ((Pair)spinnerRelation.getSelectedItem()).getKey().toString();
        if (relationKey.equals("-1")) relationKey = "";
        RequestBody relation = RequestBody.create( MediaType.parse("multipart/form-data"), relationKey);
        String genderKey = ((Pair)spinnerGender.getSelectedItem()).getKey().toString();
        if (genderKey.equals("-1")) genderKey = "";
        RequestBody gender = RequestBody.create( MediaType.parse("multipart/form-data"), genderKey);

        // The year key is the year number itself, so the chosen year is sent as-is.
        String year = ((Pair)spinnerBirthYear.getSelectedItem()).getKey().toString();
        if (year.equals("-1")) year = "";
        RequestBody birthYear = RequestBody.create( MediaType.parse("multipart/form-data"), year);
        String month = ((Pair)spinnerBirthMonth.getSelectedItem()).getKey().toString();
        if (month.equals("-1")) month = "";
        RequestBody birthMonth = RequestBody.create( MediaType.parse("multipart/form-data"), month);
        String day = ((Pair)spinnerBirthDay.getSelectedItem()).getKey().toString();
        if (day.equals("-1")) day = "";
        RequestBody birthDay = RequestBody.create( MediaType.parse("multipart/form-data"), day);

        // A Retrofit client is built per call with the fixed base URL and the lenient converter;
        // enqueue runs the request off the main thread and delivers the callback on it.
        AppApi.getRetrofit( getBaseUrl(), getConverterFactory())
                .create(FamilyAddApiIF.class)
                .index(key, imgBodyPart, name, relation, gender, birthYear, birthMonth, birthDay, os, appVersion)
                .enqueue(new Callback<Family>() {
                    @Override
                    public void onResponse(Call<Family> call, Response<Family> response) {
                        // 破棄済なら何もしない
                        if(!isAdded()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            Family family = response.body();
                            // Success is read from the status string in the response body, not
                            // from the HTTP code; both "200" and "201" count.
                            if (family.getStatus().equals("200")||family.getStatus().equals("201")) {
                                //保存完了のダイアログ
                                SaveDialog.getInstance(FamilyAddFragment.this,SaveDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.save_message_family_add))
                                        .show(getFragmentManager(), TAG);

                                // Error markers are reset before the fragment is removed from the
                                // navigation.
                                imageError.setVisibility(View.GONE);
                                nameError.setVisibility(View.GONE);
                                bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_200));
                                ((TextView)spinnerRelation.getSelectedView()).setError(null);
                                ((TextView)spinnerGender.getSelectedView()).setError(null);
                                birthError.setVisibility(View.GONE);
                                ((NavigationActivity)getActivity()).removeFragment();
                            } else {
                                // "426" and "503" only show their dialogs, and no field error
                                // markings are applied in those cases.
                                if (family.getStatus().equals("426")) {
                                    //UPDATEダイアログ
                                    UpdateDialog.getInstance(FamilyAddFragment.this,UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message))
                                            .show(getFragmentManager(), TAG);
                                } else if (family.getStatus().equals("503")) {
                                    //メンテナンスダイアログ
                                    MaintenanceDialog.getInstance(FamilyAddFragment.this,MaintenanceDialog.REQUEST_CODE_DEFAULT, family.getMessage())
                                            .show(getFragmentManager(), TAG);
                                } else {
                                    //何らかの失敗ダイアログ
                                    SaveErrorDialog.getInstance(FamilyAddFragment.this,SaveErrorDialog.REQUEST_CODE_DEFAULT, null)
                                            .show(getFragmentManager(), TAG);
                                    // An extension error takes precedence over a size error,
                                    // because both share the single imageError view; e.g. with
                                    // both set, only the extension message is shown.
                                    if (family.getError().getImg_ext() != null) {
                                        //画像拡張子のエラーメッセージ
                                        imageError.setVisibility(View.VISIBLE);
                                        imageError.setText(family.getError().getImg_ext());

                                    } else if (family.getError().getImg_size() != null) {
                                        //画像サイズのエラーメッセージ
                                        imageError.setVisibility(View.VISIBLE);
                                        imageError.setText(family.getError().getImg_size());
                                    } else {
                                        //画像エラーメッセージを非表示に
                                        imageError.setVisibility(View.GONE);
                                    }

                                    // Each field's marker is set or cleared on its own, so an
                                    // earlier failure's name message disappears when the next
                                    // response has no name error.
                                    if (family.getError().getName() != null) {
                                        //nameのエラーメッセージ
                                        nameError.setVisibility(View.VISIBLE);
                                        nameError.setText(family.getError().getName());
                                        // The red stroke on the name field's background marks the
                                        // field alongside the message text.
                                        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorRed));
                                    } else {
                                        //nameのエラーメッセージを非表示に
                                        nameError.setVisibility(View.GONE);
                                    }

                                    // Spinners have no error view of their own, so the selected
                                    // item's TextView gets an error icon via setError(""), red
                                    // text, and the server message in place of its label.
                                    if (family.getError().getRelation() != null) {
                                        //relationのエラーメッセージ
                                        ((TextView)spinnerRelation.getSelectedView()).setError("");
                                        ((TextView)spinnerRelation.getSelectedView()).setTextColor(Color.RED);
                                        ((TextView)spinnerRelation.getSelectedView()).setText(family.getError().getRelation());
                                    } else {
                                        //relationのエラーメッセージを非表示に
                                        ((TextView)spinnerRelation.getSelectedView()).setError(null);
                                    }

                                    // Gender errors are marked on the selected item's TextView in
                                    // the same way as relation errors.
                                    if (family.getError().getGender() != null) {
                                        //genderのエラーメッセージ
                                        ((TextView)spinnerGender.getSelectedView()).setError("");
                                        ((TextView)spinnerGender.getSelectedView()).setTextColor(Color.RED);
                                        ((TextView)spinnerGender.getSelectedView()).setText(family.getError().getGender());
                                    } else {
                                        //genderのエラーメッセージを非表示に
                                        ((TextView)spinnerGender.getSelectedView()).setError(null);
                                    }

                                    // Year, month and day share one birthError view, so the last
                                    // non-null of the three supplies the text, and the view is
                                    // hidden only when all three are null.
                                    if (family.getError().getBirth_year() != null) {
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(family.getError().getBirth_year());
                                    } else if (family.getError().getBirth_month()==null && family.getError().getBirth_day()==null){
                                        birthError.setVisibility(View.GONE);
                                    }

                                    // Shows the month message; it replaces a year message set just
                                    // above.
                                    if (family.getError().getBirth_month()!=null) {
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(family.getError().getBirth_month());
                                    } else if (family.getError().getBirth_year()==null && family.getError().getBirth_day()==null){
                                        birthError.setVisibility(View.GONE);
                                    }

                                    // Checked last, so a day message wins over year and month
                                    // messages when several are present.
                                    if (family.getError().getBirth_day()!=null) {
                                        birthError.setVisibility(View.VISIBLE);
                                        birthError.setText(family.getError().getBirth_day());
                                    } else if (family.getError().getBirth_year()==null && family.getError().getBirth_month()==null){
                                        birthError.setVisibility(View.GONE);
                                    }

                                    // The overlay comes down only after the field markings, so the
                                    // form is revealed with its errors in place.
                                    frameLayoutLoading.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A non-2xx HTTP response is handled like onFailure.
                            frameLayoutLoading.setVisibility(View.GONE);
                            // Unlike the body-status errors, this path shows a generic
                            // notification dialog and marks no fields.
                            progressBar.setVisibility(View.GONE);
                            ErrNotifyAlertDialog.getInstance(FamilyAddFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                        }
                    }

                    @Override
                    public void onFailure(Call<Family> call, Throwable t) {
                        // 破棄済なら何もしない
                        if(!isAdded()) {
                            return;
                        }
                        //失敗ダイアログ
                        frameLayoutLoading.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // Network or conversion failures end the same way as a non-2xx response:
                        // the overlay hidden and the generic notification dialog.
                        ErrNotifyAlertDialog.getInstance(FamilyAddFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                    }
                });
    }

    /**
     * Base URL for the FamilyAddApiIF calls; asyncExec builds its Retrofit client against it.
     */
    private static String getBaseUrl() {
        return "https://app.example/api/families/";
    }
}
