/*
 * Checks the countdown text with Joda's clock fixed at 2024-03-01 12:00. It covers each time unit,
 * the switch to the end date once the start has passed, sign handling, day counts across month and
 * year ends in the distance helpers, and how lunar dates are kept or moved to this year.
 */
package com.obritro.daoshuri.appwidget

import com.github.heqiao2010.lunar.LunarCalendar
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CountdownRulesTest {
    private val now = DateTime(2024, 3, 1, 12, 0)

    /**
     * Puts Joda's clock back after each test, since display and ymd fix it.
     */
    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    private fun display(start: DateTime, end: DateTime?, decrease: Boolean, timeUnit: Int, abs: Boolean = true): String {
        DateTimeUtils.setCurrentMillisFixed(now.millis)
        return AppWidgetHelper.calculateAndFormatDurationDisplay(start.millis, end?.millis, decrease, timeUnit, abs)
    }

    /**
     * Fixes the clock at from and measures from to to from, so a later from gives positive parts.
     */
    private fun ymd(from: DateTime, to: DateTime): List<Int> {
        DateTimeUtils.setCurrentMillisFixed(from.millis)
        return Duration(to, from).calculateYMDDistance(true)
    }

    @Test
    fun eachTimeUnitCountsDownAndUp() {
        val target = now.plusYears(1).plusMonths(2).plusDays(3).plusHours(4).plusMinutes(5).plusSeconds(6)
        // From 2024-03-01 to 2025-05-04 16:05:06 there are 365 days to 2025-03-01, 61 to May 1,
        // plus 3, which makes 429. The 4 hours do not add a full day.
        assertEquals("429", display(target, null, true, 0))
        assertEquals("1年2月3天", display(target, null, true, 1))
        assertEquals("429天4时5分6秒", display(target, null, true, 2))
        assertEquals("1年2月3天4时5分6秒", display(target, null, true, 3))
        // Counting up from a date 1 year, 2 months and 3 days back gives the same positive parts.
        assertEquals("1年2月3天", display(now.minusYears(1).minusMonths(2).minusDays(3), null, false, 1))
    }

    @Test
    fun passedStartCountsToEndOrShowsSign() {
        // The start has passed and an end is set, so the target becomes the end, 7 days ahead.
        assertEquals("7", display(now.minusDays(5), now.plusDays(7), true, 0))
        // Without an end, the target stays the passed start and Duration(now, start) is -5 days.
        // abs drops the sign in the next check.
        assertEquals("-5", display(now.minusDays(5), null, true, 0, abs = false))
        assertEquals("5", display(now.minusDays(5), null, true, 0))
        // 12 days after 2024-03-01 is 2024-03-13.
        assertEquals("2024-03-01 ~ 2024-03-13", AppWidgetHelper.formatPeriodDisplay(now.millis, now.plusDays(12).millis))
    }

    @Test
    fun distancesBorrowAcrossMonthsAndKeepSign() {
        // Jul 20 to Aug 20 is one month and Aug 20 to Sep 5 another 16 days, so what is short of a
        // month stays in days.
        assertEquals(listOf(0, 1, 16), ymd(DateTime(2024, 9, 5, 0, 0), DateTime(2024, 7, 20, 0, 0)))
        // 2023-12-20 to 2024-01-05 crosses a year end but is only 16 days.
        assertEquals(listOf(0, 0, 16), ymd(DateTime(2024, 1, 5, 0, 0), DateTime(2023, 12, 20, 0, 0)))
        // 2023-11-05 to 2024-02-05 is 3 months, then 5 more days.
        assertEquals(listOf(0, 3, 5), ymd(DateTime(2024, 2, 10, 0, 0), DateTime(2023, 11, 5, 0, 0)))
        // For -26 h 3 min 4 s, each part keeps the minus sign: -1 day, -2 hours, -3 minutes, -4
        // seconds.
        val back = Duration.standardHours(-26).minus(Duration.standardMinutes(3)).minus(Duration.standardSeconds(4))
        assertEquals(listOf(-1, -2, -3, -4), back.calculateDHMSDistance())
    }

    @Test
    fun lunarDatesAreKeptOrMovedToThisYear() {
        val kept = DateTime(2020, 5, 23, 10, 30).millis
        fun lunar(start: Long, autoMove: Boolean) =
            CountdownAppWidgetEntity("l", "Lunar", start, kept, 0, true, null, true, false, autoMove)
        // With autoMove false the start comes back unchanged, and with it true the end stays as
        // given.
        assertEquals(kept, lunar(kept, false).safeStartDate)
        assertEquals(kept, lunar(kept, true).safeStartDateEnd)

        // 2020-01-25 is the first day of the first lunar month.
        val moved = lunar(DateTime(2020, 1, 25, 8, 0).millis, true).safeStartDate
        // The expected date uses the device's current year, so the test follows the year it runs
        // in.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val expected = LunarCalendar.lunar2Solar(year, 1, 1, false).apply {
            set(Calendar.HOUR_OF_DAY, 8)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The start moves to the first day of the first lunar month of this year, keeping 08:00
        // with seconds and milliseconds at zero.
        assertEquals(expected.timeInMillis, moved)
    }
}
