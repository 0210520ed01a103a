/*
 * Wraps one nullable category string; TopArticles requires this wrapper to be non-null.
 */
package jp.solvadex.model.top

data class TopCategories(
        var category: String?
)
