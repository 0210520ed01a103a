/*
 * Pairs a status and message with a list of users.
 */
package jp.solvadex.model.userSearch

data class UserSearch(
    var status : String,
    var message: String,
    var data : List<User>
)
