/*
 * Wraps one mutable inquiry string, which Inquiry carries as its error field.
 */
package jp.solvadex.model.inquiry

data class InquiryError (
        var inquiry: String
)
