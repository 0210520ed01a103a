/*
 * Links user and article ids with a favorited value; all nullable.
 */
package jp.solvadex.model.top

data class Histories(
        var id: Int?,
        var user_id: Int?,
        var article_id: Int?,
        var favorited: Int?
)
