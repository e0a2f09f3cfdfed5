/*
 * Request body carrying a single flag: whether the change is approved.
 */
package request

data class IngredientChangeApprovalRequest(
    val approved: Boolean
)
