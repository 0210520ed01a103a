/*
 * Holds one staff record as a mutable data class; every field except families is nullable, so
 * absent values stay null.
 */
package jp.solvadex.model.userSearch

import jp.solvadex.model.userPage.Family

/**
 * Birthday and join date exist both as strings and as split numbers; nothing here keeps them
 * consistent.
 */
data class User(
    var id: Int?,
    var web_admin_id: Int?,
    var department_id: Int?,
    var staffname: String?,
    var gender: Int?,
    var email: String?,
    var staff_number: String?,
    var role: Int?,
    var memo: String?,
    var img_name: String?,
    var img_ext: String?,
    var img_size: Int?,
    var birthday: String?,
    var birth_year: Int?,
    var birth_month: Int?,
    var birth_day: Int?,
    var join_year: Int?,
    var join_month: Int?,
    var join_date: String?,
    var username: String?,
    var password: String?,
    var color1: String?,
    var color2: String?,
    var created: String?,
    var modified: String?,
    var deleted: String?,
    var families: List<Family>
)
