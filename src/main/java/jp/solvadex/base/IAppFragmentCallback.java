/*
 * Callback through which a fragment reports a click with its fragment tag, request tag, code and
 * list.
 */
package jp.solvadex.base;

import java.util.LinkedList;

public interface IAppFragmentCallback {
    String TAG = IAppFragmentCallback.class.getSimpleName();

    void AppFragmentOnClickListener(String fragmentTag, String requestTag, int requestCode, LinkedList<?> list);
}
