package jp.solvadex.model.questionnaire

/**アンケート回答済データ格納モデル*/
data class AnsweredQuestionnaire(
    var id: Int,
    var title: String
)
