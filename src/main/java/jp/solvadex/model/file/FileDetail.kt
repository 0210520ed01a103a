/*
 * Pairs an integer id with a nullable file string; both are mutable.
 */
package jp.solvadex.model.file

data class FileDetail (
    var id: Int,
    var file: String?
)
