/*
 * Bundles status and message strings with a non-null list of FolderDetail entries.
 */
package jp.solvadex.model.folder

data class Folder (
    var status: String,
    var message: String,
    var data: List<FolderDetail>
)
