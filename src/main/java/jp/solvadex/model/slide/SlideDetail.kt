/*
 * Holds one slide entry; only its three Int ids cannot be null.
 */
package jp.solvadex.model.slide

data class SlideDetail(

        var id: Int,
        var number_id: Int,
        var web_admin_id: Int,
        var img_name_slide: String?,
        var url: String?,
        var modified: String?,
        var title: String?,
        var date_str: String?
)
