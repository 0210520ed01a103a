/*
 * Holds one staff member's page data in mutable fields, with birth and join dates split into
 * separate numbers, most details nullable, and an optional list of Family entries.
 */
package jp.solvadex.model.userPage

data class UserPageDetail(
    var id: Int,
    var staffname: String,
    var department_id: Int,
    var birth_year: Int?,
    var birth_month: Int?,
    var birth_day: Int?,
    var gender: Int?,
    var join_year: Int?,
    var join_month: Int?,
    var memo: String?,
    var img_name: String?,
    var color1: String?,
    var color2: String?,
    var modified: String,
    var families: List<Family>?
)
