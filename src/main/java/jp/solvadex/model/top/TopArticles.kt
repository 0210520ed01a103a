/*
 * Article record where only id and category are required; the ArticleLogs and Histories lists may
 * be null.
 */
package jp.solvadex.model.top

data class TopArticles(
        var id: Int,
        var title: String?,
        var subtitle: String?,
        var category: TopCategories,
        var img_name: String?,
        var start_period: String?,
        var casted_start_period: String?,
        var article_logs: List<ArticleLogs>?,
        var histories: List<Histories>?
)
