/*
 * Breaks a Joda Duration into calendar-style parts relative to now. calculateYMDDistance applies
 * the duration to the current DateTime, subtracting it when reverse is set. It then takes year,
 * month and day differences between the later and earlier instant, borrowing a month when days go
 * negative. calculateYMDHMSDistance appends hour, minute and second remainders, while
 * calculateDHMSDistance uses whole days instead. A negative duration yields negated parts.
 */
package com.obritro.daoshuri.appwidget

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.Duration

fun Duration.calculateYMDDistance(reverse: Boolean): List<Int> {
    val date = DateTime.now()
    val dt = if (reverse) {
        date.minus(this)
    } else {
        date.plus(this)
    }
    // The sign comes from the duration alone, not from reverse, so a positive duration with
    // reverse true still gives positive parts.
    val isNegative = millis < 0
    if (date.isEqual(dt)) {
        return listOf(0, 0, 0)
    }
    val from: DateTime
    val to: DateTime

    // from is always the later instant, so the raw year difference is never negative.
    if (date.isBefore(dt)) {
        from = dt
        to = date
    } else {
        from = date
        to = dt
    }
    var year = from.year - to.year
    var month = from.monthOfYear - to.monthOfYear
    var day = from.dayOfMonth - to.dayOfMonth
    if (day < 0) {
        month--
        if (month < 0) {
            year--
            month = 12 + from.monthOfYear - to.monthOfYear - 1
        }
        // Borrowed days use the length of to's month. From day 5 of month 3 to day 20 of month 1:
        // month 2 becomes 1, and day = 5 + 31 - 20 = 16.
        day = from.dayOfMonth + to.totalDaysOfMonth() - to.dayOfMonth

    } else if (month < 0) {
        year--
        month = 12 + from.monthOfYear - to.monthOfYear
    }
    return if (isNegative) {
        listOf(-year, -month, -day)
    } else {
        listOf(year, month, day)
    }
}


/**
 * Leap years follow the Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
 */
private fun DateTime.totalDaysOfMonth(): Int {
    return if (monthOfYear == 2) {
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            29
        } else {
            28
        }
    } else {
        if (listOf(1, 3, 5, 7, 8, 10, 12).contains(monthOfYear)) {
            31
        } else {
            30
        }
    }
}

fun Duration.calculateYMDHMSDistance(reverse: Boolean): List<Int> {
    val ymd = calculateYMDDistance(reverse).toMutableList()
    ymd.add(hoursDistance())
    ymd.add(minutesDistance())
    ymd.add(secondsDistance())
    return ymd
}


/**
 * standardDays truncates toward zero; 90,061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
 */
fun Duration.calculateDHMSDistance(): List<Int> {
    val d = standardDays.toInt()
    val h = hoursDistance()
    val m = minutesDistance()
    val s = secondsDistance()
    return listOf(d, h, m, s)
}

private fun Duration.isNegative(): Boolean {
    return millis < 0
}

/**
 * standardHours truncates toward zero and % keeps the sign, so -50 hours gives -2. The -abs branch
 * leaves a negative value unchanged.
 */
private fun Duration.hoursDistance(): Int {
    val isNegative = isNegative()
    val hours =
        if (isNegative) -abs(standardHours) else standardHours
    return (hours % 24).toInt()
}

private fun Duration.minutesDistance(): Int {
    val isNegative = isNegative()
    val minutes =
        if (isNegative) -abs(standardMinutes) else standardMinutes
    return (minutes % 60).toInt()
}

private fun Duration.secondsDistance(): Int {
    val isNegative = isNegative()
    val seconds =
        if (isNegative) -abs(standardSeconds) else standardSeconds
    return (seconds % 60).toInt()
}
