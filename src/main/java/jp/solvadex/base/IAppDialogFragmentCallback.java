/*
 * Callback through which a dialog reports a click with its tag, request tag, code and list.
 */
package jp.solvadex.base;

import java.util.LinkedList;

public interface IAppDialogFragmentCallback {
    String TAG = IAppDialogFragmentCallback.class.getSimpleName();

    void AppDialogFragmentOnClickListener(String tag, String requestTag, int requestCode, LinkedList<?> list);
}
