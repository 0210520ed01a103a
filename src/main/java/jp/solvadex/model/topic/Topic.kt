/*
 * Same shape as Tops, but its list holds TopicDetail entries.
 */
package jp.solvadex.model.topic

data class Topic(
        var status:String,
        var message:String,
        var data:List<TopicDetail>
)
