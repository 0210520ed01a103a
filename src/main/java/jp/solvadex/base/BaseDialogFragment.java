/*
 * Base dialog fragment that, when attached to a context implementing IAppActivityCallbackProvider,
 * takes that provider's callback, stores it and reports itself through callback.onAttach. Other
 * contexts leave the callback as set through setCallback, which is null by default.
 */
package jp.solvadex.base;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.util.LinkedList;

public abstract class BaseDialogFragment<T> extends DialogFragment {

    public static final String TAG = "BaseDialogFragment";

    private IAppActivityCallback callback;

    public IAppActivityCallback getCallback() {
        return callback;
    }

    public void setCallback(IAppActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IAppActivityCallbackProvider) {
            setCallback(((IAppActivityCallbackProvider) context).getAppActivityCallback());
            callback.onAttach(this);
        }
    }

    /**
     * Callbacks that a host supplies; this class itself calls only onAttach.
     */
    public interface IAppActivityCallback {
        void OnClickListener(String tag, String kind, int requestCode, LinkedList<?> list);
        void onStart(Fragment base);
        void onAttach(Fragment base);
    }

    public interface IAppActivityCallbackProvider {
        IAppActivityCallback getAppActivityCallback();
    }
}
