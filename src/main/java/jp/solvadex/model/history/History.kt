/*
 * Groups a status string and message with a list of HistoryDetail records.
 */
package jp.solvadex.model.history

data class History (
    var status: String,
    var message: String,
    var data: List<HistoryDetail>
)
