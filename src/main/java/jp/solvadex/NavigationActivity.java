/*
 * Hosts the app's main screen, where a toolbar, a side drawer and a bottom navigation bar each
 * swap fragments into one container, R.id.container_content. onCreate starts network calls for the
 * company and user records, builds the drawer and bottom bar, and on a fresh start also fetches
 * questionnaires and shows the home fragment. Each response writes into MyApp's static state, and
 * the company colors stored there are then applied to the toolbar, the drawer header and the
 * bottom bar. The questionnaire response rebuilds the whole drawer to show an unanswered-count
 * badge, so the drawer field can change at any time after onCreate. setBackAllow and setDrawerIcon
 * switch the toolbar between back-arrow mode and drawer mode, and logout clears the saved login
 * data and opens the login screen.
 */
package jp.solvadex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import jp.solvadex.ArticleSearch.ArticleSearchActivity;
import jp.solvadex.Login.LoginActivity;
import jp.solvadex.Main.Folder.FolderListFragment;
import jp.solvadex.Main.Inquiry.InquiryFragment;
import jp.solvadex.Main.Questionnaire.QuestionnaireListFragment;
import jp.solvadex.Main.Ranking.RankingFragment;
import jp.solvadex.Main.Setting.SettingListFragment;
import jp.solvadex.Main.Top.TopTabFragment;
import jp.solvadex.Main.Topic.TopicListFragment;
import jp.solvadex.Main.UserPage.UserPageFragment;
import jp.solvadex.Main.UserSearch.Form.UserSearchFormFragment;
import jp.solvadex.WebView.WebViewNavigationFragment;
import jp.solvadex.common.dialog.ErrNotifyAlertDialog;
import jp.solvadex.common.dialog.MaintenanceDialog;
import jp.solvadex.common.dialog.UnAnswerQuestionnaireDialog;
import jp.solvadex.common.dialog.UpdateDialog;
import jp.solvadex.common.helper.BottomNavigationViewHelper;
import jp.solvadex.model.company.Company;
import jp.solvadex.model.questionnaire.Questionnaire;
import jp.solvadex.model.userPage.UserPage;
import jp.solvadex.model.userPage.UserPageDetail;
import jp.solvadex.net.AppApi;
import jp.solvadex.net.api.CompanyApiIF;
import jp.solvadex.net.api.QuestionnaireApiIF;
import jp.solvadex.net.api.UserPageApiIF;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class NavigationActivity extends AppCompatActivity {
    public static final String TAG = "NavigationActivity";
    public static final int FLAG = 0;

    private Toolbar toolbar;
    /**
     * Reassigned by drawerUpdate each time the questionnaire response arrives, so callers such as
     * onBackPressed, setBackAllow and setToolbarColor must read this field when they run rather
     * than keep an older Drawer.
     */
    private Drawer drawer = null;
    private Menu optionsMenu;
    /**
     * Static, so it outlives any one instance and holds the application context from the most
     * recent onCreate. It is null until the first NavigationActivity in the process has been
     * created.
     */
    public static Context contextOfApplication;
    /**
     * Assigned in onCreate after setContentView. setToolbarColor tints its icons and text, so it
     * must be set before any company response is handled.
     */
    private BottomNavigationView bottomNavigation;

    /**
     * optionsMenu is only known after onPrepareOptionsMenu has run. Before that, this and
     * hideOptionsMenu do nothing.
     */
    public void showOptionsMenu(){
        if(optionsMenu != null){
            optionsMenu.setGroupVisible(R.id.option_menu, true);
        }
    }

    public void hideOptionsMenu(){
        if(optionsMenu != null){
            optionsMenu.setGroupVisible(R.id.option_menu, false);
        }
    }

    /**
     * Returns whatever the last onCreate stored, or null if no instance has been created yet in
     * this process.
     */
    public static Context getContextOfApplication(){
        return contextOfApplication;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These start before setContentView on purpose. Retrofit posts callbacks to the main
        // thread, so they cannot run until onCreate has returned, and by then toolbar, drawer and
        // bottomNavigation are set.
        asyncExec();
        asyncExecUser();

        //Activityの中から呼び出されるとき
        contextOfApplication = getApplicationContext();

        // Must come before the findViewById calls below, which would return null without the
        // inflated layout.
        setContentView(R.layout.activity_navigation);

        // Handle Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Left blank until the company response supplies a name, so the toolbar shows no app title
        // in the meantime.
        toolbar.setTitle("");
        // Makes the toolbar the action bar, so the menu from onCreateOptionsMenu shows on it.
        // getSupportActionBar in setBackAllow and setDrawerIcon also refers to it.
        setSupportActionBar(toolbar);

        // Seven items are added, and onItemClick switches on their identifiers 2000 and 2011 to
        // 2016. drawerUpdate builds the same list again and swaps only the 2015 item, so any
        // identifier change here has to be made there too.
        drawer = new DrawerBuilder()
            .withActivity(this)
            .withToolbar(toolbar)
            .withDisplayBelowStatusBar(false)
            .withActionBarDrawerToggle(true)
            .withActionBarDrawerToggleAnimated(true)
            .withHeader(R.layout.drawer_header_layout)
            .addDrawerItems(
                new PrimaryDrawerItem()
                    .withName("ホーム")
                    .withIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.home_icon, null))
                    .withIdentifier(2000)
                    .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                    .withName("お知らせ")
                    .withIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.news_icon, null))
                    .withIdentifier(2011)
                    .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("共有フォルダ")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.folder_icon, null))
                        .withIdentifier(2012)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("ご意見")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.contact_icon, null))
                        .withIdentifier(2013)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("ランキング")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ranking_icon, null))
                        .withIdentifier(2014)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("アンケート")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.enquete_icon, null))
                        .withIdentifier(2015)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                    .withName("設定")
                    .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_setting, null))
                    .withIdentifier(2016)
                    .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack))
            )
            .withOnDrawerListener(new Drawer.OnDrawerListener() {
                @Override
                public void onDrawerOpened(View view) {
                }

                @Override
                public void onDrawerClosed(View view) {
                }

                @Override
                public void onDrawerSlide(View view, float v) {
                    // On DrawerLayout slide
                    hideKeyboard(view);
                }
            })
            .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                @Override
                public boolean onNavigationClickListener(View view) {
                    // On back button or back swipe clicked
                    removeFragment();

                    return true;
                }
            })
            .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                    // Do something with item selected
                    if (drawerItem instanceof Nameable) {
                        // The identifier is a long, so each comparison below promotes the int
                        // literal, for example 2015 compared as 2015L.
                        long selectedItem = drawerItem.getIdentifier();
                        FragmentManager fm = getSupportFragmentManager();
                        // The home item makes the bottom bar visible, registers the tab listener
                        // again and marks the home tab selected. setFragment then puts
                        // TopTabFragment in the container and restores drawer mode.
                        if(selectedItem == 2000){
                            BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
                            bottomNavigation.setVisibility(View.VISIBLE);
                            //リスナー登録＆処理
                            bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

                            bottomNavigation.setSelectedItemId(R.id.navigation_home);

                            setFragment();
                        }else if(selectedItem == 2011){
                            // These replacements are not added to the back stack, so pressing back
                            // from a screen chosen here does not return to the previous screen.
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, TopicListFragment.createInstance(), TopicListFragment.TAG).commit();
                            }
                        }else if(selectedItem == 2012){
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, FolderListFragment.createInstance(), FolderListFragment.TAG).commit();
                            }
                        }else if(selectedItem == 2013){
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, InquiryFragment.createInstance(), InquiryFragment.TAG).commit();
                            }
                        }else if(selectedItem == 2014){
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, RankingFragment.createInstance(), RankingFragment.TAG).commit();
                            }
                        }else if(selectedItem == 2015){
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, QuestionnaireListFragment.createInstance(), QuestionnaireListFragment.TAG).commit();
                            }
                        }else if(selectedItem == 2016){
                            if(fm != null){
                                fm.beginTransaction().replace(R.id.container_content, SettingListFragment.createInstance(), SettingListFragment.TAG).commit();
                            }
                        }
                    }

                    // Returning false leaves the drawer's own click handling in place, which
                    // closes the drawer after the fragment switch.
                    return false;
                }
            })
            .withSavedInstance(savedInstanceState)
            .build();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigation);
        //リスナー登録＆処理
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // On recreation the fragment manager restores the fragments that were showing, so the home
        // fragment is not replaced again. The questionnaire fetch is also skipped then, which
        // means its badge and prompt appear only on a fresh start.
        if(savedInstanceState == null){
            asyncExecQuestionnaire();

            setFragment();
        }
    }

    public void hideKeyboard(View view) {
        // キーボード非表示
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view. The flag 0 asks for no special hide behavior.
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        super.onSaveInstanceState(drawer.saveInstanceState(outState));
    }

    public static Intent newInstance(Activity activity){
        // Builds the Intent without starting it, and the caller starts the activity. The activity
        // argument is used only as the Context.
        return new Intent(activity, NavigationActivity.class);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back only closes it and leaves the fragments alone.
        if (drawer.getDrawerLayout().isDrawerOpen(Gravity.START)) {
            drawer.getDrawerLayout().closeDrawer(Gravity.START);
        } else {
            // The default back handling pops one back-stack entry at once, or finishes the
            // activity when the stack is empty. The count read below therefore already reflects
            // the pop.
            super.onBackPressed();

            //戻り履歴が無くなった(Main画面)
            if(getSupportFragmentManager().getBackStackEntryCount() == 0){
                // With no entries left, the main screen is showing again, so the toolbar leaves
                // back-arrow mode.
                setDrawerIcon();
            }
        }
    }

    /**
     * Puts the toolbar into back mode. The drawer is locked shut, the drawer indicator is replaced
     * by the up arrow, and a tap on the arrow pops the back stack. setDrawerIcon reverses each of
     * these steps.
     */
    public void setBackAllow(){
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawer.getActionBarDrawerToggle().setToolbarNavigationClickListener(view -> removeFragment());
    }

    public void removeFragment(){
        // popBackStack is queued rather than run at once, so the fragment changes after this
        // method returns while the toolbar switches back immediately.
        getSupportFragmentManager().popBackStack();
        setDrawerIcon();
    }

    /**
     * Shows the drawer icon again and unlocks the drawer, which undoes setBackAllow. setFragment
     * and each tab method call it first.
     */
    public void setDrawerIcon(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The option_menu group inside this menu is what showOptionsMenu and hideOptionsMenu
        // toggle.
        getMenuInflater().inflate(R.menu.option,menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Keeps the menu so the option_menu group can be shown or hidden later. Each prepare shows
        // the group again, so a call to hideOptionsMenu lasts only until the next invalidate.
        optionsMenu = menu;
        showOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Opens article search as a separate activity, started from the application context.
            case R.id.article_search:
                //検索
                startActivity(new Intent(getApplication(), ArticleSearchActivity.class));
                return true;
            // The toolbar's up arrow follows the same path as the hardware back button, so an open
            // drawer is closed first.
            case android.R.id.home:

                //戻る処理
                onBackPressed();

                return true;
            default:
                // Items other than these two are not handled here.
                return false;
        }
    }

    private static Converter.Factory getConverterFactory() {
        // Lenient Gson accepts some malformed JSON that strict parsing would reject. All three API
        // calls share this converter setting.
        return GsonConverterFactory.create(new GsonBuilder().setLenient().create());
    }

    /**
     * Each of the three endpoints has its own base URL. Each call passes its URL together with the
     * converter to AppApi.getRetrofit.
     */
    private static String getCompanyBaseUrl(){
        return "https://service.example/api/companies/";
    }

    private static String getQuestionnaireBaseUrl(){
        return "https://service.example/api/questionnaires/";
    }

    private static String getUserBaseUrl(){
        return "https://service.example/api/user-pages/";
    }

    public void asyncExec() {
        //API呼び出し
        AppApi.getRetrofit(getCompanyBaseUrl(), getConverterFactory()).create(CompanyApiIF.class).index(MyApp.getKey(), 2, "1.0.4").enqueue(new retrofit2.Callback<Company>() {
            @Override
            public void onResponse(Call<Company> call, Response<Company> response) {
                AppLog.d(TAG+".asyncExec().onResponse():{");

                // Only HTTP success is handled, and any other HTTP response is dropped without a
                // dialog. The status checked below is a string field in the body, separate from
                // the HTTP code.
                if(response.isSuccessful()) {

                    Company res = response.body();

                    if(res.getStatus().equals("200") || res.getStatus().equals("201")){

                        // MyApp has to be updated before the two calls below, because
                        // setToolbarTitle and setToolbarColor read their values back from it.
                        MyApp.setCompanyId(res.getId());
                        MyApp.setCompanyName(res.getCompany_name());
                        MyApp.setColor(res.getColor());
                        MyApp.setSubColor(res.getSub_color());

                        setToolbarTitle();
                        setToolbarColor();

                        toolbar.setTitle(res.getCompany_name());

                    }else if(res.getStatus().equals("426")){
                        // Status 426 shows the update prompt with text from a string resource, and
                        // nothing in MyApp changes.
                        UpdateDialog.getInstance(null,UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }else if(res.getStatus().equals("503")){
                        // Status 503 shows the maintenance dialog with the message sent by the
                        // server.
                        MaintenanceDialog.getInstance(null,MaintenanceDialog.REQUEST_CODE_DEFAULT,res.getMessage()).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }

                }
            }

            @Override
            public void onFailure(Call<Company> call, Throwable t) {
                // Covers transport errors such as no connection. A generic error dialog with a
                // null message is shown, and MyApp and the toolbar keep their current values.
                ErrNotifyAlertDialog.getInstance(null,ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,null).show(getSupportFragmentManager(),NavigationActivity.TAG);
            }
        });
    }

    public void asyncExecUser() {
        //API呼び出し
        UserPageApiIF api =  AppApi.getRetrofit(getUserBaseUrl(), getConverterFactory()).create(UserPageApiIF.class);
        // Requests the page of the user stored in MyApp's user id, with the same key and fixed
        // arguments as the company call.
        Call<UserPage> call = api.index(MyApp.getKey(), MyApp.getUserId(), 2, "1.0.4");

        call.enqueue(new retrofit2.Callback<UserPage>() {
            @Override
            public void onResponse(Call<UserPage> call, Response<UserPage> response) {

                if(response.isSuccessful()) {

                    UserPage res = response.body();

                    if(res.getStatus().equals("200") || res.getStatus().equals("201")){

                        // Each entry writes the same MyApp fields, so with several entries the
                        // last one wins. With an empty list, MyApp keeps its previous values.
                        for (UserPageDetail d : res.getData()) {
                            MyApp.setUserImgName(d.getImg_name());
                            MyApp.setStaffName(d.getStaffname());
                            // setFragmentThread later puts this department id into the board URL.
                            MyApp.setDepartmentId(d.getDepartment_id());
                            MyApp.setBirthYear(d.getBirth_year());
                            MyApp.setBirthMonth(d.getBirth_month());
                            MyApp.setBirthDay(d.getBirth_day());
                            MyApp.setGender(d.getGender());
                            MyApp.setJoinYear(d.getJoin_year());
                            MyApp.setJoinMonth(d.getJoin_month());
                            // The user colors are only stored here, and setToolbarUserColor is the
                            // method that reads them.
                            MyApp.setUserColor1(d.getColor1());
                            MyApp.setUserColor2(d.getColor2());
                            MyApp.setMemo(d.getMemo());
                        }

                    }else if(res.getStatus().equals("426")){
                        UpdateDialog.getInstance(null,UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }else if(res.getStatus().equals("503")){
                        // Unlike the other two calls, the maintenance dialog here shows fixed text
                        // instead of res.getMessage().
                        MaintenanceDialog.getInstance(null,MaintenanceDialog.REQUEST_CODE_DEFAULT,"メンテナンス中です").show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }

                }
            }

            @Override
            public void onFailure(Call<UserPage> call, Throwable t) {
                ErrNotifyAlertDialog.getInstance(null,ErrNotifyAlertDialog.REQUEST_CODE_DEFAULT,null).show(getSupportFragmentManager(),NavigationActivity.TAG);
            }
        });
    }

    /**
     * Called from onCreate only on a fresh start. The size of the returned data list is taken as
     * the number of unanswered questionnaires.
     */
    public void asyncExecQuestionnaire() {
        //API呼び出し
        QuestionnaireApiIF api =  AppApi.getRetrofit(getQuestionnaireBaseUrl(), getConverterFactory()).create(QuestionnaireApiIF.class);
        Call<Questionnaire> call = api.index(MyApp.getKey(), 2, "1.0.4");

        call.enqueue(new retrofit2.Callback<Questionnaire>() {
            @Override
            public void onResponse(Call<Questionnaire> call, Response<Questionnaire> response) {

                if(response.isSuccessful()) {

                    Questionnaire res = response.body();

                    // The 426 and 503 dialogs do not stop the badge update that follows. With no
                    // data, or an empty list, the count stays 0, no prompt shows and the badge is
                    // removed.
                    int count = 0;
                    // No 200 or 201 check is made here, so any status with a data list still
                    // produces a count.
                    if(res.getStatus().equals("426")){
                        UpdateDialog.getInstance(null,UpdateDialog.REQUEST_CODE_DEFAULT, getResources().getString(R.string.update_message)).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }else if(res.getStatus().equals("503")){
                        MaintenanceDialog.getInstance(null,MaintenanceDialog.REQUEST_CODE_DEFAULT,res.getMessage()).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }

                    if(res.getData() != null && !res.getData().isEmpty()){
                        count = res.getData().size();
                        // One prompt is shown whatever the count. For example, three entries give
                        // count 3, a single dialog and a badge reading 3.
                        UnAnswerQuestionnaireDialog.getInstance(null,UnAnswerQuestionnaireDialog.REQUEST_CODE_DEFAULT,null).show(getSupportFragmentManager(),NavigationActivity.TAG);
                    }

                    // This activity's FLAG (0) means no item is preselected in the rebuilt drawer.
                    drawerUpdate(count,FLAG);
                    MyApp.setUnansweredQuestionnaire(count);
                }
            }

            // Failures are ignored: no dialog is shown, and the drawer badge and MyApp's
            // unanswered count keep their previous values.
            @Override
            public void onFailure(Call<Questionnaire> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds the whole drawer so the questionnaire item can carry a badge. Passing
     * QuestionnaireListFragment.FLAG (100) preselects that item.
     */
    public void drawerUpdate(int unansweredAmount, int flag){
        // Only this item differs between the two branches, and everything else in the rebuilt
        // drawer is fixed.
        PrimaryDrawerItem item;

        // A positive count adds a badge with white text on R.color.md_red_700, so 3 shows as "3".
        // Zero or a negative value builds the plain item with no badge.
        if(unansweredAmount > 0){
            item = new PrimaryDrawerItem()
                .withName("アンケート")
                .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.enquete_icon, null))
                .withIdentifier(2015)
                .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack))
                .withBadge(Integer.toString(unansweredAmount));
            item.withBadgeStyle(new BadgeStyle().withTextColor(Color.WHITE).withColorRes(R.color.md_red_700));
        }else{
            item = new PrimaryDrawerItem()
                .withName("アンケート")
                .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.enquete_icon, null))
                .withIdentifier(2015)
                .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        }

        // Listeners and header are set up again because build() makes a new Drawer and drawer is
        // replaced. Keep them in step with onCreate.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withHeader(R.layout.drawer_header_layout)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                        // On DrawerLayout slide
                        hideKeyboard(view);
                    }
                })
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View view) {
                        removeFragment();

                        return true;
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Do something with item selected
                        if (drawerItem instanceof Nameable) {
                            long selectedItem = drawerItem.getIdentifier();
                            FragmentManager fm = getSupportFragmentManager();
                            if (selectedItem == 2000) {
                                BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
                                //リスナー登録＆処理
                                bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

                                bottomNavigation.setSelectedItemId(R.id.navigation_home);

                                setFragment();
                            } else if (selectedItem == 2011) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, TopicListFragment.createInstance(), TopicListFragment.TAG).commit();
                                }
                            } else if (selectedItem == 2012) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, FolderListFragment.createInstance(), FolderListFragment.TAG).commit();
                                }
                            } else if (selectedItem == 2013) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, InquiryFragment.createInstance(), InquiryFragment.TAG).commit();
                                }
                            } else if (selectedItem == 2014) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, RankingFragment.createInstance(), RankingFragment.TAG).commit();
                                }
                            } else if (selectedItem == 2015) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, QuestionnaireListFragment.createInstance(), QuestionnaireListFragment.TAG).commit();
                                }
                            } else if (selectedItem == 2016) {
                                if (fm != null) {
                                    fm.beginTransaction().replace(R.id.container_content, SettingListFragment.createInstance(), SettingListFragment.TAG).commit();
                                }
                            }
                        }

                        return false;
                    }
                });

        // Only QuestionnaireListFragment.FLAG marks item 2015 selected. Any other flag, such as
        // this activity's 0, leaves the builder's default selection.
        if(flag == QuestionnaireListFragment.FLAG){
            drawerBuilder.withSelectedItem(2015);
        }

        // The badged or plain item takes the sixth position, as in onCreate. No saved instance is
        // passed, so the rebuilt drawer starts from the builder's settings, not the previous
        // drawer's state.
        drawer = drawerBuilder.addDrawerItems(
                new PrimaryDrawerItem()
                        .withName("ホーム")
                        .withIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.home_icon, null))
                        .withIdentifier(2000)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("お知らせ")
                        .withIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.news_icon, null))
                        .withIdentifier(2011)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("共有フォルダ")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.folder_icon, null))
                        .withIdentifier(2012)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("ご意見")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.contact_icon, null))
                        .withIdentifier(2013)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                new PrimaryDrawerItem()
                        .withName("ランキング")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ranking_icon, null))
                        .withIdentifier(2014)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack)),
                item,
                new PrimaryDrawerItem()
                        .withName("設定")
                        .withIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_setting, null))
                        .withIdentifier(2016)
                        .withSelectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack))
        ).build();

        // The new drawer comes with a fresh header view, so the company colors have to be applied
        // to it again.
        setToolbarColor();
    }

    public void setToolbarTitle(){
        // Reads the name that asyncExec stored in MyApp, so before that response arrives it shows
        // whatever MyApp already holds.
        String companyName = MyApp.getCompanyName();
        toolbar.setTitle(companyName);
    }

    /**
     * Needs onCreate to have run, because it uses drawer's header and bottomNavigation.
     * Color.parseColor throws on any non-empty string it cannot parse.
     */
    public void setToolbarColor(){

        String color = MyApp.getColor();
        String subColor = MyApp.getSubColor();

        // The cast requires the root of drawer_header_layout to be a LinearLayout.
        LinearLayout header = (LinearLayout)drawer.getHeader();

        // There are three outcomes. If both colors are set, a left-to-right gradient runs from
        // color to subColor. If only color is set, the background is flat. If color is missing, a
        // fixed default gradient is used. For example, color "#112233" with subColor "" takes the
        // flat branch.
        if(color == null || color.equalsIgnoreCase("") || subColor == null || subColor.equalsIgnoreCase("")){

            if(color != null && !color.equalsIgnoreCase("") && (subColor == null || subColor.equalsIgnoreCase(""))){

                toolbar.setBackgroundColor(Color.parseColor(color));
                header.setBackgroundColor(Color.parseColor(color));

                // ColorStateList uses the first state set that matches, so the empty set has to
                // stay last as the fallback. Checked and pressed tabs take the company color, and
                // all other tabs are gray.
                bottomNavigation.setItemIconTintList(new ColorStateList(

                        new int[][]{

                            new int[]{android.R.attr.state_checked},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},

                        },

                        new int[]{
                            Color.parseColor(color),
                            Color.parseColor(color),
                            Color.GRAY,
                        }

                ));

                bottomNavigation.setItemTextColor(new ColorStateList(

                        new int[][]{

                            new int[]{android.R.attr.state_checked},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},

                        },

                        new int[]{
                            Color.parseColor(color),
                            Color.parseColor(color),
                            Color.GRAY,
                        }

                ));

            }else{

                // Reached whenever color is null or empty, and subColor is ignored even if it is
                // set. The bottom bar uses the first stop for selected tabs.
                int colors[] = {Color.parseColor("#2d81dd"), Color.parseColor("#19e5dc")};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
                this.toolbar.setBackground(gd);
                header.setBackground(gd);

                bottomNavigation.setItemIconTintList(new ColorStateList(

                        new int[][]{

                            new int[]{android.R.attr.state_checked},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},

                        },

                        new int[]{
                            Color.parseColor("#2d81dd"),
                            Color.parseColor("#2d81dd"),
                            Color.GRAY,
                        }

                ));

                bottomNavigation.setItemTextColor(new ColorStateList(

                        new int[][]{

                            new int[]{android.R.attr.state_checked},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{},

                        },

                        new int[]{
                            Color.parseColor("#2d81dd"),
                            Color.parseColor("#2d81dd"),
                            Color.GRAY,
                        }

                ));

            }

        }else{

            // Both colors are present here. color is the left stop and also the selected-tab tint,
            // and subColor is only the right stop.
            int colors[] = {Color.parseColor(color), Color.parseColor(subColor)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            this.toolbar.setBackground(gd);
            header.setBackground(gd);

            bottomNavigation.setItemIconTintList(new ColorStateList(

                    new int[][]{

                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{},

                    },

                    new int[]{
                        Color.parseColor(color),
                        Color.parseColor(color),
                        Color.GRAY,
                    }

            ));

            bottomNavigation.setItemTextColor(new ColorStateList(

                    new int[][]{

                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{},

                    },

                    new int[]{
                        Color.parseColor(color),
                        Color.parseColor(color),
                        Color.GRAY,
                    }

            ));

        }
    }

    /**
     * Uses the same three-way choice as setToolbarColor, but with the user colors from
     * asyncExecUser and without touching the bottom bar. RIGHT_LEFT starts at the right edge, so
     * the reversed default stops draw the same gradient as setToolbarColor's default.
     */
    public void setToolbarUserColor(){

        String color1 = MyApp.getUserColor1();
        String color2 = MyApp.getUserColor2();

        LinearLayout header = (LinearLayout)drawer.getHeader();

        if(color1 == null || color1.equalsIgnoreCase("") || color2 == null || color2.equalsIgnoreCase("")){

            if(color1 != null && !color1.equalsIgnoreCase("") && (color2 == null || color2.equalsIgnoreCase(""))){

                toolbar.setBackgroundColor(Color.parseColor(color1));
                header.setBackgroundColor(Color.parseColor(color1));

            }else{

                int colors[] = {Color.parseColor("#19e5dc"),Color.parseColor("#2d81dd")};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                this.toolbar.setBackground(gd);
                header.setBackground(gd);

            }
        }else{

            // With RIGHT_LEFT, color1 sits at the right edge and color2 at the left.
            int colors[] = {Color.parseColor(color1), Color.parseColor(color2)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            this.toolbar.setBackground(gd);
            header.setBackground(gd);

        }
    }

    /**
     * Takes its colors as arguments and styles only the toolbar, not the drawer header or the
     * bottom bar. The empty and missing cases fall back as in setToolbarUserColor.
     */
    public void setToolbarStaffColor(String color1, String color2){

        if(color1 == null || color1.equalsIgnoreCase("") || color2 == null || color2.equalsIgnoreCase("")){

            if(color1 != null && !color1.equalsIgnoreCase("") && (color2 == null || color2.equalsIgnoreCase(""))){

                toolbar.setBackgroundColor(Color.parseColor(color1));

            }else{

                int colors[] = {Color.parseColor("#19e5dc"),Color.parseColor("#2d81dd")};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                this.toolbar.setBackground(gd);

            }
        }else{

            int colors[] = {Color.parseColor(color1), Color.parseColor(color2)};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            this.toolbar.setBackground(gd);

        }
    }

    public void setToolbarSelectedColor(GradientDrawable gradientDrawable){

        // Nothing is recorded, so a later setToolbarColor, for example after drawerUpdate,
        // replaces this background.
        this.toolbar.setBackground(gradientDrawable);

    }

    /**
     * Maps each tab to one fragment method. Returning true lets the bar show the tab as selected,
     * and unknown ids return false so the selection does not move.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    setFragment();
                    return true;
                case R.id.navigation_dashboard:
                    setFragmentThread();
                    return true;
                case R.id.navigation_notifications:
                    setFragmentStaffSearch();
                    return true;
                case R.id.navigation_user_page:
                    setFragmentUserPage();
                    return true;
            }
            return false;
        }

    };

    /**
     * Shows the option group, restores drawer mode and replaces the container with TopTabFragment.
     * The replacement is not added to the back stack, so back from here leaves the activity.
     */
    public void setFragment(){

        if(optionsMenu != null){
            showOptionsMenu();
        }

        setDrawerIcon();

        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            fm.beginTransaction().replace(R.id.container_content, TopTabFragment.createInstance(), TopTabFragment.TAG).commit();
        }
    }

    public void setFragmentThread(){

        setDrawerIcon();

        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            // The board page URL carries the user and department ids from MyApp. Until
            // asyncExecUser has stored a department id, whatever MyApp already holds is sent.
            fm.beginTransaction().replace(R.id.container_content, WebViewNavigationFragment.createInstance("https://service.example/boards?app=2&user_id="+MyApp.getUserId()+"&department_id="+MyApp.getDepartmentId()), WebViewNavigationFragment.TAG).commit();
        }
    }

    public void setFragmentStaffSearch(){

        setDrawerIcon();

        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            // Like the other tab methods, this restores drawer mode first and does not add the
            // fragment to the back stack.
            fm.beginTransaction().replace(R.id.container_content, UserSearchFormFragment.createInstance(), UserSearchFormFragment.TAG).commit();
        }
    }

    public void setFragmentUserPage(){

        setDrawerIcon();

        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            // The user page fragment replaces the container the same way, without a back-stack
            // entry.
            fm.beginTransaction().replace(R.id.container_content, UserPageFragment.createInstance(), UserPageFragment.TAG).commit();
        }
    }

    /* ログアウト処理 */
    public void logout(){

        // UserIdを保存しているデータを破棄する
        SharedPreferences pref = this.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // putString with null removes the entry, so the key, cookie and userId entries are
        // deleted, not set to empty.
        editor.putString("key", null);
        editor.putString("cookie", null);
        editor.putString("userId", null);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        // 以下、ログインページへ飛ばしたい
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the task, so back from the login screen does not
        // return here.
        this.finish();
    }
}
