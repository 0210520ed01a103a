/*
 * Holds an operation's status string and an optional error message.
 */
package jp.solvadex.model

data class Reminder (
    var status  : String,
    var message : String?        // error message
)
