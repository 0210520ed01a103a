package jp.solvadex.model.accountSetting

/**
 * Uses the same status and message convention as AccountSetting, with password field errors.
 */
data class PasswordChange(
    var status  : String,                       // 操作ができた場合はok, 失敗した場合はerror
    var message : String?,                      // 操作ができた場合はnull, 失敗した場合はエラーメッセージ
    var error   : PasswordChangeError?       // 操作ができた場合はnull, 空欄がある場合は、空欄のkeyがnullでない値として存在
)
