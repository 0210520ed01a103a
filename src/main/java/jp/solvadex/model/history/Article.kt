/*
 * Holds one article's id, title and category, plus a nullable image name and view total.
 */
package jp.solvadex.model.history

data class Article (
    var id: Int,
    var title: String,
    var category: Category,
    var img_name: String?,
    var view_sum: Int?
)
