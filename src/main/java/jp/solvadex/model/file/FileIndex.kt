/*
 * Bundles status and message strings with a non-null list of FileDetail entries.
 */
package jp.solvadex.model.file

data class FileIndex (
    var status: String,
    var message: String,
    var data: List<FileDetail>
)
