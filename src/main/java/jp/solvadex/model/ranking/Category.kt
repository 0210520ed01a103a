package jp.solvadex.model.ranking

/**アクセス解析データ格納モデル*/
data class Category(
    var category: String?
)
