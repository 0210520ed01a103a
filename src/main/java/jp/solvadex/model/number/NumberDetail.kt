/*
 * Pairs an integer id with a number that is kept as a string.
 */
package jp.solvadex.model.number

data class NumberDetail (
        var id: Int,
        var number: String)
