/*
 * Pairs a user id with an article id, plus a nullable favorited value, period string and nested
 * Article.
 */
package jp.solvadex.model.history

data class HistoryDetail(
    var id: Int,
    var user_id: Int,
    var article_id: Int,
    var favorited: Int?,
    var casted_start_period: String?,
    var article: Article?
)
