/*
 * Holds a folder id, a nullable folder string and a nullable File list, which callers must check
 * before reading.
 */
package jp.solvadex.model.folder

data class FolderDetail (
    var id: Int,
    var folder: String?,
    var files: List<File>?
)
