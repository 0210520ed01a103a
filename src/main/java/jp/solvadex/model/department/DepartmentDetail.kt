/*
 * Holds one department's id and name, both nullable, unlike CategoryDetail's fields.
 */
package jp.solvadex.model.department

data class DepartmentDetail(
        var id: Int?,
        var department: String?
)
