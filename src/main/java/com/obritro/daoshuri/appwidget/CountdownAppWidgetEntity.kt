/*
 * Describes one countdown item for the widget, with Gson names matching the field names, and
 * parcels it field by field. startDate and endDate are private; callers read safeStartDate and
 * safeStartDateEnd instead. These pass the stored timestamp through convertLunar when the matching
 * lunar flag is set, and otherwise return it unchanged. The CREATOR reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.obritro.daoshuri.appwidget

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.google.gson.annotations.SerializedName

data class CountdownAppWidgetEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("startDate")
    private val startDate: Long,
    @SerializedName("endDate")
    private val endDate: Long?,
    @SerializedName("timeUnit")
    val timeUnit: Int,
    @SerializedName("decrease")
    val decrease: Boolean,
    @SerializedName("backgroundPath")
    val backgroundPath: String?,
    @SerializedName("lunarDate")
    val lunarDate: Boolean,
    @SerializedName("lunarDateEnd")
    val lunarDateEnd: Boolean,
    @SerializedName("autoMoveLunarDate")
    val autoMoveLunarDate: Boolean,
) : Parcelable {

    //安全的获取农历时间戳
    val safeStartDate: Long
        get() {
            // Every read of safeStartDate logs the whole entity and the chosen date under
            // widget_debug, so reading it in a loop logs once per read.
            Log.d("widget_debug", "obj: $this")
            return if (lunarDate) {
                // apply returns the converted value itself; the log inside is only a side effect.
                startDate.convertLunar(autoMoveLunarDate).apply {
                    Log.d("widget_debug", "date: $this")
                }
            } else startDate.apply {
                Log.d("widget_debug", "startDate: $this")
            }
        }

    val safeStartDateEnd: Long?
        get() = if (lunarDateEnd) {
            // A null end date stays null; only a present value is converted, using the same
            // autoMoveLunarDate flag as the start date.
            endDate?.let { it.convertLunar(autoMoveLunarDate) }
        } else {
            endDate
        }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CountdownAppWidgetEntity> {
            override fun createFromParcel(parcel: Parcel): CountdownAppWidgetEntity {
                return CountdownAppWidgetEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<CountdownAppWidgetEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeLong(startDate)
        // Same 0/1 scheme as the wrapper: the flag tells the reader whether a long follows.
        if (endDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(endDate)
        }
        parcel.writeInt(timeUnit)
        // Booleans go out as 1 or 0; the reader treats any nonzero int as true.
        parcel.writeInt(if (decrease) 1 else 0)
        parcel.writeString(backgroundPath)
        parcel.writeInt(if (lunarDate) 1 else 0)
        parcel.writeInt(if (lunarDateEnd) 1 else 0)
        parcel.writeInt(if (autoMoveLunarDate) 1 else 0)
    }
}
