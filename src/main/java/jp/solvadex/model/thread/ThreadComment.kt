/*
 * Holds one thread comment; every field is nullable, so any may be absent.
 */
package jp.solvadex.model.thread

data class ThreadComment (
        var id:Int?,
        var user_id:Int?,
        var thread_id:Int?,
        var comment:String?,
        var created:String?,
        var modified:String?,
        var deleted:String?,
        var comment_num:Int?

)
