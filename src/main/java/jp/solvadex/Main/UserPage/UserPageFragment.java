/*
 * Builds the user page: a tabbed MaterialViewPager whose header shows the user's background
 * colors, icon and name, all read from MyApp. Its public methods open the profile, family, image
 * and password forms, delete a family member or log out. Each form opener replaces the activity's
 * content container and adds the change to the back stack. Deleting goes through a confirmation
 * dialog and then asyncExec, whose success path reloads the page as a fresh instance. onResume
 * makes visible the bottom navigation bar that TopicListFragment hides.
 */
package jp.solvadex.Main.UserPage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import jp.solvadex.AppLog;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.Main.UserPage.accountSetting.PasswordChangeFragment;
import jp.solvadex.Main.UserPage.accountSetting.ProfileImageEditFragment;
import jp.solvadex.Main.UserPage.profile.FamilyAddFragment;
import jp.solvadex.Main.UserPage.profile.FamilyEditFragment;
import jp.solvadex.Main.UserPage.profile.ProfileEditFragment;
import jp.solvadex.MyApp;
import jp.solvadex.NavigationActivity;
import jp.solvadex.R;
import jp.solvadex.common.GlideApp;
import jp.solvadex.common.dialog.DeleteDialog;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.model.userPage.Family;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.FamilyDeleteApiIF;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserPageFragment extends Fragment {
    /**
     * Kept when the view is recreated: onCreateView builds a new one only when none is set. The
     * adapter is built on the child fragment manager, so the tab fragments belong to this
     * fragment.
     */
    private UserPageTabPagerAdapter adapter;
    public static final String TAG = "UserPageFragment";
    View rootView;

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public UserPageTabPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UserPageTabPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public static UserPageFragment createInstance() {
        return new UserPageFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ユーザページのView生成
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // rootView must be set here before the update methods below run, because each of them
        // looks up its view in it.
        rootView = inflater.inflate(R.layout.part_user_page_pager_layout, container, false);
        final MaterialViewPager mViewPager = rootView.findViewById(R.id.materialViewPager);
        final PagerSlidingTabStrip pagerTitleStrip = rootView.findViewById(R.id.materialviewpager_pagerTitleStrip);
        mViewPager.setMinimumHeight(10);
        mViewPager.notifyHeaderChanged();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        ((NavigationActivity)getActivity()).setToolbarUserColor();
        ((NavigationActivity)getActivity()).hideOptionsMenu();

        if (getAdapter() == null) {
            setAdapter(new UserPageTabPagerAdapter(getChildFragmentManager()));
        }

        // UserPageTabPagerAdapterをViewPagerにセットする。
        // Set the adapter before the offscreen page limit below, which reads its count. That limit
        // equals the tab count, so every tab stays loaded.
        mViewPager.getViewPager().setAdapter(adapter);

        // PagerTitleStripのカラーをセット
        String color = MyApp.getColor();
        // An unset or empty app color falls back to a fixed default, so Color.parseColor always
        // gets a value.
        if (color == null || color.equalsIgnoreCase("")) {
            color = "#2d81dd";
        }
        pagerTitleStrip.setIndicatorColor(Color.parseColor(color));


        // ViewPagerのoffscreenPageLimit。現在のページの前後nページ分を保持する
        mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());

        //　PagerTitleStripとViewPagerをセット
        mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());

        //　MaterialViewPagerのToolbarが表示されてしまうためGONE
        mViewPager.getToolbar().setVisibility(View.GONE);

        // 背景の色設定
        updateUserBackgroundColor();

        // ユーザのアイコン画像
        updateUserIcon(MyApp.getUserImgName());

        // ユーザの名前
        updateUserName(MyApp.getStaffName());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes visible the activity's bottom navigation bar, which TopicListFragment hides in its
        // onResume.
        final View v = getActivity().findViewById(R.id.bottom_navigation);
        v.setVisibility(View.VISIBLE);
    }


    public void updateUserBackgroundColor() {
        // There are three cases. Both colors set gives a gradient and only color1 set gives a
        // solid fill. Anything else falls back to a default gradient, including color1 empty with
        // color2 set.
        final FrameLayout frame = rootView.findViewById(R.id.profile_background);
        String color1 = MyApp.getUserColor1();
        String color2 = MyApp.getUserColor2();
        if (color1 != null && !color1.equalsIgnoreCase("") && color2 != null && !color2.equalsIgnoreCase("")) {
            // RIGHT_LEFT starts the gradient at the right edge with color1 and ends at the left
            // edge with color2.
            frame.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.parseColor(color1),Color.parseColor(color2)}));
        }
        else if (color1 != null && !color1.equalsIgnoreCase("") && (color2 == null || color2.equalsIgnoreCase(""))) {
            frame.setBackgroundColor(Color.parseColor(color1));
        }
        // 背景色設定がない場合に、デフォルトカラーでグラデーション
        else {
            color1 = "#19e5dc";
            color2 = "#2d81dd";
            frame.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.parseColor(color1),Color.parseColor(color2)}));
        }
    }

    public void updateUserIcon(String imgFileName) {
        final ImageView iconView = rootView.findViewById(R.id.user_icon);

        // imgFileName is only tested for null. The URL itself is built from the stored key and
        // user id.
        if (imgFileName != null) {
            // Both the disk and memory caches are bypassed, so each call fetches the image again
            // and a changed icon shows at once.
            GlideApp.with(getContext())
                    .load("https://app-server.example/api/accountSettings/data?key=" + MyApp.getKey() + "&id=" + MyApp.getUserId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(iconView);
        }
        else {
            // Without an image name, the bundled placeholder is drawn with the same circular crop.
            GlideApp.with(getContext()).load(Integer.valueOf(R.drawable.noimage)).circleCrop().into(iconView);
        }
    }

    public void updateUserName(String name) {
        final TextView text = rootView.findViewById(R.id.user_name);
        text.setText(name);
    }

    public void profileEditForm() {
        // getFragmentManager returns null while the fragment is not attached, and then nothing
        // happens. The other form openers below follow the same pattern.
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Replacing the shared content container and adding to the back stack lets Back return
            // to this page.
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.container_content, ProfileEditFragment.createInstance(), ProfileEditFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();
        }
    }

    public void familyAddForm() {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.container_content, FamilyAddFragment.createInstance(), FamilyAddFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();
        }
    }

    public void familyEditForm(Family family) {
        final FragmentManager fm = getFragmentManager();
        if (fm != null ) {
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.container_content, FamilyEditFragment.createInstance(family), FamilyEditFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * The delete request is sent only on OK. The cancel button has no listener and just closes the
     * dialog.
     */
    public void familyDeleteDialog(final int id) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.delete_conf_message))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        asyncExec(id);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    private Converter.Factory getConverterFactory() {
        final Gson gson = new GsonBuilder().setLenient().create();
        return GsonConverterFactory.create(gson);
    }

    /**
     * Sends a delete request for the family member with this id and reacts to the status field in
     * the response body.
     */
    public void asyncExec(final int id){
        final Retrofit retrofit = AppApi.getRetrofit(this.getBaseUrl(), this.getConverterFactory());
        final FamilyDeleteApiIF service = retrofit.create(FamilyDeleteApiIF.class);
        final Call<Family> call = service.index(MyApp.getKey(), id, 2, "1.0.4");
        call.enqueue(new Callback<Family>() {
            @Override
            public void onResponse(final Call<Family> call, final Response<Family> response) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                if (response.isSuccessful()) {
                    final Family family = response.body();
                    // Both "200" and "201" count as success.
                    if (family.getStatus().equals("200") || family.getStatus().equals("201")) {
                        DeleteDialog.getInstance(UserPageFragment.this, DeleteDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.delete_message_family)).show(getFragmentManager(), TAG);
                        ((NavigationActivity)getActivity()).removeFragment();
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        if (manager != null) {
                            // Not added to the back stack, so Back does not return to the page as
                            // it was before the delete.
                            FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container_content, UserPageFragment.createInstance(), UserPageFragment.TAG);
                            transaction.commit();
                        }
                    }
                    else if (family.getStatus().equals("426")) {
                        UpdateDialog.getInstance(UserPageFragment.this, UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getFragmentManager(), TAG);
                    }
                    else if (family.getStatus().equals("503")) {
                        MaintenanceDialog.getInstance(UserPageFragment.this, MaintenanceDialog.REQUEST_CODE_DEFAULT, family.getMessage()).show(getFragmentManager(), TAG);
                    }
                }
                else {
                    try {
                        AppLog.d(TAG + ".onResponse():error:errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        AppLog.e(TAG + ".onResponse():IOException=" + e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(final Call<Family> call, final Throwable t) {
                // 破棄済なら何もしない
                if(!isAdded() || isStateSaved()) {
                    return;
                }
                AppLog.d(TAG + ".asyncExec().onFailure():message=" + t.getMessage());
                // Network and response-conversion failures show the generic error dialog, and the
                // page stays as it is.
                ErrNotifyAlertDialog.getInstance(UserPageFragment.this, ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT, null).show(getFragmentManager(), TAG);
            }
        });
    }

    private String getBaseUrl() {
        return "https://app-server.example/api/families/";
    }

    public void profileImageEdit() {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.container_content, ProfileImageEditFragment.createInstance(), ProfileImageEditFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();

        }
    }

    public void passwordChange() {
        final FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction transaction = fm.beginTransaction()
                    .replace(R.id.container_content, PasswordChangeFragment.createInstance(), PasswordChangeFragment.TAG)
                    .addToBackStack(null);
            transaction.commit();
        }
    }

    public void logout() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.logout_title))
                .setMessage(getResources().getString(R.string.logout_message))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Putting null for the key, cookie and user id removes them from the
                        // private "LoginData" preferences. apply writes the change in the
                        // background.
                        final SharedPreferences.Editor editor = getActivity().getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
                        editor.putString("key", null);
                        editor.putString("cookie", null);
                        editor.putString("userId", null);
                        editor.apply();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        // Finishing this activity after starting login keeps Back from returning
                        // to it.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

}
