/*
 * Holds one entry of Questionnaire.data, with nullable date strings and a nullable
 * AnsweredQuestionnaire.
 */
package jp.solvadex.model.questionnaire

data class QuestionnaireDetail(
    var id: Int,
    var title: String,
    var casted_created: String?,
    var start: String?,
    var end: String?,
    var questionnaire: AnsweredQuestionnaire?
)
