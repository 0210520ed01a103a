/*
 * Lets the user edit one family member's record. The form is filled from the arguments that
 * createInstance packs, a new photo can be picked from the gallery and cropped to a square, and
 * the save button sends every field as one multipart request through Retrofit. The relation,
 * gender, birth year, month and day spinners hold key/label pairs whose first entry has key -1 for
 * "no value". asyncExec sends that key as an empty string. onActivityResult receives the gallery
 * and crop results and stores the cropped image URI that asyncExec later uploads. The status
 * string in the response body decides whether the screen closes, an update or maintenance dialog
 * appears, or error messages are shown beside the fields.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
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
import jp.solvadex.common.GlideApp;
import jp.solvadex.common.PairArrayIntAndStringAdapter;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.Pair;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FamilyEditApiIF;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * onBackPressed answers the BackPressedListener callback by asking NavigationActivity to remove
 * this fragment, so back from this screen goes through the same removal as a successful save.
 */
public class FamilyEditFragment extends Fragment implements BackPressedListener {

    public final static String TAG = "FamilyEditFragment";
    /**
     * Argument keys shared by createInstance, which writes them, and onCreateView, which reads
     * them back. Renaming one side alone makes onCreateView read the defaults of Bundle.getInt and
     * getString instead.
     */
    private static final String FAMILY_ID = "family_id";
    private static final String FAMILY_NAME = "family_name";
    private static final String FAMILY_RELATION = "family_relation";
    private static final String FAMILY_GENDER = "family_gender";
    private static final String FAMILY_BIRTH_YEAR = "family_birth_year";
    private static final String FAMILY_BIRTH_MONTH = "family_birth_month";
    private static final String FAMILY_BIRTH_DAY = "family_birth_day";
    private static final String FAMILY_IMAGE_NAME= "family_image_name";
    /**
     * Request code for the gallery pick. onActivityResult compares it with the crop library's own
     * request code to tell which activity has returned.
     */
    private static final int REQUEST_CODE = 1;
    private FrameLayout frameLayoutLoading;
    private ProgressBar progressBar;
    View rootView;
    private ImageButton imageButton;
    private ImageView grey_filter;
    private TextView imageError;
    private TextView nameError;
    private TextView birthError;
    PairArrayIntAndStringAdapter adapter;
    private Spinner spinnerRelation;
    private Spinner spinnerGender;
    private Spinner spinnerBirthYear;
    private Spinner spinnerBirthMonth;
    private Spinner spinnerBirthDay;
    private EditText editTextName;
    /**
     * URI of the cropped image. It stays null until a crop succeeds in fromTrimmingIntent, and
     * asyncExec adds an image part to the upload only when it is non-null.
     */
    Uri selectImageUri;
    /**
     * Id of the family record being edited, read from the arguments in onCreateView. It is used
     * both in the photo URL and as the id field of the save request.
     */
    private int familyId;
    /**
     * Background drawable of the name field. Its stroke is set grey on creation and after a
     * successful save, and red when the server reports a name error.
     */
    private GradientDrawable bgShape;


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

    /**
     * Packs a Family into the argument bundle so the fragment can rebuild its form from arguments
     * alone. Gender and birth year are the only fields mapped from null to -1, which the spinners
     * treat as "no value".
     */
    public static FamilyEditFragment createInstance(Family family) {
        Bundle args = new Bundle();
        args.putInt(FAMILY_ID, family.getId());
        args.putString(FAMILY_NAME, family.getName());
        args.putInt(FAMILY_RELATION, family.getRelation());
        // A null gender becomes -1, so the +1 offset used in onCreateView selects position 0, the
        // "no value" entry.
        args.putInt(FAMILY_GENDER, family.getGender() == null ? -1 : family.getGender());
        args.putInt(FAMILY_BIRTH_YEAR, family.getBirth_year() != null ? family.getBirth_year(): -1);
        args.putInt(FAMILY_BIRTH_MONTH, family.getBirth_month());
        args.putInt(FAMILY_BIRTH_DAY, family.getBirth_day());
        args.putString(FAMILY_IMAGE_NAME, family.getImg_name());
        FamilyEditFragment fragment = new FamilyEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("家族編集");

        // Navigation Activity Toolbar Color
        ((NavigationActivity) getActivity()).setToolbarUserColor();
        // MenuオプションIconを非表示にする
        ((NavigationActivity) getActivity()).hideOptionsMenu();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.part_family_form_layout, container, false);

        imageButton = rootView.findViewById(R.id.imageButton);
        grey_filter = rootView.findViewById(R.id.grey_filter);

        imageError = rootView.findViewById(R.id.imageError);
        imageError.setVisibility(View.GONE);

        editTextName = rootView.findViewById(R.id.editViewName);
        // The layout must give the name field a GradientDrawable background, or this cast throws.
        // The stroke is changed on that drawable object directly.
        bgShape = (GradientDrawable)editTextName.getBackground();
        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_200));
        nameError = rootView.findViewById(R.id.nameError);
        nameError.setVisibility(View.GONE);

        spinnerRelation = rootView.findViewById(R.id.spinnerRelation);
        spinnerGender = rootView.findViewById(R.id.spinnerGender);
        spinnerBirthYear = rootView.findViewById(R.id.spinnerBirthYear);
        spinnerBirthMonth = rootView.findViewById(R.id.spinnerBirthMonth);
        spinnerBirthDay = rootView.findViewById(R.id.spinnerBirthDay);
        birthError = rootView.findViewById(R.id.birthError);
        birthError.setVisibility(View.GONE);

        frameLayoutLoading = rootView.findViewById(R.id.frameLayoutLoading);
        frameLayoutLoading.setVisibility(View.GONE);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Assumes the fragment was built by createInstance. Without arguments, the bundle is null
        // and the reads below fail.
        Bundle bundle = getArguments();
        familyId = bundle.getInt(FAMILY_ID);
        String familyName = bundle.getString(FAMILY_NAME);
        int relationId = bundle.getInt(FAMILY_RELATION);
        int genderId = bundle.getInt(FAMILY_GENDER);
        int birth_year = bundle.getInt(FAMILY_BIRTH_YEAR);
        int birth_month = bundle.getInt(FAMILY_BIRTH_MONTH);
        int birth_day = bundle.getInt(FAMILY_BIRTH_DAY);
        String familyImgName = bundle.getString(FAMILY_IMAGE_NAME);

        // A stored image name means the server holds a photo, so it is loaded by key and id. Disk
        // and memory caching are both turned off because the URL stays the same when the photo is
        // replaced, and a cached copy would show the old image.
        if (familyImgName != null){
            // For Glide
            String url = "https://app-backend.example/api/families/data?key=" + MyApp.getKey() + "&id=" + familyId;
            GlideApp.with(getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(imageButton);
        }else {
            GlideApp.with(getContext())
                    .load(R.drawable.noimage)
                    .circleCrop()
                    .into(imageButton);
        }
        editTextName.setText(familyName);

        // Spinner Setting
        setSpinnerRelation(spinnerRelation);
        // Relation keys run from -1 to n-1 at positions 0 to n, so the position is the key plus
        // one. For example, relation 2 selects position 3, and -1 selects position 0.
        spinnerRelation.setSelection(relationId + 1, false);

        setSpinnerGender(spinnerGender);
        spinnerGender.setSelection(genderId + 1, false);

        setSpinnerYear(spinnerBirthYear);
        // The label uses the same key + "年" form that setSpinnerYear builds, so the pair can equal
        // a list entry. A year of -1 that matches nothing falls back to position 0 in
        // setSelectionPair.
        final Pair<Integer, String> pairBirthYear = new Pair<>(birth_year, birth_year + "年");
        setSelectionPair(spinnerBirthYear, pairBirthYear);

        setSpinnerMonth(spinnerBirthMonth);
        final Pair<Integer, String> pairBirthMonth= new Pair<>(birth_month, birth_month + "月");
        setSelectionPair(spinnerBirthMonth, pairBirthMonth);

        setSpinnerDay(spinnerBirthDay);
        final Pair<Integer, String> pairBirthDay= new Pair<>(birth_day, birth_day + "日");
        setSelectionPair(spinnerBirthDay, pairBirthDay);

        // Set Click Listener To ImageButton
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ギャラリー 起動処理
                startGallery();
            }
        });

        // Set Click Listener To Save Button
        rootView.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ProgressBarをVisible状態にして操作無効に
                frameLayoutLoading.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // 保存処理
                asyncExec();
            }
        });
        // BackPressedListenerセット
        ((NavigationActivity) getActivity()).setBackAllow();
        return getRootView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.getView() !=null){
            // キーボード閉じる処理
            InputMethodManager inputMethodManager =
                    (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // フォーカスを外す
            getView().clearFocus();
        }
    }

    /**
     * Opens any app that can return an image. resolveActivity is checked first because starting an
     * intent with no handler would throw. When there is no handler, an error dialog is shown
     * instead.
     */
    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Setting to intent about Image data
        intent.setType("image/*");

        // intentの宛先がなければnull
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            // ギャラリー起動
            startActivityForResult(intent, REQUEST_CODE);

        }else {
            SaveErrorDialog errorDialog = SaveErrorDialog.getInstance(FamilyEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT,
                    getResources().getString(R.string.err_gallery));
            errorDialog.show(Objects.requireNonNull(getFragmentManager()), TAG);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 正しくギャラリー起動し、画像選択した場合
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE)  {

            // The picked URI is not stored yet. Only the cropped result is kept, so the upload
            // always uses the square image.
            Uri uri = data.getData();
            // Crop Activity の起動
            doTrimming(uri);

            // CropActivityから帰ってきた場合
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop library returns its result in the Intent. A result that is neither OK nor
            // the error code, such as a cancel, leaves the current photo and URI as they were.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = result.getUri();
                fromTrimmingIntent(uri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                SaveErrorDialog errorDialog = SaveErrorDialog.getInstance(FamilyEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT,
                        getResources().getString(R.string.err_trimming));
                errorDialog.show(Objects.requireNonNull(getFragmentManager()), TAG);

            }
        }
    }

    @SuppressWarnings("deprecation")
    private void fromTrimmingIntent(Uri uri) {

        try {
            // If decoding throws, the catch below only logs it, and the previous URI and preview
            // stay as they were. The URI is stored before the transform, so a failure after that
            // point keeps the new URI for upload while the preview stays unchanged.
            final Context context = NavigationActivity.getContextOfApplication();
            // uriより画像取得
            Bitmap picture = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            // トリミング後のURIをセット
            setSelectImageUri(uri);

            // The transformed bitmap is wrapped in a drawable for the button.
            Bitmap bitmap = new CircleTransform().transform(picture);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            // A grey with alpha 100 drawn SRC_ATOP darkens only the opaque pixels of the round
            // image, so the transparent corners stay clear.
            drawable.setColorFilter(Color.argb(100, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
            // setImageIcon exists only from API 23 (M). Clearing the image that Glide loaded lets
            // the new background show through. On older versions this step is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageButton.setImageIcon(null);
            }
            imageButton.setBackground(drawable);
            // The decoded source is recycled only after the transform, once the drawable has been
            // built from the transformed bitmap.
            picture.recycle();
            // The grey_filter view is hidden once a user-picked image is showing.
            grey_filter.setVisibility(View.GONE);

        }catch (Exception e) {
            AppLog.e(TAG + "fromTrimmingIntent():Exception=" + e.getMessage());
        }
    }

    /**
     * Starts the crop screen with guidelines and a fixed 1:1 ratio. Passing this fragment to start
     * makes the result come back to onActivityResult under CropImage's request code.
     */
    private void doTrimming(Uri uri) {
        final Context context = NavigationActivity.getContextOfApplication();
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .start(context, this);
    }

    @Override
    public void onBackPressed() {
        // FragmentをBackStackから削除
        ((NavigationActivity)getActivity()).removeFragment();
    }

    /**
     * Selects the first adapter item equal to the given pair by Pair.equals. When no item matches,
     * the index stays 0, which is the -1 entry in every list the spinner setters below build.
     */
    public void setSelectionPair(Spinner spinner, Pair<Integer, String> pair) {

        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();
        int index = 0;
        for (int i = 0; i < n; i++) {
            final Pair<Integer, String> p = (Pair) adapter.getItem(i);
            if (p.equals(pair)) {
                index = i;
                break;
            }
        }
        // No animate flag is passed here, unlike the setSelection calls on relation and gender in
        // onCreateView.
        spinner.setSelection(index);
    }

    // 家族との関係
    private void setSpinnerRelation(Spinner spinner) {
        // Entry i of the relation array gets key i, after a leading -1 entry. The stored relation
        // is therefore an index into this array, and onCreateView relies on it when adding 1.
        String[] listRelation = getResources().getStringArray(R.array.relation);
        List<Pair<Integer, String>> listPairs = new ArrayList<>();
        listPairs.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i < listRelation.length; i++) {
            listPairs.add(new Pair<>(i, listRelation[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listPairs);
        spinner.setAdapter(adapter);
    }

    // 性別
    private void setSpinnerGender(Spinner spinner) {
        // Built the same way as the relation list: key -1 first, then array index i as the key.
        // onCreateView's genderId + 1 offset depends on this layout.
        String[] listGender = getResources().getStringArray(R.array.gender);
        List<Pair<Integer, String>> listPairs = new ArrayList<>();
        listPairs.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i < listGender.length; i++) {
            listPairs.add(new Pair<>(i, listGender[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listPairs);
        spinner.setAdapter(adapter);
    }

    // 年
    private void setSpinnerYear(Spinner spinner) {
        // Years are counted down from the current calendar year. With current year Y, the keys are
        // -1, then Y, Y-1, … Y-99 (100 years). A stored birth year outside that range matches
        // nothing and shows position 0.
        List<Pair<Integer, String>> listPairs = new ArrayList<>();
        listPairs.add(new Pair<>(-1, "指定なし"));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        for (int i = 0; i < 100; i++){
            listPairs.add(new Pair<>(year, year + "年"));
            year -= 1;
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listPairs);
        spinner.setAdapter(adapter);
    }

    // 月
    private void setSpinnerMonth(Spinner spinner) {
        String[] listMonth = getResources().getStringArray(R.array.month);
        List<Pair<Integer, String>> listPairs = new ArrayList<>();
        listPairs.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i < listMonth.length; i++) {
            // Months and days use i + 1 as the key, so the first array entry has key 1. That
            // matches the birth_month and birth_day values used in setSelectionPair.
            listPairs.add(new Pair<>(i + 1, listMonth[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listPairs);
        spinner.setAdapter(adapter);
    }

    // 日
    private void setSpinnerDay(Spinner spinner) {
        String[] listDay = getResources().getStringArray(R.array.day);
        List<Pair<Integer, String>> listPairs = new ArrayList<>();
        listPairs.add(new Pair<>(-1, "指定なし"));
        for (int i = 0; i < listDay.length; i++) {
            listPairs.add(new Pair<>(i + 1, listDay[i]));
        }
        PairArrayIntAndStringAdapter adapter = new PairArrayIntAndStringAdapter(getContext(), R.layout.spinner_item, listPairs);
        spinner.setAdapter(adapter);
    }

    // RestApi Factory
    private static Converter.Factory getConverterFactory() {
        // A lenient Gson parser accepts response JSON that strict parsing would reject.
        Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Builds every form value as a multipart text part and sends them in one enqueued call. The
     * loading overlay that the save button showed stays up until onResponse or onFailure hides it,
     * unless the fragment is no longer added by then.
     */
    public void asyncExec() {

        okhttp3.RequestBody key = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), MyApp.getKey());
        // The os part is sent as the fixed value 2, and appVersion as a fixed string. The server
        // can answer 426 based on these values.
        okhttp3.RequestBody os = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), String.valueOf(2));
        okhttp3.RequestBody appVersion = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), "1.0.4");
        okhttp3.RequestBody familyID = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), String.valueOf(familyId));
        // Stays null when no new photo was cropped, so the image part is left out of the request.
        MultipartBody.Part imgFile = null;
        if (getSelectImageUri() != null){
            // Reads the path of the cropped image URI as a local file.
            File file = new File(getSelectImageUri().getPath());
            okhttp3.RequestBody requestFile =
                    okhttp3.RequestBody.create(MediaType.parse("multipart/form-data"), file);
            imgFile =
                    MultipartBody.Part.createFormData("img", file.getName(), requestFile);
        }
        okhttp3.RequestBody name = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), editTextName.getText().toString());
        String tempRelation = ((Pair) spinnerRelation.getSelectedItem()).getKey().toString();
        // Key -1 means "no value" and is sent as an empty string. Any other key is sent as its
        // decimal text; for example, relation 2 is sent as "2". The same rule is repeated for
        // gender and each birth field.
        String stringRelation = tempRelation.equals("-1") ? "" : tempRelation;
        okhttp3.RequestBody relation = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), stringRelation);
        String tempGender = ((Pair) spinnerGender.getSelectedItem()).getKey().toString();
        String stringGender = tempGender.equals("-1") ? "" : tempGender;
        okhttp3.RequestBody gender = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), stringGender);
        String tempBirthYear = ((Pair) spinnerBirthYear.getSelectedItem()).getKey().toString();
        String stringBirthYear = tempBirthYear.equals("-1") ? "" : tempBirthYear;
        okhttp3.RequestBody birthYear = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), stringBirthYear);
        String tempBirthMonth = ((Pair) spinnerBirthMonth.getSelectedItem()).getKey().toString();
        String stringBirthMonth = tempBirthMonth.equals("-1") ? "" : tempBirthMonth;
        okhttp3.RequestBody birthMonth = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), stringBirthMonth);
        String tempBirthDay = ((Pair) spinnerBirthDay.getSelectedItem()).getKey().toString();
        String stringBirthDay = tempBirthDay.equals("-1") ? "" : tempBirthDay;
        okhttp3.RequestBody birthDay = okhttp3.RequestBody.create(
                MediaType.parse("multipart/form-data"), stringBirthDay);

        // A Retrofit instance with the base URL and lenient converter is fetched from AppApi each
        // time a save is made.
        FamilyEditApiIF api = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(FamilyEditApiIF.class);
        // The arguments are positional and must stay in the order that FamilyEditApiIF.index
        // declares.
        Call<Family> call = api.index(key, familyID, imgFile, name, relation, gender, birthYear, birthMonth, birthDay, os, appVersion);
        call.enqueue(new Callback<Family>() {
            @Override
            public void onResponse(Call<Family> call, Response<Family> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    Family familyEditResponse = response.body();
                    // Success is decided by the status string in the body, not by the HTTP code
                    // alone. "200" and "201" both count as saved.
                    if (familyEditResponse.getStatus().equals("200") || familyEditResponse.getStatus().equals("201")) {
                        // 終端Dialog
                        SaveDialog saveDialog = SaveDialog.getInstance(FamilyEditFragment.this,
                                SaveDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.save_message_family_add));
                        saveDialog.show(getFragmentManager(), TAG);

                        // エラーをから状態にして、初期化
                        imageError.setVisibility(View.GONE);
                        nameError.setVisibility(View.GONE);
                        // Clears every error marker before leaving, then removes the fragment.
                        bgShape.setStroke(2, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.md_grey_200));
                        ((TextView) spinnerRelation.getSelectedView()).setError(null);
                        ((TextView) spinnerGender.getSelectedView()).setError(null);
                        birthError.setVisibility(View.GONE);
                        // FragmentをBackStackから削除
                        ((NavigationActivity) getActivity()).removeFragment();

                        // アップデートのお知らせ
                    } else if (familyEditResponse.getStatus().equals("426")) {
                        // Update情報通知
                        UpdateDialog updateDialog = UpdateDialog.getInstance(FamilyEditFragment.this,
                                UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message));
                        updateDialog.show(FamilyEditFragment.this.getFragmentManager(), TAG);

                        // メンテナンスのお知らせ
                    } else if (familyEditResponse.getStatus().equals("503")) {
                        // メンテナンスを通知するAlert表示
                        MaintenanceDialog maintenanceAlert
                                = MaintenanceDialog.getInstance(FamilyEditFragment.this,
                                MaintenanceDialog.REQUEST_CODE_DEFAULT, familyEditResponse.getMessage());
                        // The maintenance dialog shows the server's own message text.
                        maintenanceAlert.show(getFragmentManager(), TAG);

                    } else {
                        // Other statuses show field errors only when an error object is present.
                        // Without one, the overlay is just hidden and nothing else is shown.
                        if (familyEditResponse.getError() != null) {
                            // 入力情報異常時の処理
                            // Error通知するAlert表示
                            SaveErrorDialog errDialog = SaveErrorDialog.getInstance(FamilyEditFragment.this,
                                    SaveErrorDialog.REQUEST_CODE_DEFAULT, null);
                            // Passing a null message leaves the choice of text to SaveErrorDialog.
                            errDialog.show(getFragmentManager(), TAG);

                            // An extension error takes precedence over a size error, so only one
                            // image message is shown at a time.
                            if (familyEditResponse.getError().getImg_ext() != null){
                                imageError.setVisibility(View.VISIBLE);
                                imageError.setText(familyEditResponse.getError().getImg_ext());
                            }else if (familyEditResponse.getError().getImg_size() != null){
                                imageError.setVisibility(View.VISIBLE);
                                imageError.setText(familyEditResponse.getError().getImg_size());
                            }else {
                                imageError.setVisibility(View.GONE);
                            }
                            if (familyEditResponse.getError().getName() != null) {
                                nameError.setVisibility(View.VISIBLE);
                                nameError.setText(familyEditResponse.getError().getName());
                                // The name field's outline turns red, and stays red until a later
                                // save succeeds.
                                bgShape.setStroke(2,ContextCompat.getColor(getActivity().
                                        getApplicationContext(), R.color.colorRed));
                            }else {
                                nameError.setVisibility(View.GONE);
                            }
                            // The spinner's selected TextView shows the error: an error icon, red
                            // text, and the server's message in place of the selected label.
                            if (familyEditResponse.getError().getRelation() != null) {
                                ((TextView)spinnerRelation.getSelectedView()).setError("");
                                ((TextView)spinnerRelation.getSelectedView()).setTextColor(Color.RED);
                                ((TextView)spinnerRelation.getSelectedView()).setText(familyEditResponse.getError().getRelation());
                            }else {
                                ((TextView)spinnerRelation.getSelectedView()).setError(null);
                            }
                            if (familyEditResponse.getError().getGender() != null) {
                                ((TextView)spinnerGender.getSelectedView()).setError("");
                                ((TextView)spinnerGender.getSelectedView()).setTextColor(Color.RED);
                                ((TextView)spinnerGender.getSelectedView()).setText(familyEditResponse.getError().getGender());
                            }else {
                                ((TextView)spinnerGender.getSelectedView()).setError(null);
                            }
                            // The three birth checks share birthError, and each one overwrites the
                            // text. The last field with an error wins; for example, year and day
                            // errors together show the day message. The empty branches keep a
                            // message set by another birth field, so the view is hidden only when
                            // all three are null.
                            if (familyEditResponse.getError().getBirth_year() != null) {
                                birthError.setVisibility(View.VISIBLE);
                                birthError.setText(familyEditResponse.getError().getBirth_year());
                            } else if (familyEditResponse.getError().getBirth_month() != null
                                    || familyEditResponse.getError().getBirth_day() != null) {

                            }else {
                                birthError.setVisibility(View.GONE);
                            }
                            // When only month has an error, the year block above took its empty
                            // branch and left the view unchanged. This block then shows the month
                            // message.
                            if (familyEditResponse.getError().getBirth_month() != null) {
                                birthError.setVisibility(View.VISIBLE);
                                birthError.setText(familyEditResponse.getError().getBirth_month());
                            } else if (familyEditResponse.getError().getBirth_year() != null
                                    || familyEditResponse.getError().getBirth_day() != null) {

                            }else {
                                birthError.setVisibility(View.GONE);
                            }
                            // The day message, if present, replaces any year or month message set
                            // above.
                            if (familyEditResponse.getError().getBirth_day() != null) {
                                birthError.setVisibility(View.VISIBLE);
                                birthError.setText(familyEditResponse.getError().getBirth_day());
                            } else if (familyEditResponse.getError().getBirth_year() != null
                                    || familyEditResponse.getError().getBirth_month() != null) {

                            }else {
                                birthError.setVisibility(View.GONE);
                            }
                        }
                    }
                    // ProgressBarをGoneにして処理完了
                    frameLayoutLoading.setVisibility(View.GONE);
                    // Ends the busy overlay after a successful HTTP response, whatever the body's
                    // status.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A non-2xx HTTP response is handled like onFailure.
                    frameLayoutLoading.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    ErrNotifyAlertDialog.getInstance(FamilyEditFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                }
            }

            @Override
            public void onFailure(Call<Family> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // ProgressBarをGoneにして処理完了
                frameLayoutLoading.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Error通知するAlert表示
                ErrNotifyAlertDialog dialog = ErrNotifyAlertDialog.getInstance(FamilyEditFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null);
                // Network failures and non-2xx responses both end with the same error dialog after
                // the overlay is hidden.
                dialog.show(getFragmentManager(), TAG);

            }
        });
    }

    /**
     * Same host as the photo URL in onCreateView. Retrofit requires a base URL that ends with "/",
     * so the trailing slash must stay.
     */
    private static String getBaseUrl() {
        return "https://app-backend.example/api/families/";
    }
}
