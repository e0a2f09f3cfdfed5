/*
 * Holds one story's picture-load state, keyed by id; after construction only updateStatus changes
 * it.
 */
package ah

/** How far a story's picture has loaded. */
class BannerStatus(val id: Int, status: Status) {

    var status: Status = status
        private set

    fun updateStatus(status: Status) {
        this.status = status
    }

    enum class Status { LOADING, FAILED, SUCCESS }
}
