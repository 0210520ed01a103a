/*
 * Pairs an article id with a view count, both nullable.
 */
package jp.solvadex.model.top

data class ArticleLogs(
        var article_id: Int?,
        var view_count: Int?
)
