package jp.solvadex.model.questionnaire

/**アンケートデータ格納モデル*/
data class Questionnaire(
    var status: String,
    var message: String,
    var data: List<QuestionnaireDetail>?
)
