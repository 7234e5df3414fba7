package app.network

import android.content.ContentResolver
import android.net.Uri
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.FileNotFoundException

// [name] is accepted but not used when writing the body
class UriRequestBody(val uri: Uri, val contentResolver: ContentResolver, name: String?) : RequestBody() {
    override fun contentType(): MediaType? {
        return MediaType.parse("multipart/form-data");
    }

    @Throws(FileNotFoundException::class)
    override fun writeTo(sink: BufferedSink) {
        // Opens a new stream on each write; a null stream from the resolver throws
        // NullPointerException.
        val inputStream = contentResolver.openInputStream(uri)!!;
        val source = Okio.source(inputStream);
        // Closing the source closes the stream, also when the write fails.
        source.use { sink.writeAll(it) }
    }
}
