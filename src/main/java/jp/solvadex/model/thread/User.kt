/*
 * Author record nested in ThreadDetail; only id is required.
 */
package jp.solvadex.model.thread

data class User(
        var id: Int,
        var img_name: String?,
        var staffname: String?
)
