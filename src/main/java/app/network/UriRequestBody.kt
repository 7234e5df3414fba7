package app.network

import R2.j_2
import R2.l_2
import android.content.ContentResolver
import android.net.Uri
import b3.d_2
import java.io.FileNotFoundException

// [name] is accepted but not used when writing the body
class UriRequestBody(val uri: Uri, val contentResolver: ContentResolver, name: String?) : l_2() {
    override fun b(): j_2? {
        return j_2.d("multipart/form-data");
    }

    @Throws(FileNotFoundException::class)
    override fun f(sink: d_2) {
        // Opens a new stream on each write; a null stream from the resolver throws
        // NullPointerException.
        val inputStream = contentResolver.openInputStream(uri)!!;
        val source = b3.l_2.h(inputStream);
        sink.e0(source);
    }
}
