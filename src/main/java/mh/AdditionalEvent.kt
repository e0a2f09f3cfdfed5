/*
 * Events of the additional-products list; both kinds carry the same two ids.
 */
package mh

/** A tap on an additional product's + or -: its group and id. */
sealed class AdditionalEvent(val groupId: Int, val id: Int) {
    class AdditionalItemAdded(groupId: Int, id: Int) : AdditionalEvent(groupId, id)
    class AdditionalItemRemoved(groupId: Int, id: Int) : AdditionalEvent(groupId, id)
}
