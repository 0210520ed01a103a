/*
 * Checks that PrefarenceUtils with no name opens the app's default SharedPreferences, that a name
 * opens the private file of that name, and that a later null name reopens the last named file
 * rather than the default one.
 */
package jp.solvadex.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrefarenceUtilsTest {

    @Test
    public void opensTheAppsPreferencesAndRemembersTheLastName() {
        Context context = RuntimeEnvironment.getApplication();
        PrefarenceUtils.getInstance().edit().putString("k", "default").commit();
        assertEquals("default", PreferenceManager.getDefaultSharedPreferences(context).getString("k", null));

        PrefarenceUtils.getInstance("named").edit().putString("k", "named").commit();
        // The cast picks the String overload; null reuses "named" from the call before, so the
        // result depends on call order in the process.
        assertEquals("named", PrefarenceUtils.getInstance((String) null).getString("k", null));
        assertEquals("named", context.getSharedPreferences("named", Context.MODE_PRIVATE).getString("k", null));
    }
}
