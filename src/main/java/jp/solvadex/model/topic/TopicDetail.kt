/*
 * Carries one topic record, and every field may be null.
 */
package jp.solvadex.model.topic

data class TopicDetail(
        var id:Int?,
        var web_admin_id:Int?,
        var title:String?,
        var topic:String?,
        var casted_start_period:String?,
        var end_period:String?,
        var created:String?,
        var modified:String?,
        var deleted:String?
)
