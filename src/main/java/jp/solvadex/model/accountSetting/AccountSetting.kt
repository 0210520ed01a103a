package jp.solvadex.model.accountSetting

/**
 * Read error only after checking it is not null, since success leaves it null.
 */
data class AccountSetting (
    var status  : String,                   // 操作ができた場合はok, 失敗した場合はerror
    var message : String?,                   // 操作ができた場合はnull, 失敗した場合はエラーメッセージ
    var error   : AccountSettingError?      // 操作ができた場合はnull, 空欄がある場合は、空欄のkeyがnullでない値として存在
)
