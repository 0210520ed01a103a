/*
 * Holds a status, a message and a list of NumberDetail entries.
 */
package jp.solvadex.model.number

data class Number (
        var status: String,
        var message: String,
        var data: List<NumberDetail>
)
