/*
 * Maps a millisecond timestamp to its lunar date and back to a solar date, optionally moved to the
 * current year, keeping the original time of day.
 */
package com.obritro.daoshuri.appwidget

import com.github.heqiao2010.lunar.LunarCalendar

import java.util.Calendar

fun LunarCalendar.toSolarCalendar(): Calendar =
    LunarCalendar.lunar2Solar(
        lyear,
        lmonth,
        ldate,
        isLeapMonth
    )

fun Long.convertLunar(autoMoveYear: Boolean = false): Long {
    val calendar = Calendar.getInstance()
    val year = calendar.get(Calendar.YEAR)

    calendar.setTimeInMillis(this)
    val lunarCalendar = LunarCalendar.solar2Lunar(calendar)
    // year is read before setTimeInMillis, so it is the current year. Moving happens only for past
    // years: a timestamp three years back keeps its lunar month, day and leap flag, with the lunar
    // year set to the current year number.
    val solarCalendar = if (autoMoveYear && year > calendar.get(Calendar.YEAR)) {
        LunarCalendar(
            year,
            lunarCalendar.lmonth,
            lunarCalendar.ldate,
            lunarCalendar.isLeapMonth
        ).toSolarCalendar()
    } else {
        lunarCalendar.toSolarCalendar()
    }
    //处理时间
    solarCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
    // lunar2Solar yields only a date, so hour, minute, second and millisecond are copied from the
    // input and the result keeps its time of day.
    solarCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
    solarCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND))
    solarCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND))

    return solarCalendar.timeInMillis
}
