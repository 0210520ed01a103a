/*
 * Nullable per-field error strings matching Family's editable fields, plus image extension and
 * size.
 */
package jp.solvadex.model.userPage

data class FamilyError(
	var img_ext: String?,
	var img_size: String?,
	var name: String?,
	var relation: String?,
	var gender: String?,
	var birth_year: String?,
	var birth_month: String?,
	var birth_day: String?
)
