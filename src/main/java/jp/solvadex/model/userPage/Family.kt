/*
 * Carries one family member's record alongside a status string, an optional message and per-field
 * errors; gender, birth year and image name are nullable.
 */
package jp.solvadex.model.userPage

data class Family(
	var status: String,
	var message: String?,
	var error: FamilyError?,
	var id: Int,
	var web_admin_id: Int,
	var user_id: Int,
	var name: String,
	var relation: Int,
	var gender: Int?,
	var birth_year: Int?,
	var birth_month: Int,
	var birth_day: Int,
	var img_name: String?,
	var created: String,
	var modified: String
)
