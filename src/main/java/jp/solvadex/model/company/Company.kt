/*
 * Holds one company's fields, where only id and status are non-nullable and the rest may be null.
 */
package jp.solvadex.model.company

data class Company (
    var id: Int,
    var company_name: String?,
    var color: String?,
    var sub_color: String?,
    var agreement_start: String?,
    var agreement_end: String?,
    var status: String,
    var message: String?

)
