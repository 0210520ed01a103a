package jp.solvadex.model.ranking

/**アクセス解析データ格納モデル*/
data class ArticleLog(
    var favorite_count_sum: Int?,
    var view_count_sum: Int?
)
