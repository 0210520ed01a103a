/*
 * Pairs a status and message with a list of slide detail entries.
 */
package jp.solvadex.model.slide

data class Slide(

        var status: String,
        var message: String,
        var data: List<SlideDetail>

)
