/*
 * Holds one category as an integer id and its non-null text.
 */
package jp.solvadex.model.category

data class CategoryDetail (
    var id: Int,
    var category:String
)
