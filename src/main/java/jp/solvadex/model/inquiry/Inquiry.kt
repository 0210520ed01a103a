/*
 * Holds a mutable status, message and nested InquiryError, none of which may be null.
 */
package jp.solvadex.model.inquiry

data class Inquiry(
        var status: String,
        var message: String,
        var error: InquiryError
)
