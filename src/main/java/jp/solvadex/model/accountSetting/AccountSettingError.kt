/*
 * Per-field error texts for account settings, where a non-null field marks that input as failing.
 */
package jp.solvadex.model.accountSetting

data class AccountSettingError (
    var img_ext : String?,      // 推奨外の画像拡張子の場合
    var img_size : String?,
    var color1 : String?,
    var color2 : String?
)
