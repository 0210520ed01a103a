/*
 * Turns off the shifting animation of a support-library BottomNavigationView. It does this by
 * writing false into the private mShiftingMode field of the menu view through reflection, then
 * marking each item as non-shifting. If the field is missing or cannot be written, the error is
 * logged and the items are not touched.
 */
package jp.solvadex.common.helper;

import android.annotation.SuppressLint;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

import jp.solvadex.AppLog;

public class BottomNavigationViewHelper {

    /* Class */
    public final static String TAG = "BottomNavigationViewHelper";

    /* Object */

    /**
     * BottomNavigationViewのアニメーションを無効にする。
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView bottomNavigationView) {
        // Assumes the first child is the menu view; any other type throws ClassCastException,
        // which is not caught here.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Access is turned back off once the write is done, so the field goes back to its
            // normal reflective access.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Each item is also set non-shifting, and keeps its checked state.
                item.setShifting(false);
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            AppLog.e(TAG + "BNVHelper" + "Unable to get shift mode field" + e.getMessage());
        } catch (IllegalAccessException e) {
            AppLog.e(TAG + "BNVHelper" + "Unable to change value of shift mode" + e.getMessage());
        }
    }

}
