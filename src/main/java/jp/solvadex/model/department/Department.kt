/*
 * Pairs a status and message with a non-null list of DepartmentDetail entries.
 */
package jp.solvadex.model.department

data class Department (
        var status:String,
        var message: String,
        var data : List<DepartmentDetail>

        )
