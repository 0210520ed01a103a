/*
 * Holds a status and an integer user_id that cannot be null, while key and message may be null.
 */
package jp.solvadex.model.login

data class Login (
        var status: String,
        var key: String?,
        var user_id: Int,
        var message: String?
)
