/*
 * Checks the String extensions that turn server and picker values into labels, day counts and
 * server timestamps. Each kind is checked for readable, empty and unreadable input. Tests that
 * depend on the time zone change the JVM default zone and restore it in finally, so later tests
 * see the original zone.
 */
package com.example.myapplication.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun wodRecordAndBirthDatesBecomeLabels() {
        // The expected label starts with a space. The ISO timestamp, the plain date and both
        // day-month-year forms, padded or not, all give this label.
        val label = " Tuesday 05 De March Del 2024"
        assertEquals(label, "2024-03-05T00:00:00.000Z".simpleDateYYMMDD())
        assertEquals(label, "2024-03-05".simpleDateYYMMDD())
        assertEquals(label, "05-03-2024".simpleDate())
        assertEquals(label, "5-3-2024".simpleDate())
        assertEquals("05 Mar 2024", "2024-03-05".birthDateSmall())
    }

    @Test
    fun unreadableDatesGiveAnEmptyLabel() {
        // The input also serves as the assertion message, so a failure names the value that broke.
        for (bad in listOf("", "sin fecha", "2024/03/05")) {
            assertEquals(bad, "", bad.simpleDateYYMMDD())
            assertEquals(bad, "", bad.simpleDate())
            assertEquals(bad, "", bad.birthDateSmall())
        }
    }

    @Test
    fun periodsCountInDays() {
        assertEquals(5, "5".getDays())
        assertEquals(1, "1.day".getDays())
        // Weeks count 7 days, months 30 and years 360: 2 weeks give 14 and 3 months give 90.
        assertEquals(14, "2.weeks".getDays())
        assertEquals(90, "3.months".getDays())
        assertEquals(360, "1.year".getDays())
        assertEquals(4, "4.fortnights".getDays()) // an unknown period: the number itself
        assertEquals(1, "1.2.weeks".getDays()) // not "number.period": days
        // With no number before the period, the number parse fails and throws.
        assertThrows(NumberFormatException::class.java) { "months".getDays() }
    }

    /** Runs [block] with the gym's time zone as the device's (UTC-6, no daylight saving). */
    private fun inGymZone(block: () -> Unit) {
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"))
        try { block() } finally { TimeZone.setDefault(saved) }
    }

    @Test
    fun calendarAndServerDatesCrossMonthAndYearEdges() = inGymZone {
        // The expected value is local midnight of the day written in the string, so the UTC
        // midnight is not pulled back to the previous evening in this UTC-6 zone.
        assertEquals(GregorianCalendar(2024, 1, 29).time, dateRoutine("2024-02-29T00:00:00.000Z"))
        assertNull(dateRoutine(""))
        assertNull(dateRoutine("sin fecha"))
        assertEquals("", "sin fecha".simpleDateTimeServer())
        // day and hour, moved by the visibility's day offset
        assertEquals("2024-02-29T13:30:00.000Z", "1-03-2024 07:30:00".dateTimeServerYYYYMMDD(-1))
        // Six hours are added to reach UTC: 18:05 local becomes 00:05 on the next day, which here
        // crosses into a new year.
        assertEquals("2025-01-01T00:05:00.000Z", "31-12-2024 18:05:00".dateTimeServerYYYYMMDD(0))
        // an unreadable one counts from now
        val inTwoDays = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("GMT") }
            .format(System.currentTimeMillis() + 2 * 86_400_000L)
        // The expected value is now plus two days, formatted in GMT like the server string.
        // take(10) compares only the date, because the time part follows the clock.
        assertEquals(inTwoDays, "sin fecha".dateTimeServerYYYYMMDD(2).take(10))
    }

    @Test
    fun aPickedDayAndTheBirthdaysMonthAreSentAsThatDayInEveryZone() {
        val saved = TimeZone.getDefault()
        // One zone lies east of UTC and one west; in both, the picked day comes out as UTC
        // midnight of that same day, with no offset shift.
        for (zone in listOf("Europe/Madrid", "America/Mexico_City")) {
            TimeZone.setDefault(TimeZone.getTimeZone(zone))
            try {
                assertEquals(zone, "2024-03-01T00:00:00.000Z", "2024-03-01".simpleDateTimeServerYYYYMMDD())
                assertEquals(zone, "2024-03-01T00:00:00.000Z", "1-03-2024".simpleDateTimeServer())
            } finally { TimeZone.setDefault(saved) }
        }
    }

    @Test
    fun pickedTimesBecomeServerAndAmPmTimes() {
        // Hours and minutes are padded to two digits, and seconds are fixed at 00.
        assertEquals("07:05:00", "7:5".timeToServer())
        assertEquals("23:59:00", "23:59".timeToServer())
        assertEquals("07:05 AM", "7:5".timeToStringAMPM())
        assertEquals("12:00 PM", "12:0".timeToStringAMPM())
        // Hour 0 reads as 12 AM and hour 12 as 12 PM, the two edges of the 12-hour clock.
        assertEquals("12:30 AM", "0:30".timeToStringAMPM())
        // Empty and non-numeric times give an empty string instead of throwing.
        assertEquals("", "".timeToServer())
        assertEquals("", "siete".timeToStringAMPM())
    }
}
