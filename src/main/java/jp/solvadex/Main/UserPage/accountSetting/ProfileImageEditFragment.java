/*
 * Lets the current user change a profile picture and a profile background color, which is either
 * one solid color or a two-color gradient, and save both to the server. onCreateView reads the
 * stored colors from MyApp to paint the background and seed selectedColor1/selectedColor2, loads
 * the current icon with Glide, and wires the controls. Tapping the icon starts a chain through the
 * activity-result callback: a gallery pick, then a square crop, then fromTrimmingIntent, which
 * shows the cropped image and records its URI. The two mode toggles re-bind the twenty palette
 * buttons, whose listeners only update the selected colors, the background and the toolbar. The
 * save button calls asyncExec, which posts everything in one multipart request and, on success,
 * writes the colors and the image name back to MyApp.
 */
package jp.solvadex.Main.UserPage.accountSetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Objects;

import jp.solvadex.AppLog;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.CircleTransform;
import jp.solvadex.common.GlideApp;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.SaveDialog;
import jp.solvadex.common.dialog.SaveErrorDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.accountSetting.AccountSetting;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.AccountSettingApiIF;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * アカウント設定のプロフィール画像編集画面(MYページ)
 *
 */
public class ProfileImageEditFragment extends Fragment {

    /**
     * Used as the prefix of log messages and as the fragment-manager tag of every dialog this
     * screen shows.
     */
    public static final String TAG = "ProfileImageEditFragment";

    /**
     * Holds the view inflated by onCreateView and is replaced each time the view is recreated. It
     * is package-visible and also exposed through the accessors below.
     */
    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }


    // コンテンツビューID
    private ImageButton imageButton;
    /**
     * Holds the URI of the cropped image. fromTrimmingIntent sets it only after the bitmap has
     * been read. While it is null, asyncExec sends no image part and the image name stored in
     * MyApp is left as it is.
     */
    private Uri selectImageUri;
    /**
     * Request code for the gallery intent. onActivityResult compares against it to tell a gallery
     * pick apart from a crop result.
     */
    private final static int REQUEST_CODE = 1;
    /**
     * This overlay and the progress bar below are shown by the save button. Every callback path of
     * asyncExec that gets past the isAdded check hides them again.
     */
    private FrameLayout frameLayoutLoading;
    private ProgressBar progressBar;

    /**
     * Large background behind the icon. onCreateView and every palette listener replace its
     * background drawable so the chosen colors can be previewed.
     */
    private FrameLayout profileBackgroundLayout;
    /**
     * First color of the selection, held as a "#rrggbb" string. asyncExec sends it as color1, and
     * after a successful save it is stored through MyApp.setUserColor1.
     */
    private String selectedColor1;
    /**
     * Second gradient color in the same form, or null when the selection is a single solid color.
     * When it is null, no color2 part is built and null is what gets stored in MyApp.
     */
    private String selectedColor2;

    // ボタン(1色,2色)
    private Button oneColorButton;
    /**
     * The two mode toggles. Their background drawables are kept in bgShapeOneColor and
     * bgShapeGradationColor, so those drawables can be recolored later.
     */
    private Button gradationColorButton;
    // グレーフィルタ
    private ImageView grey_filter;
    // ボタン(カラーパレット)
    private Button button_1_1;
    /**
     * The palette buttons form five rows of four. For button_r_c the color index is (r-1)*4+(c-1);
     * for example, button_3_2 gives (3-1)*4+(2-1) = 9, which is the index it reads in both modes.
     */
    private Button button_1_2;
    private Button button_1_3;
    private Button button_1_4;
    private Button button_2_1;
    private Button button_2_2;
    private Button button_2_3;
    private Button button_2_4;
    private Button button_3_1;
    private Button button_3_2;
    private Button button_3_3;
    private Button button_3_4;
    private Button button_4_1;
    private Button button_4_2;
    private Button button_4_3;
    private Button button_4_4;
    private Button button_5_1;
    private Button button_5_2;
    private Button button_5_3;
    private Button button_5_4;

    // 背景
    private GradientDrawable bgShapeOneColor;
    /**
     * These are the toggle buttons' own background drawables, so setColor and setStroke on them
     * recolor the buttons directly. The casts in onCreateView require both layout backgrounds to
     * be shape drawables.
     */
    private GradientDrawable bgShapeGradationColor;

    public Uri getSelectImageUri() {
        return selectImageUri;
    }

    public void setSelectImageUri(Uri selectImageUri) {
        this.selectImageUri = selectImageUri;
    }

    public String getSelectedColor1() {
        return selectedColor1;
    }

    public void setSelectedColor1(String selectedColor1) {
        this.selectedColor1 = selectedColor1;
    }

    public String getSelectedColor2() {
        return selectedColor2;
    }

    public void setSelectedColor2(String selectedColor2) {
        this.selectedColor2 = selectedColor2;
    }

    /**
     * Takes no arguments. All state comes from MyApp and from the views once onCreateView runs.
     */
    public static ProfileImageEditFragment createInstance() {
        return new ProfileImageEditFragment();
    }

    /**
     * Builds the screen and wires every listener. The order matters: the palette buttons and the
     * toggle drawables must be looked up before setOneColorButton and setButtonColorAndEvent run,
     * because those methods use the fields directly. The screen always starts in solid mode,
     * whichever kind of color is stored.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.profile_image_edit_layout, container, false);

        // ツールバーのタイトルをセットする。
        Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setTitle("");

        // 2色で作成されたグラデーションカラーをツールバーに設定する。
        ((NavigationActivity)getActivity()).setToolbarUserColor();

        // オプションメニューの表示・非表示
        // (AccountSettingのプロフィール画像編集画面はオプションメニューを非表示にする。)
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        // 背景
        profileBackgroundLayout = rootView.findViewById(R.id.profile_background);

        // シェアードPrefからユーザーカラーを取得する。
        String user_color1 = MyApp.getUserColor1();
        // Both values are read once here. Only three cases are handled: if both are non-empty, a
        // gradient is shown; if only the first is set, a solid color is shown; anything else,
        // including only the second being set, falls back to the default gradient pair.
        String user_color2 = MyApp.getUserColor2();

        // 2色のカラーがある場合。
        if (user_color1 != null && !user_color1.equalsIgnoreCase("") && user_color2 != null && !user_color2.equalsIgnoreCase("")) {

            // グラデーションカラーを背景に設定する。
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.parseColor(user_color1), Color.parseColor(user_color2)});
            // RIGHT_LEFT puts user_color1 at the right edge and user_color2 at the left.
            // Color.parseColor throws for a string it cannot parse, so the stored values must be
            // in a form such as "#rrggbb".
            profileBackgroundLayout.setBackground(gradientDrawable); // ここで選択した色を背景にセット

            // 選択されたグラデーションカラーをフィールドに保存する。
            setSelectedColor1(user_color1);
            // Seeding the fields means that a save with no palette tap resends the stored pair
            // unchanged.
            setSelectedColor2(user_color2);

            // 1色で作成された色がある場合。
        } else if (user_color1 != null && !user_color1.equalsIgnoreCase("") && (user_color2 == null || user_color2.equalsIgnoreCase(""))) {
            // In the solid case the background is a plain color, and selectedColor2 is cleared so
            // that asyncExec sends only color1.
            profileBackgroundLayout.setBackgroundColor(Color.parseColor(user_color1));
            setSelectedColor1(user_color1);
            setSelectedColor2(null);

        } else {
            // シェアードPrefからカラーが取得できない場合、デフォルトのグラデーションカラーを背景に設定する。
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.parseColor("#19e5dc"), Color.parseColor("#2d81dd")});
            profileBackgroundLayout.setBackground(gradientDrawable); // ここで選択した色を背景にセット

            // 選択されたグラデーションカラーをフィールドに保存する。
            setSelectedColor1("#19e5dc");
            // The default pair is also written to the fields, so saving without choosing a color
            // stores these two values in MyApp.
            setSelectedColor2("#2d81dd");
        }

        // プロフィール画像
        imageButton = rootView.findViewById(R.id.user_icon);
        // 設定されているアイコンに設定する。
        if (MyApp.getUserImgName() != null) {
            // The server image is fetched only when MyApp holds an image name; otherwise the
            // bundled placeholder is shown. The request URL carries the API key and the user id as
            // query parameters.
            String key = MyApp.getKey();
            int user_id = MyApp.getUserId();
            // Disk and memory caching are both off because the URL is the same for every upload.
            // Each visit therefore downloads the image again instead of showing an older cached
            // copy.
            GlideApp.with(getContext()).load("https://app.example/api/accountSettings/data" + "?key=" + key + "&id=" + String.valueOf(user_id)).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).circleCrop().into(imageButton);
        } else {
            GlideApp.with(getContext()).load(R.drawable.noimage).circleCrop().into(imageButton);
        }

        // Each tap starts a new pick-and-crop chain. Nothing is recorded until the crop succeeds.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ギャラリーを起動する
                startGallery();
            }
        });

        // グレーフィルタ
        grey_filter = rootView.findViewById(R.id.grey_filter);

        // 名字名前
        TextView userName = rootView.findViewById(R.id.user_name);
        userName.setText(MyApp.getStaffName());

        // 一色ボタンと２色ボタンの初期設定
        oneColorButton = rootView.findViewById(R.id.one_color_button);
        gradationColorButton = rootView.findViewById(R.id.gradation_button);
        bgShapeOneColor = (GradientDrawable) oneColorButton.getBackground();
        bgShapeGradationColor = (GradientDrawable) gradationColorButton.getBackground();
        // 選択カラーを取得する。
        String selectedColor = MyApp.getColor();
        // Both toggles get the same outline color: the theme color from MyApp.getColor(), or the
        // fallback value when that is null or empty. The stroke width 2 is in pixels.
        if (selectedColor != null && !selectedColor.equalsIgnoreCase("")) {
            bgShapeOneColor.setStroke(2, Color.parseColor(selectedColor));
            bgShapeGradationColor.setStroke(2, Color.parseColor(selectedColor));
        } else {
            bgShapeOneColor.setStroke(2, Color.parseColor("#2d81dd"));
            bgShapeGradationColor.setStroke(2, Color.parseColor("#2d81dd"));
        }

        // カラーパレットのボタン
        button_1_1 = rootView.findViewById(R.id.buttonRed);
        button_1_2 = rootView.findViewById(R.id.buttonOrange);
        button_1_3 = rootView.findViewById(R.id.buttonPaleOrange);
        button_1_4 = rootView.findViewById(R.id.buttonYellow);
        button_2_1 = rootView.findViewById(R.id.buttonLightGreen);
        button_2_2 = rootView.findViewById(R.id.buttonPaleGreen);
        button_2_3 = rootView.findViewById(R.id.buttonGreen);
        button_2_4 = rootView.findViewById(R.id.buttonMintGreen);
        button_3_1 = rootView.findViewById(R.id.buttonTurquoiseBlue);
        button_3_2 = rootView.findViewById(R.id.buttonLightBlue);
        button_3_3 = rootView.findViewById(R.id.buttonBlue);
        button_3_4 = rootView.findViewById(R.id.buttonNavy);
        button_4_1 = rootView.findViewById(R.id.buttonPurple);
        button_4_2 = rootView.findViewById(R.id.buttonLightPurple);
        button_4_3 = rootView.findViewById(R.id.buttonPink);
        button_4_4 = rootView.findViewById(R.id.buttonVividPink);
        button_5_1 = rootView.findViewById(R.id.buttonLightPink);
        button_5_2 = rootView.findViewById(R.id.buttonVermilion);
        button_5_3 = rootView.findViewById(R.id.buttonBlack);
        button_5_4 = rootView.findViewById(R.id.buttonBrown);

        // 初期ボタン設定
        // 1色ボタンの配色を変える
        setOneColorButton();
        // イベントの付加
        setButtonColorAndEvent();

        // Switching mode restyles the toggles and replaces the background and click listener of
        // all twenty palette buttons. It does not change selectedColor1/selectedColor2 or the
        // large background, so the previous choice stays in effect until a palette button is
        // tapped.
        oneColorButton.setOnClickListener(v -> {
            // 1色ボタンの配色を変える
            setOneColorButton();
            // イベントの付加
            setButtonColorAndEvent();
        });

        // Gradient mode rebuilds the palette from the nested gradient arrays. As in solid mode,
        // the current selection is left as it is.
        gradationColorButton.setOnClickListener(v -> {
            // グラデーションボタンの配色を変える。
            setGradationButton();
            // イベントの付加
            setButtonGradationColorAndEvent();
        });

        // 保存ボタン
        // フレームレイアウト
        frameLayoutLoading = rootView.findViewById(R.id.frameLayoutLoading);
        // Hidden at start. The save listener shows it and the callbacks in asyncExec hide it.
        frameLayoutLoading.setVisibility(View.GONE);
        // プログレスバー
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // asyncExec runs on the main thread, but it only builds the request and enqueues it, so
        // the network work does not block the UI.
        Button saveButton = rootView.findViewById(R.id.buttonSave);
        // 保存ボタン押した時のイベント
        saveButton.setOnClickListener(v -> {
            // フレームレイアウトの表示
            // The overlay is shown before the request starts and covers the screen while the call
            // is in flight.
            frameLayoutLoading.setVisibility(View.VISIBLE);

            // プログレスバーの表示
            progressBar.setVisibility(View.VISIBLE);

            // 非同期にして保存ボタン処理を行う。
            asyncExec();
        });

        // 戻る操作を許可する。
        ((NavigationActivity) getActivity()).setBackAllow();

        return rootView;
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT, and the result comes back to onActivityResult
     * with REQUEST_CODE. resolveActivity returns null when no installed app can handle the intent;
     * in that case the generic save-error dialog is shown and nothing is started.
     */
    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            // The error dialog gets no message in this case.
            SaveErrorDialog.getInstance(ProfileImageEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT, null).show(Objects.requireNonNull(getFragmentManager()), TAG);
        }
    }

    /**
     * Handles two stages of the same chain. A successful gallery pick is forwarded to the cropper.
     * A crop result either updates the icon or, on the cropper's error code, shows the error
     * dialog; a cancelled crop changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // On RESULT_OK the intent's data holds the URI of the chosen content.
            Uri resultUri = data.getData();
            doTrimming(resultUri);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // トリミング結果を受け取る
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            // The crop result object is read before the result code is checked. On RESULT_OK, its
            // URI points to the cropped output, not to the original pick.
            if (resultCode == Activity.RESULT_OK) {
                Uri trimmingUri = result.getUri();
                fromTrimmingIntent(trimmingUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The cropper's error result reuses the same save-error dialog, again with no
                // message.
                SaveErrorDialog.getInstance(ProfileImageEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT, null).show(Objects.requireNonNull(getFragmentManager()), TAG);
            }
        }
    }

    /**
     * Turns the cropped image into the icon preview. If getBitmap throws, both the stored URI and
     * the icon stay unchanged. Any exception is only logged and no dialog is shown.
     */
    private void fromTrimmingIntent(Uri uri) {
        try {
            // Uriの画像をBitmapとして取得し、CircleTransform()を使って
            // 円形にクロップしてから、カラーフィルタをかけてボタンに設定する。
            Context context = NavigationActivity.getContextOfApplication();
            // Reads the full image through the application context's content resolver. This call
            // throws for a URI it cannot read, before anything is stored.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            // The URI is recorded only after a successful read, so asyncExec never uploads a URI
            // whose bitmap could not be read here.
            setSelectImageUri(uri);
            Bitmap roundImageBitmap = new CircleTransform().transform(bitmap);

            // カラーを少し変えるレイヤー表示
            BitmapDrawable colorFilterDrawable = new BitmapDrawable(context.getResources(), roundImageBitmap);
            // Alpha 100 out of 255 gives a translucent grey. SRC_ATOP paints it only over pixels
            // the image already has, so the area outside the circle stays transparent.
            colorFilterDrawable.setColorFilter(Color.argb(100, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
            // 設定済みのアイコンを削除する。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setImageIcon exists only from API 23. Clearing the foreground image lets the new
                // background drawable show.
                imageButton.setImageIcon(null);
            }

            // The preview becomes the button's background, not its image, which is why the
            // foreground is cleared first.
            imageButton.setBackground(colorFilterDrawable);

            // Frees the bitmap read from the URI. The preview drawable was built from
            // roundImageBitmap.
            bitmap.recycle();
            // Hidden only after a successful crop; this fragment never makes it visible again.
            grey_filter.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLog.e(TAG + ".fromTrimmingIntent():Exception=" + e.getMessage());
        }
    }

    /**
     * Opens the cropper with guidelines on and a fixed 1:1 aspect ratio, so the output is square
     * before the circular transform. Passing this fragment routes the result to onActivityResult
     * under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void doTrimming(Uri uri) {
        Context context = NavigationActivity.getContextOfApplication();
        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(context, this);
    }

    /**
     * 一色のボタンの配色を変える。
     */
    private void setOneColorButton() {
        /* 1色ボタンの配色変える */
        // 選択されたカラーを使って背景をセット
        // ボタンの選択色はここで処理。
        // 背景色の選択色は、各ボタンのイベントリスナに処理。
        String selectedColor = MyApp.getColor();
        // In solid mode the solid toggle is filled with the theme color, and the gradient toggle
        // shows that color as its text. When MyApp has no theme color, the fallback value is used
        // for both.
        if (selectedColor != null && !selectedColor.equalsIgnoreCase("")) {
            bgShapeOneColor.setColor(Color.parseColor(selectedColor));
            gradationColorButton.setTextColor(Color.parseColor(selectedColor));

        } else {
            bgShapeOneColor.setColor(Color.parseColor("#2d81dd"));
            gradationColorButton.setTextColor(Color.parseColor("#2d81dd"));
        }

        // The remaining halves of the two toggles are set to white. requireNonNull makes a
        // detached fragment fail here instead of passing a null context on.
        oneColorButton.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorWhite));
        bgShapeGradationColor.setColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
    }

    /**
     * グラデーションカラーボタンの配色を変える
     */
    private void setGradationButton() {
        /* 2色ボタンの配色変える */
        // 選択されたカラーを使って背景をセット
        // ボタンの選択色はここで処理。
        // 背景色の選択色は、各ボタンのイベントリスナに処理。
        String selectedColor = MyApp.getColor();
        // Mirrors setOneColorButton. Here the gradient toggle takes the theme fill and the solid
        // toggle shows the theme color as text, while the lines below turn the solid fill and the
        // gradient text white.
        if (selectedColor != null && !selectedColor.equalsIgnoreCase("")) {
            oneColorButton.setTextColor(Color.parseColor(selectedColor));
            bgShapeGradationColor.setColor(Color.parseColor(selectedColor));
        } else {
            oneColorButton.setTextColor(Color.parseColor("#2d81dd"));
            bgShapeGradationColor.setColor(Color.parseColor("#2d81dd"));
        }
        bgShapeOneColor.setColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorWhite));
        gradationColorButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

    }

    /**
     * １色のボタンの配色をつける。
     * 色をタップするとその色の背景色をセットする。
     */
    private void setButtonColorAndEvent() {
        // Sets up the solid-mode palette. R.array.user_color_one_colors must hold at least twenty
        // colors, because index i paints one swatch and becomes the selection when that swatch is
        // tapped. Each call creates new drawables and replaces every palette listener set earlier,
        // including the gradient ones.
        final int[] colors = getResources().getIntArray(R.array.user_color_one_colors);
        // A gradient whose two stops are the same color renders as a flat fill. This lets solid
        // swatches use the same drawable type and orientation as the gradient ones.
        final GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[0], colors[0]});
        final GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[1], colors[1]});
        final GradientDrawable gradientDrawable3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[2], colors[2]});
        final GradientDrawable gradientDrawable4 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[3], colors[3]});
        final GradientDrawable gradientDrawable5 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[4], colors[4]});
        final GradientDrawable gradientDrawable6 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[5], colors[5]});
        final GradientDrawable gradientDrawable7 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[6], colors[6]});
        final GradientDrawable gradientDrawable8 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[7], colors[7]});
        final GradientDrawable gradientDrawable9 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[8], colors[8]});
        final GradientDrawable gradientDrawable10 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[9], colors[9]});
        final GradientDrawable gradientDrawable11 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[10], colors[10]});
        final GradientDrawable gradientDrawable12 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[11], colors[11]});
        final GradientDrawable gradientDrawable13 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[12], colors[12]});
        final GradientDrawable gradientDrawable14 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[13], colors[13]});
        final GradientDrawable gradientDrawable15 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[14], colors[14]});
        final GradientDrawable gradientDrawable16 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[15], colors[15]});
        final GradientDrawable gradientDrawable17 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[16], colors[16]});
        final GradientDrawable gradientDrawable18 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[17], colors[17]});
        final GradientDrawable gradientDrawable19 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[18], colors[18]});
        final GradientDrawable gradientDrawable20 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[19], colors[19]});

        // Gives each swatch a 90-pixel corner radius. Only these button drawables are rounded, not
        // the target drawables built below.
        gradientDrawable1.setCornerRadius(90);
        gradientDrawable2.setCornerRadius(90);
        gradientDrawable3.setCornerRadius(90);
        gradientDrawable4.setCornerRadius(90);
        gradientDrawable5.setCornerRadius(90);
        gradientDrawable6.setCornerRadius(90);
        gradientDrawable7.setCornerRadius(90);
        gradientDrawable8.setCornerRadius(90);
        gradientDrawable9.setCornerRadius(90);
        gradientDrawable10.setCornerRadius(90);
        gradientDrawable11.setCornerRadius(90);
        gradientDrawable12.setCornerRadius(90);
        gradientDrawable13.setCornerRadius(90);
        gradientDrawable14.setCornerRadius(90);
        gradientDrawable15.setCornerRadius(90);
        gradientDrawable16.setCornerRadius(90);
        gradientDrawable17.setCornerRadius(90);
        gradientDrawable18.setCornerRadius(90);
        gradientDrawable19.setCornerRadius(90);
        gradientDrawable20.setCornerRadius(90);

        // ボタンの配色
        button_1_1.setBackground(gradientDrawable1);
        button_1_2.setBackground(gradientDrawable2);
        button_1_3.setBackground(gradientDrawable3);
        button_1_4.setBackground(gradientDrawable4);
        button_2_1.setBackground(gradientDrawable5);
        button_2_2.setBackground(gradientDrawable6);
        button_2_3.setBackground(gradientDrawable7);
        button_2_4.setBackground(gradientDrawable8);
        button_3_1.setBackground(gradientDrawable9);
        button_3_2.setBackground(gradientDrawable10);
        button_3_3.setBackground(gradientDrawable11);
        button_3_4.setBackground(gradientDrawable12);
        button_4_1.setBackground(gradientDrawable13);
        button_4_2.setBackground(gradientDrawable14);
        button_4_3.setBackground(gradientDrawable15);
        button_4_4.setBackground(gradientDrawable16);
        button_5_1.setBackground(gradientDrawable17);
        button_5_2.setBackground(gradientDrawable18);
        button_5_3.setBackground(gradientDrawable19);
        button_5_4.setBackground(gradientDrawable20);

        // ターゲットグラデーション定数(1色の場合は両方とも同じカラー)
        final GradientDrawable gradientDrawableTarget1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[0], colors[0]});
        // A second, separate drawable per color is used for the big background and the toolbar.
        // This keeps the swatch drawables, which the small buttons size and draw, from being
        // shared with a larger view.
        final GradientDrawable gradientDrawableTarget2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[1], colors[1]});
        final GradientDrawable gradientDrawableTarget3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[2], colors[2]});
        final GradientDrawable gradientDrawableTarget4 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[3], colors[3]});
        final GradientDrawable gradientDrawableTarget5 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[4], colors[4]});
        final GradientDrawable gradientDrawableTarget6 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[5], colors[5]});
        final GradientDrawable gradientDrawableTarget7 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[6], colors[6]});
        final GradientDrawable gradientDrawableTarget8 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[7], colors[7]});
        final GradientDrawable gradientDrawableTarget9 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[8], colors[8]});
        final GradientDrawable gradientDrawableTarget10 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[9], colors[9]});
        final GradientDrawable gradientDrawableTarget11 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[10], colors[10]});
        final GradientDrawable gradientDrawableTarget12 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[11], colors[11]});
        final GradientDrawable gradientDrawableTarget13 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[12], colors[12]});
        final GradientDrawable gradientDrawableTarget14 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[13], colors[13]});
        final GradientDrawable gradientDrawableTarget15 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[14], colors[14]});
        final GradientDrawable gradientDrawableTarget16 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[15], colors[15]});
        final GradientDrawable gradientDrawableTarget17 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[16], colors[16]});
        final GradientDrawable gradientDrawableTarget18 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[17], colors[17]});
        final GradientDrawable gradientDrawableTarget19 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[18], colors[18]});
        final GradientDrawable gradientDrawableTarget20 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{colors[19], colors[19]});

        /**
         * RGBパレット1_1~1_4
         */
         //  RGBパレット1_1(赤)
        button_1_1.setOnClickListener(v -> {
            // Converts the color int to the "#rrggbb" form used for the stored colors. For
            // 0xFF1E90AA, toHexString gives "ff1e90aa", substring(2) drops the two alpha digits to
            // leave "1e90aa", and the result is "#1e90aa". Clearing color 2 marks the selection as
            // solid.
            setSelectedColor1("#" + Integer.toHexString(colors[0]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget1);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget1); // ここで選択した色をツールバーに設定
        });
        // RGBパレット1_2(橙)
        button_1_2.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[1]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget2);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget2); // ここで選択した色をツールバーに設定

        });
        // RGBパレット1_3(薄橙)
        button_1_3.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[2]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget3);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget3); // ここで選択した色をツールバーに設定
        });
        // RGBパレット1_4(黄)
        button_1_4.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[3]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget4);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget4); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット2_1~2_4
         */
        // RGBパレット2_1(黄緑)
        button_2_1.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[4]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget5);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget5); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_2(薄緑)
        button_2_2.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[5]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget6);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget6); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_3(緑)
        button_2_3.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[6]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget7);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget7); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_4(ミント)
        button_2_4.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[7]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget8);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget8); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット3_1~3_4
         */
        // RGBパレット3_1(ターコイズ)
        button_3_1.setOnClickListener(v -> {
            // Row 3 starts at index 8, because (3-1)*4 = 8.
            setSelectedColor1("#" + Integer.toHexString(colors[8]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget9);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget9); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_2(水)
        button_3_2.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[9]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget10);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget10); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_3(青)
        button_3_3.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[10]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget11);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget11); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_4(ネイビー)
        button_3_4.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[11]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget12);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget12); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット4_1~4_4
         */
        // RGBパレット4_1(紫)
        button_4_1.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[12]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget13);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget13); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_2(薄紫)
        button_4_2.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[13]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget14);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget14); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_3(ピンク)
        button_4_3.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[14]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget15);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget15); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_4(ビビットピンク)
        button_4_4.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[15]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget16);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget16); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット5_1~5_4
         */
        // RGBパレット5_1(薄ピンク)
        button_5_1.setOnClickListener(v -> {
            // The fifth row uses indices 16 to 19, the highest entries the color array must
            // provide.
            setSelectedColor1("#" + Integer.toHexString(colors[16]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget17);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget17); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_2(朱赤)
        button_5_2.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[17]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget18);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget18); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_3(黒)
        button_5_3.setOnClickListener(v -> {
            setSelectedColor1("#" + Integer.toHexString(colors[18]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget19);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget19); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_4(茶色)
        button_5_4.setOnClickListener(v -> {
            // The last solid swatch reads index 19. It follows the same steps as every other
            // listener in this method.
            setSelectedColor1("#" + Integer.toHexString(colors[19]).substring(2));
            setSelectedColor2(null);
            profileBackgroundLayout.setBackground(gradientDrawableTarget20);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget20); // ここで選択した色をツールバーに設定
        });
    }

    /**
     * グラデーション2色のボタンの配色をつける。
     * 色をタップするとその色の背景色をセットする。
     */
    private void setButtonGradationColorAndEvent() {

        // カラーパレット配列を取得
        TypedArray typedArray = getResources().obtainTypedArray(R.array.user_color_gradation_colors);

        // R.array.user_color_gradation_colors is a typed array of twenty resource IDs, each naming
        // an integer array of gradient stops. getResourceId returns the fallback 0 for a missing
        // entry, and getIntArray(0) then throws Resources.NotFoundException, so all twenty entries
        // must exist.
        int resId1 = typedArray.getResourceId(0, 0);
        int resId2 = typedArray.getResourceId(1, 0);
        int resId3 = typedArray.getResourceId(2, 0);
        int resId4 = typedArray.getResourceId(3, 0);
        int resId5 = typedArray.getResourceId(4, 0);
        int resId6 = typedArray.getResourceId(5, 0);
        int resId7 = typedArray.getResourceId(6, 0);
        int resId8 = typedArray.getResourceId(7, 0);
        int resId9 = typedArray.getResourceId(8, 0);
        int resId10 = typedArray.getResourceId(9, 0);
        int resId11 = typedArray.getResourceId(10, 0);
        int resId12 = typedArray.getResourceId(11, 0);
        int resId13 = typedArray.getResourceId(12, 0);
        int resId14 = typedArray.getResourceId(13, 0);
        int resId15 = typedArray.getResourceId(14, 0);
        int resId16 = typedArray.getResourceId(15, 0);
        int resId17 = typedArray.getResourceId(16, 0);
        int resId18 = typedArray.getResourceId(17, 0);
        int resId19 = typedArray.getResourceId(18, 0);
        int resId20 = typedArray.getResourceId(19, 0);

        // グラデーション配色のARGBを取得
        int[] gradationColors1 = getResources().getIntArray(resId1);
        // Each nested array needs at least two entries. Index 0 and index 1 become the two stored
        // colors, while the drawables below use every entry in the array.
        int[] gradationColors2 = getResources().getIntArray(resId2);
        int[] gradationColors3 = getResources().getIntArray(resId3);
        int[] gradationColors4 = getResources().getIntArray(resId4);
        int[] gradationColors5 = getResources().getIntArray(resId5);
        int[] gradationColors6 = getResources().getIntArray(resId6);
        int[] gradationColors7 = getResources().getIntArray(resId7);
        int[] gradationColors8 = getResources().getIntArray(resId8);
        int[] gradationColors9 = getResources().getIntArray(resId9);
        int[] gradationColors10 = getResources().getIntArray(resId10);
        int[] gradationColors11 = getResources().getIntArray(resId11);
        int[] gradationColors12 = getResources().getIntArray(resId12);
        int[] gradationColors13 = getResources().getIntArray(resId13);
        int[] gradationColors14 = getResources().getIntArray(resId14);
        int[] gradationColors15 = getResources().getIntArray(resId15);
        int[] gradationColors16 = getResources().getIntArray(resId16);
        int[] gradationColors17 = getResources().getIntArray(resId17);
        int[] gradationColors18 = getResources().getIntArray(resId18);
        int[] gradationColors19 = getResources().getIntArray(resId19);
        int[] gradationColors20 = getResources().getIntArray(resId20);

        // グラデーションGradientDrawableを宣言
        final GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors1);
        // These swatches show the full gradient of each nested array, with the first stop at the
        // right edge.
        final GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors2);
        final GradientDrawable gradientDrawable3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors3);
        final GradientDrawable gradientDrawable4 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors4);
        final GradientDrawable gradientDrawable5 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors5);
        final GradientDrawable gradientDrawable6 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors6);
        final GradientDrawable gradientDrawable7 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors7);
        final GradientDrawable gradientDrawable8 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors8);
        final GradientDrawable gradientDrawable9 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors9);
        final GradientDrawable gradientDrawable10 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors10);
        final GradientDrawable gradientDrawable11 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors11);
        final GradientDrawable gradientDrawable12 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors12);
        final GradientDrawable gradientDrawable13 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors13);
        final GradientDrawable gradientDrawable14 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors14);
        final GradientDrawable gradientDrawable15 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors15);
        final GradientDrawable gradientDrawable16 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors16);
        final GradientDrawable gradientDrawable17 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors17);
        final GradientDrawable gradientDrawable18 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors18);
        final GradientDrawable gradientDrawable19 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors19);
        final GradientDrawable gradientDrawable20 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors20);

        // 角丸
        gradientDrawable1.setCornerRadius(90);
        // Uses the same 90-pixel rounding as solid mode. The target drawables built further down
        // stay unrounded.
        gradientDrawable2.setCornerRadius(90);
        gradientDrawable3.setCornerRadius(90);
        gradientDrawable4.setCornerRadius(90);
        gradientDrawable5.setCornerRadius(90);
        gradientDrawable6.setCornerRadius(90);
        gradientDrawable7.setCornerRadius(90);
        gradientDrawable8.setCornerRadius(90);
        gradientDrawable9.setCornerRadius(90);
        gradientDrawable10.setCornerRadius(90);
        gradientDrawable11.setCornerRadius(90);
        gradientDrawable12.setCornerRadius(90);
        gradientDrawable13.setCornerRadius(90);
        gradientDrawable14.setCornerRadius(90);
        gradientDrawable15.setCornerRadius(90);
        gradientDrawable16.setCornerRadius(90);
        gradientDrawable17.setCornerRadius(90);
        gradientDrawable18.setCornerRadius(90);
        gradientDrawable19.setCornerRadius(90);
        gradientDrawable20.setCornerRadius(90);

        // ボタンの配色
        button_1_1.setBackground(gradientDrawable1);
        button_1_2.setBackground(gradientDrawable2);
        button_1_3.setBackground(gradientDrawable3);
        button_1_4.setBackground(gradientDrawable4);
        button_2_1.setBackground(gradientDrawable5);
        button_2_2.setBackground(gradientDrawable6);
        button_2_3.setBackground(gradientDrawable7);
        button_2_4.setBackground(gradientDrawable8);
        button_3_1.setBackground(gradientDrawable9);
        button_3_2.setBackground(gradientDrawable10);
        button_3_3.setBackground(gradientDrawable11);
        button_3_4.setBackground(gradientDrawable12);
        button_4_1.setBackground(gradientDrawable13);
        button_4_2.setBackground(gradientDrawable14);
        button_4_3.setBackground(gradientDrawable15);
        button_4_4.setBackground(gradientDrawable16);
        button_5_1.setBackground(gradientDrawable17);
        button_5_2.setBackground(gradientDrawable18);
        button_5_3.setBackground(gradientDrawable19);
        button_5_4.setBackground(gradientDrawable20);

        // ターゲットグラデーション定数
        final GradientDrawable gradientDrawableTarget1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors1);
        // These are separate instances for the background and the toolbar, built from the same
        // arrays as the swatches.
        final GradientDrawable gradientDrawableTarget2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors2);
        final GradientDrawable gradientDrawableTarget3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors3);
        final GradientDrawable gradientDrawableTarget4 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors4);
        final GradientDrawable gradientDrawableTarget5 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors5);
        final GradientDrawable gradientDrawableTarget6 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors6);
        final GradientDrawable gradientDrawableTarget7 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors7);
        final GradientDrawable gradientDrawableTarget8 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors8);
        final GradientDrawable gradientDrawableTarget9 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors9);
        final GradientDrawable gradientDrawableTarget10 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors10);
        final GradientDrawable gradientDrawableTarget11 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors11);
        final GradientDrawable gradientDrawableTarget12 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors12);
        final GradientDrawable gradientDrawableTarget13 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors13);
        final GradientDrawable gradientDrawableTarget14 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors14);
        final GradientDrawable gradientDrawableTarget15 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors15);
        final GradientDrawable gradientDrawableTarget16 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors16);
        final GradientDrawable gradientDrawableTarget17 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors17);
        final GradientDrawable gradientDrawableTarget18 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors18);
        final GradientDrawable gradientDrawableTarget19 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors19);
        final GradientDrawable gradientDrawableTarget20 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradationColors20);

        /**
         * RGBパレット1_1~1_4
         */
        // RGBパレット1_1(赤)
        button_1_1.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors1[0]).substring(2));
            // Only the first two stops are stored. For stops 0xFF112233 and 0xFF445566, the
            // selection becomes "#112233" and "#445566", using the same alpha-dropping substring
            // as in solid mode. The background preview, however, uses every entry of
            // gradationColors1.
            setSelectedColor2("#" + Integer.toHexString(gradationColors1[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget1);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget1); // ここで選択した色をツールバーに設定
        });
        // RGBパレット1_2(橙)
        button_1_2.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors2[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors2[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget2);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget2); // ここで選択した色をツールバーに設定
        });
        // RGBパレット1_3(薄橙)
        button_1_3.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors3[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors3[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget3);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget3); // ここで選択した色をツールバーに設定
        });
        // RGBパレット1_4(黄)
        button_1_4.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors4[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors4[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget4);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget4); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット2_1~2_4
         */
        // RGBパレット2_1(黄緑)
        button_2_1.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors5[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors5[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget5);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget5); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_2(薄緑)
        button_2_2.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors6[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors6[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget6);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget6); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_3(緑)
        button_2_3.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors7[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors7[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget7);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget7); // ここで選択した色をツールバーに設定
        });
        // RGBパレット2_4(ミント)
        button_2_4.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors8[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors8[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget8);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget8); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット3_1~3_4
         */
        // RGBパレット3_1(ターコイズ)
        button_3_1.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors9[0]).substring(2));
            // Row 3 again starts at entry 8 of the typed array, matching the solid palette's index
            // for the same button.
            setSelectedColor2("#" + Integer.toHexString(gradationColors9[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget9);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget9); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_2(水)
        button_3_2.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors10[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors10[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget10);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget10); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_3(青)
        button_3_3.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors11[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors11[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget11);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget11); // ここで選択した色をツールバーに設定
        });
        // RGBパレット3_4(ネイビー)
        button_3_4.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors12[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors12[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget12);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget12); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット4_1~4_4
         */
        // RGBパレット4_1(紫)
        button_4_1.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors13[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors13[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget13);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget13); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_2(薄紫)
        button_4_2.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors14[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors14[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget14);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget14); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_3(ピンク)
        button_4_3.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors15[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors15[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget15);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget15); // ここで選択した色をツールバーに設定
        });
        // RGBパレット4_4(ビビットピンク)
        button_4_4.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors16[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors16[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget16);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget16); // ここで選択した色をツールバーに設定
        });

        /**
         * RGBパレット5_1~5_4
         */
        // RGBパレット5_1(薄ピンク)
        button_5_1.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors17[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors17[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget17);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget17); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_2(朱赤)
        button_5_2.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors18[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors18[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget18);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget18); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_3(黒)
        button_5_3.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors19[0]).substring(2));
            setSelectedColor2("#" + Integer.toHexString(gradationColors19[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget19);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget19); // ここで選択した色をツールバーに設定
        });
        // RGBパレット5_4(茶色)
        button_5_4.setOnClickListener(v -> {
            // 2色
            setSelectedColor1("#" + Integer.toHexString(gradationColors20[0]).substring(2));
            // The last slot reads the twentieth entry of the typed array. Its first two stops
            // become the selection.
            setSelectedColor2("#" + Integer.toHexString(gradationColors20[1]).substring(2));
            profileBackgroundLayout.setBackground(gradientDrawableTarget20);
            ((NavigationActivity) Objects.requireNonNull(getActivity())).setToolbarSelectedColor(gradientDrawableTarget20); // ここで選択した色をツールバーに設定
        });

    }

    /**
     * 【アカウント設定内のプロフィール画像編集の保存ボタンの非同期保存処理】<br>
     * <p>
     * プロフィール画像の編集を保存する。
     * </p>
     */
    public void asyncExec() {
        // Sends key, user id, the optional image, both colors and fixed os and app_version
        // values as one multipart request. The result is applied asynchronously.
        AccountSettingApiIF accountSettingApiIF = AppApi.getRetrofit(getBaseUrl(), getConverterFactory()).create(AccountSettingApiIF.class);
        // apiキーとユーザーIDを送って問い合わせ
        RequestBody key = RequestBody.create(MediaType.parse("multipart/form-data"), MyApp.getKey());
        // Every text part, including the key above and the user id here, is sent as a plain string
        // body typed multipart/form-data.
        RequestBody id = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(MyApp.getUserId()));

        // The image part stays null when no crop has succeeded. The null part, and any null color,
        // is passed to index as it is.
        MultipartBody.Part body = null;
        if (getSelectImageUri() != null) {
            // The File is built from the URI's path component, so the URI must name a local file
            // path for the cropped image to be read. The part is named img and carries the file's
            // own name.
            File file = new File(getSelectImageUri().getPath()); // file は、イメージファイルの URI
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            body = MultipartBody.Part.createFormData("img", file.getName(), requestFile);
        }

        // 背景カラー1、2
        RequestBody color1 = null;
        // Color 1 is built only if selectedColor1 is set. It is set on every path through
        // onCreateView, as well as by every palette tap.
        if (getSelectedColor1() != null) {
            color1 = RequestBody.create(MediaType.parse("multipart/form-data"), getSelectedColor1());

        }
        RequestBody color2 = null;
        // For a solid selection selectedColor2 is null, so only color1 is built.
        if (getSelectedColor2() != null) {
            color2 = RequestBody.create(MediaType.parse("multipart/form-data"), getSelectedColor2());

        }

        // os
        RequestBody os = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(2));

        // app version
        RequestBody appVersion = RequestBody.create(MediaType.parse("multipart/form-data"), "1.0.4");

        // Every part is created before the call is enqueued, so the request carries the field
        // values as they were when save was tapped.
        Call<AccountSetting> call = accountSettingApiIF.index(key, id, body, color1, color2, os, appVersion);

        // Retrofit runs these callbacks later on the main thread. Both callbacks first return when
        // the fragment is no longer added, so the views and fragment manager of a detached
        // fragment are not touched.
        call.enqueue(new Callback<AccountSetting>() {
            @Override
            public void onResponse(Call<AccountSetting> call, Response<AccountSetting> response) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }

                // A successful HTTP status still carries its own status string in the body, and
                // that string decides which dialog is shown. Only "200" and "201" count as a saved
                // result.
                if (response.isSuccessful()) {
                    // レスポンスからデータを取り出す。
                    AccountSetting accountSetting = response.body();

                    // ステータス:処理完了:成功、ステータス:失敗
                    if (!accountSetting.getStatus().equals("200") && !accountSetting.getStatus().equals("201")) {

                        // バージョンアップが必要の場合
                        if (accountSetting.getStatus().equals("426")) {
                            // Status "426" shows the update dialog with a message from the app's
                            // own resources.
                            UpdateDialog.getInstance(ProfileImageEditFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                            // メンテナンスの場合
                        } else if (accountSetting.getStatus().equals("503")) {
                            // Status "503" shows the maintenance dialog with the message sent by
                            // the server.
                            MaintenanceDialog.getInstance(ProfileImageEditFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, accountSetting.getMessage()).show(getFragmentManager(), TAG);

                        } else {
                            // 選択した画像ファイルの拡張子エラーの場合
                            String errorMessage = null;
                            // For any other failing status, the message comes from the first
                            // non-null field error, checked in this order: image extension, image
                            // size, color 1, color 2. If none is set, the dialog receives null.
                            if (accountSetting.getError().getImg_ext() != null) {
                                // Image errors get the prefix 画像: and color errors get 背景カラー:, so
                                // an extension error "X" is shown as "画像:X".
                                errorMessage = "画像:" + accountSetting.getError().getImg_ext();
                                // 画像サイズエラーの場合
                            } else if (accountSetting.getError().getImg_size() != null) {
                                errorMessage = "画像:" + accountSetting.getError().getImg_size();

                                // 背景カラー1のエラーの場合
                            } else if (accountSetting.getError().getColor1() != null) {
                                errorMessage = "背景カラー:" + accountSetting.getError().getColor1();
                                // 背景カラー2のエラーの場合
                            } else if (accountSetting.getError().getColor2() != null) {
                                errorMessage = "背景カラー:" + accountSetting.getError().getColor2();

                            }

                            SaveErrorDialog.getInstance(ProfileImageEditFragment.this, SaveErrorDialog.REQUEST_CODE_DEFAULT, errorMessage).show(getFragmentManager(), TAG);
                        }

                    } else {
                        // 保存成功の場合
                        SaveDialog.getInstance(ProfileImageEditFragment.this, SaveDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);

                        // 選択したカラーを更新する。
                        MyApp.setUserColor1(getSelectedColor1());
                        // Color 2 may be null after a solid save, which clears the stored second
                        // color. These setters read the fields at response time, not the values
                        // that were sent, so a palette tap made during the request is what ends up
                        // stored.
                        MyApp.setUserColor2(getSelectedColor2());
                        // my page and this screen load the photo only when an image name is set.
                        if (getSelectImageUri() != null) {
                            // Only the file name is stored, not the path. When no new image was
                            // chosen, the name already in MyApp is kept.
                            MyApp.setUserImgName(new File(getSelectImageUri().getPath()).getName());
                        }
                    }

                    // フレームレイアウト
                    // Hides the overlay after any success-flagged HTTP response, whatever status
                    // the body carried.
                    frameLayoutLoading.setVisibility(View.GONE);
                    // プログレスバー
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A non-2xx HTTP response is handled like onFailure.
                    frameLayoutLoading.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // This dialog gets no target fragment and no message, the same as in
                    // onFailure.
                    ErrNotifyAlertDialog.getInstance(null, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
                }
            }

            @Override
            public void onFailure(Call<AccountSetting> call, Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded()) {
                    return;
                }
                // Network errors, and errors while converting the body, arrive here and are logged
                // at debug level before the overlay is hidden.
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                // フレームレイアウト
                frameLayoutLoading.setVisibility(View.GONE);
                // プログレスバー
                progressBar.setVisibility(View.GONE);

                ErrNotifyAlertDialog.getInstance(null, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
            }
        });
    }

    /**
     * Base URL for the Retrofit instance. It ends with a slash, which Retrofit needs for a base
     * URL that has a path.
     */
    private static String getBaseUrl() {

        return "https://app.example/api/accountSettings/";

    }

    private static Converter.Factory getConverterFactory() {
        // Lenient Gson accepts JSON that strict parsing rejects, such as unquoted names or
        // single-quoted strings, when it maps the response body to AccountSetting.
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());

    }

}
