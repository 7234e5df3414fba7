/*
 * Serializable post entities, so they can travel inside StepData's serialized form; PhotoContent's
 * fields stay null until an upload answers.
 */
package app.entity

import android.net.Uri
import java.io.Serializable

/** A post's photo; id and url are what the server answered for its upload. */
open class PhotoContent : Serializable {
    var id: String? = null
    var url: String? = null
}

/** A photo read from a content Uri. */
class PhotoUriContent(uri: Uri?) : PhotoContent() {
    /**
     * Kept as a string, which Java serialization can carry; uri parses a fresh Uri on every read
     * and is null when none was given.
     */
    private val uriString: String? = uri?.toString()

    val uri: Uri?
        get() = uriString?.let { Uri.parse(it) }
}

/** The feed that FeedService posts: its contents and the ids of the photos it names. */
class ErrorHandler(var contents: String) : Serializable {
    var id: String? = null
    var photos: List<String> = emptyList()
}
