/*
 * Starts the app-wide pieces in a fixed order and keeps the logged-in user's session values in
 * static fields that screens read and write through plain getters and setters. onCreate first
 * hands the application context to App, so that App.getContext() is set for later code. It then
 * installs the cookie manager built by AppApi. After that it asynchronously fetches the Firebase
 * token and stores it on the current NCMB installation. Nothing in this class resets the static
 * fields, so they keep the last user's values for the life of the process until they are
 * overwritten.
 */
package jp.solvadex;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nifcloud.mbaas.core.NCMBInstallation;

import jp.solvadex.net.AppApi;

/**
 * The application. Starts the app's shared parts and holds the session values of the logged-in
 * user that the screens share.
 */
public class MyApp extends Application {
    private static String key;
    private static String cookie;
    /**
     * Stays 0 until set; as an int, it cannot tell "not set" apart from id 0.
     */
    private static int userId;
    private static int companyId;
    private static String companyName;
    private static String color;
    private static String subColor;
    private static String userImgName;
    private static String staffName;
    /**
     * The Integer fields stay null until set, so callers that unbox them into int must check
     * first.
     */
    private static Integer departmentId;
    private static Integer selectedDepartmentId;
    private static Integer birthYear;
    private static Integer birthMonth;
    private static Integer birthDay;
    private static Integer gender;
    private static Integer joinYear;
    private static Integer joinMonth;
    private static String memo;
    private static String userColor1;
    private static String userColor2;
    private static int unansweredQuestionnaire;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the network setup, so that App.getContext() is already set for code that
        // runs afterwards.
        App.setContext(getApplicationContext());
        // The cookie manager is installed here, once per process, before any screen can send a
        // request.
        AppApi.setCookieManager(AppApi.newCookieManager());

        // Registers this device's installation with its token, which LoginFragment looks up to
        // send its objectId with the login.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> {
            // This runs only on the success callback; if the token fetch fails, the installation
            // is left as it was.
            NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
            installation.setDeviceToken(result.getToken());
            // The save runs in the background, and a failure is only logged.
            installation.saveInBackground(e -> {
                if (e != null) {
                    AppLog.e("MyApp.onCreate():installation not saved:" + e.getMessage());
                }
            });
        });
    }

    public static String getKey() { return key; }
    public static void setKey(String key) { MyApp.key = key; }

    public static String getCookie() { return cookie; }
    public static void setCookie(String cookie) { MyApp.cookie = cookie; }

    /**
     * A static method may not hide an inherited instance method with the same signature, so this
     * compiles only against a Context that has no getUserId() instance method.
     */
    public static int getUserId() { return userId; }
    public static void setUserId(int userId) { MyApp.userId = userId; }

    public static int getCompanyId() { return companyId; }
    public static void setCompanyId(int companyId) { MyApp.companyId = companyId; }

    public static String getCompanyName() { return companyName; }
    public static void setCompanyName(String companyName) { MyApp.companyName = companyName; }

    public static String getColor() { return color; }
    public static void setColor(String color) { MyApp.color = color; }

    public static String getSubColor() { return subColor; }
    public static void setSubColor(String subColor) { MyApp.subColor = subColor; }

    public static String getUserImgName() { return userImgName; }
    public static void setUserImgName(String userImgName) { MyApp.userImgName = userImgName; }

    public static String getStaffName() { return staffName; }
    public static void setStaffName(String staffName) { MyApp.staffName = staffName; }

    public static Integer getDepartmentId() { return departmentId; }
    public static void setDepartmentId(Integer departmentId) { MyApp.departmentId = departmentId; }

    public static Integer getSelectedDepartmentId() { return selectedDepartmentId; }
    public static void setSelectedDepartmentId(Integer selectedDepartmentId) { MyApp.selectedDepartmentId = selectedDepartmentId; }

    public static Integer getBirthYear() { return birthYear; }
    public static void setBirthYear(Integer birthYear) { MyApp.birthYear = birthYear; }

    public static Integer getBirthMonth() { return birthMonth; }
    public static void setBirthMonth(Integer birthMonth) { MyApp.birthMonth = birthMonth; }

    public static Integer getBirthDay() { return birthDay; }
    public static void setBirthDay(Integer birthDay) { MyApp.birthDay = birthDay; }

    public static Integer getGender() { return gender; }
    public static void setGender(Integer gender) { MyApp.gender = gender; }

    public static Integer getJoinYear() { return joinYear; }
    public static void setJoinYear(Integer joinYear) { MyApp.joinYear = joinYear; }

    public static Integer getJoinMonth() { return joinMonth; }
    public static void setJoinMonth(Integer joinMonth) { MyApp.joinMonth = joinMonth; }

    public static String getMemo() { return memo; }
    public static void setMemo(String memo) { MyApp.memo = memo; }

    public static String getUserColor1() { return userColor1; }
    public static void setUserColor1(String userColor1) { MyApp.userColor1 = userColor1; }

    public static String getUserColor2() { return userColor2; }
    public static void setUserColor2(String userColor2) { MyApp.userColor2 = userColor2; }

    public static void setUnansweredQuestionnaire(int unansweredQuestionnaire) { MyApp.unansweredQuestionnaire = unansweredQuestionnaire; }
}
