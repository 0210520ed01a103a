package jp.solvadex.model.ranking

/**
 * アクセス解析データ格納モデル
 * データ一つ分を格納するデータクラス
 */
data class RankingDetail(
    var id: Int,
    var title: String?,
    var subtitle: String?,
    var category: Category,
    var img_name: String?,
    var start_period: String?,
    var casted_start_period: String?,
    var article_logs: ArticleLog?
)
