/*
 * Holds optional lists of LangTopic entries, one per short language code, and is loaded through
 * kotlinx serialization. It is also Parcelable, but nothing is written to the parcel, so an
 * unparcelled instance equals Topics() with every list null.
 */
package com.selmemex.mobilesdk.model.configuration

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Serialization uses the property names as keys; a key missing from the input leaves that list
 * null because every property defaults to null.
 */
@Serializable
data class Topics
(
    val en: List<LangTopic>? = null,
    val at: List<LangTopic>? = null,
    val be: List<LangTopic>? = null,
    val bg: List<LangTopic>? = null,
    val ca: List<LangTopic>? = null,
    val hr: List<LangTopic>? = null,
    val cy: List<LangTopic>? = null,
    val cs: List<LangTopic>? = null,
    val da: List<LangTopic>? = null,
    val de: List<LangTopic>? = null,
    val sv: List<LangTopic>? = null,
    val fi: List<LangTopic>? = null,
    val fr: List<LangTopic>? = null,
    val el: List<LangTopic>? = null,
    val et: List<LangTopic>? = null,
    val hu: List<LangTopic>? = null,
    val ie: List<LangTopic>? = null,
    val it: List<LangTopic>? = null,
    val lv: List<LangTopic>? = null,
    val lt: List<LangTopic>? = null,
    val ja: List<LangTopic>? = null,
    val mt: List<LangTopic>? = null,
    val nl: List<LangTopic>? = null,
    val no: List<LangTopic>? = null,
    val pl: List<LangTopic>? = null,
    val pt: List<LangTopic>? = null,
    val ro: List<LangTopic>? = null,
    val ru: List<LangTopic>? = null,
    val sk: List<LangTopic>? = null,
    val sl: List<LangTopic>? = null,
    val si: List<LangTopic>? = null,
    val es: List<LangTopic>? = null,
    val se: List<LangTopic>? = null,
    val tr: List<LangTopic>? = null,
    val zh: List<LangTopic>? = null,
) : Parcelable
{
    // Reads nothing from the parcel; every list stays null.
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // Nothing is written to the parcel.
    }

    override fun describeContents(): Int
    {
        // Zero means the flattened form holds no file descriptors or other special objects.
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
    // when it rebuilds a Topics from a Parcel.
    companion object CREATOR : Parcelable.Creator<Topics>
    {
        override fun createFromParcel(parcel: Parcel): Topics
        {
            return Topics(parcel)
        }

        override fun newArray(size: Int): Array<Topics?>
        {
            // Slots stay null until the Parcel fills them.
            return arrayOfNulls(size)
        }
    }


}
