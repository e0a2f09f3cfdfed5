/*
 * Answer to an image upload: the returned url, null if none.
 */
package response

data class UploadImageResponse(
    val url: String? = null
)
