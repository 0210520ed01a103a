/*
 * Callback for components that react to the back button.
 */
package jp.solvadex.common;

public interface BackPressedListener {

    /**
     * 戻るボタンが押された
     * */
    void onBackPressed();
}
