// CorruptionHandler is internal to datastore-core; its public ReplaceFileCorruptionHandler has the same form.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.transform

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler

class NewDataTransform(private val produceNewData: (CorruptionException) -> Any?) : CorruptionHandler<Any?> {
    override suspend fun handleCorruption(input: CorruptionException): Any? {
        // Returns whatever the supplied function produces, null included, unchanged.
        return produceNewData.invoke(input)
    }
}
