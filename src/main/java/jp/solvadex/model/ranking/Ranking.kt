package jp.solvadex.model.ranking

/**
 * アクセス解析データ格納モデル
 * rankingのjsonデータを格納するトップのデータクラス
 */
data class Ranking(
    var status: String,
    var message: String,
    var data: List<RankingDetail>
)
