/*
 * Bundles status and message strings with a reassignable list of TopArticles.
 */
package jp.solvadex.model.top

data class Tops(
        var status:String,
        var message:String,
        var data:List<TopArticles>
)
