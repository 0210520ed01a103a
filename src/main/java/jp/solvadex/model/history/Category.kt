/*
 * Wraps a single nullable category string, which each Article carries.
 */
package jp.solvadex.model.history

data class Category (
    var category: String?
)
