/*
 * Pairs a status and message with a non-null list of CategoryDetail entries.
 */
package jp.solvadex.model.category

data class Category (
    var status:String,
    var message: String,
    var data: List<CategoryDetail>

)
