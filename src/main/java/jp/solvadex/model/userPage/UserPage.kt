/*
 * Pairs a status and a UserPageError with a list of UserPageDetail entries.
 */
package jp.solvadex.model.userPage

data class UserPage(
	var status: String,
	var error: UserPageError,
	var data: List<UserPageDetail>
)
