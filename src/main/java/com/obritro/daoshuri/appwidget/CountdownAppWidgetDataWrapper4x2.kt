/*
 * Parcelable holder of a nullable map of nullable widget entities.
 */
package com.obritro.daoshuri.appwidget

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CountdownAppWidgetDataWrapper4x2(
    val dataMap: Map<String, CountdownAppWidgetEntity?>?
): Parcelable
