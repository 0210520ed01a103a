/*
 * Holds a nullable String for each of seven fields that share names with UserPageDetail: the birth
 * date parts, gender, the join date parts and memo.
 */
package jp.solvadex.model.userPage

data class UserPageError(
    var birth_year: String?,
    var birth_month: String?,
    var birth_day: String?,
    var gender: String?,
    var join_year: String?,
    var join_month: String?,
    var memo: String?
)
