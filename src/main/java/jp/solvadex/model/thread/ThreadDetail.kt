/*
 * Mutable holder for one thread; only id is non-null, and nothing keeps user_id in step with the
 * nested User.
 */
package jp.solvadex.model.thread

data class ThreadDetail(
        var id: Int,
        var web_admin_id: Int?,
        var thread: String?,
        var thread_detail: String?,
        var created: String?,
        var modified: String?,
        var deleted: String?,
        var comment_created: String?,
        var user_id: Int?,
        var user: User?,
        var boards: ThreadComment?
)
