/*
 * Per-field error texts for old, new and confirmation passwords, where null means no error.
 */
package jp.solvadex.model.accountSetting

data class PasswordChangeError (
    var password_old    : String?,
    var password_new    : String?,
    var password_conf   : String?
)
