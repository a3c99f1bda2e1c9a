/*
 * Carries a map from string keys to nullable lists of countdown entities across a Parcel.
 * writeToParcel and CREATOR.createFromParcel must stay in lockstep: a presence flag for the map,
 * its size, then for each entry the key, a presence flag for the list, its size, and each entity
 * in the entity's own parcel layout. Any change to the order on one side must be mirrored on the
 * other, or every later read is misaligned.
 */
package com.obritro.daoshuri.appwidget

import android.os.Parcel
import android.os.Parcelable

data class CountdownAppWidgetDataWrapper4x4(
    val dataMap: Map<String, List<CountdownAppWidgetEntity>?>?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0/1 flag stands in for null, so the reader knows whether a size and entries follow.
        if (dataMap == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dataMap.size)

            dataMap.forEach {
                parcel.writeString(it.key)

                if (it.value == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    // Map.Entry.value cannot be smart-cast, so the safe calls remain even though
                    // null was handled above; the ?: 0 is never taken here.
                    parcel.writeInt(it.value?.size ?: 0)
                    it.value?.forEach { child ->
                        child.writeToParcel(parcel, flags)
                    }
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CountdownAppWidgetDataWrapper4x4> {
            override fun createFromParcel(parcel: Parcel): CountdownAppWidgetDataWrapper4x4 {
                return CountdownAppWidgetDataWrapper4x4(
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        mutableMapOf<String, List<CountdownAppWidgetEntity>?>().apply {
                            repeat(parcel.readInt()) {
                                put(
                                    parcel.readString() ?: "",
                                    if (parcel.readInt() == 0) {
                                        null
                                    } else {
                                        arrayListOf<CountdownAppWidgetEntity>().apply {
                                            // Each element is read by the entity CREATOR, so the
                                            // entity's field order decides the bytes between each
                                            // list size and the next key.
                                            repeat(parcel.readInt()) {
                                                add(
                                                    CountdownAppWidgetEntity.CREATOR.createFromParcel(
                                                        parcel
                                                    )
                                                )
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<CountdownAppWidgetDataWrapper4x4?> {
                return arrayOfNulls(size)
            }
        }
    }
}
