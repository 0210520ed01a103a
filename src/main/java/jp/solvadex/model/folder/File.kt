/*
 * Holds a file id, a nullable file string and a nullable folder_id integer.
 */
package jp.solvadex.model.folder

data class File (
    var id: Int,
    var file: String?,
    var folder_id: Int?
)
