/*
 * Pairs a status and message with a list of thread details.
 */
package jp.solvadex.model.thread

data class Thread (

        var status: String,
        var message: String,
        var data: List<ThreadDetail>
)
