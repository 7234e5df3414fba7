/*
 * Step state for a post that parcels by writing the whole object as Serializable, so PhotoStepData
 * and FeedStepData come back as their own classes with photos and feed intact; CREATOR reads the
 * same form back.
 */
package app.step

import android.os.Parcel
import android.os.Parcelable
import app.entity.ErrorHandler
import app.entity.PhotoContent
import java.io.Serializable

/**
 * A post's steps: it travels in the step service's start intent. Its action starts at the first
 * of its actions.
 */
open class StepData(@JvmField var actions: List<StepAction>?) : Parcelable, Serializable {
    @JvmField
    var id: Int = -1

    @JvmField
    var action: StepAction? = actions?.firstOrNull()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every field, subclass fields included, must be Serializable, or writing fails at parcel
        // time.
        dest.writeSerializable(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StepData> {
            override fun createFromParcel(source: Parcel): StepData = source.readSerializable() as StepData
            override fun newArray(size: Int): Array<StepData?> = arrayOfNulls(size)
        }
    }
}

/** A post's photos, by name. */
open class PhotoStepData(actions: List<StepAction>?, val photos: Map<String, PhotoContent>) : StepData(actions)

/** A post with its photos and its feed: both the photo upload and the feed posting accept it. */
class FeedStepData(actions: List<StepAction>?, photos: Map<String, PhotoContent>, val feed: ErrorHandler) :
    PhotoStepData(actions, photos)
