/*
 * Rebuilds Message objects from a Parcel through Message's Parcel constructor and supplies
 * null-filled arrays of a requested size.
 */
package com.belmefen.sdk.internal.parcel

import android.os.Parcel
import android.os.Parcelable
import com.belmefen.sdk.model.Message

internal class MessageCreator : Parcelable.Creator<Message?> {
    override fun createFromParcel(parcel: Parcel): Message {
        return Message(parcel)
    }

    override fun newArray(size: Int): Array<Message?> {
        return arrayOfNulls(size)
    }
}
