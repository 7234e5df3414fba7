package app.transform

import f0.a_2
import f0.b_2

class NewDataTransform(private val produceNewData: (a_2) -> Any?) : b_2 {
    override suspend fun a(input: a_2): Any? {
        // Returns whatever the supplied function produces, null included, unchanged.
        return produceNewData.invoke(input)
    }
}
