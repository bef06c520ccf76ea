/*
 * Checks DatetimeConvert.toDatetime on dashed, dotted, spaced, compact and time-only text, on how
 * its boolean flag orders day and month in slash dates, and on which impossible or unreadable
 * values it rejects with KDBizException. Results are read through the date part, the time part and
 * the only-date and only-time flags.
 */
package kd.fi.cas.util.dateconvert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.exception.KDBizException;

public class DatetimeConvertTest {

    /**
     * Asserts year, month and day in that order, so a failure names the first field that differs.
     */
    private static void assertDate(DateTimeParserResult r, int year, int month, int day) {
        assertEquals(year, r.getDatePart().getYear());
        assertEquals(month, r.getDatePart().getMonth());
        assertEquals(day, r.getDatePart().getDay());
    }

    @Test
    public void parsesDateAndTimeForms() throws Exception {
        DateTimeParserResult r = DatetimeConvert.toDatetime("2016-9-1-12:30:45", true);
        assertDate(r, 2016, 9, 1);
        assertEquals(45, r.getTimePart().getSecond());
        r = DatetimeConvert.toDatetime("5 Mar 2020 8:15", true);
        assertDate(r, 2020, 3, 5);
        assertEquals(8, r.getTimePart().getHour());
        r = DatetimeConvert.toDatetime("2016.09.01 12:00:00", true);
        assertDate(r, 2016, 9, 1);
        assertEquals(12, r.getTimePart().getHour());
        // Eight bare digits read as year, month and day, with no time part.
        r = DatetimeConvert.toDatetime("20160102", true);
        assertDate(r, 2016, 1, 2);
        assertTrue(r.isOnlyDate());
        assertFalse(r.isHasTimePart());
        // Four bare digits read as hour and minute only: "1230" is 12:30.
        r = DatetimeConvert.toDatetime("1230", true);
        assertTrue(r.isOnlyTime());
        assertEquals(30, r.getTimePart().getMinute());
        // Blank text gives null and does not throw.
        assertNull(DatetimeConvert.toDatetime("  ", true));
    }

    @Test
    public void monthFirstSwapsOnlyTheDayMonthPattern() throws Exception {
        // With false, "01/09/2016" is 9 January; with true it is 1 September. The ISO and compact
        // forms below read the same under either flag.
        assertDate(DatetimeConvert.toDatetime("01/09/2016", false), 2016, 1, 9);
        assertDate(DatetimeConvert.toDatetime("01/09/2016", true), 2016, 9, 1);
        assertDate(DatetimeConvert.toDatetime("2016-09-01", false), 2016, 9, 1);
        assertDate(DatetimeConvert.toDatetime("20160901", false), 2016, 9, 1);
        // With true the first number is the day, so a first number of 13 is valid as the day in
        // December.
        assertDate(DatetimeConvert.toDatetime("13/12/2016", true), 2016, 12, 13);
    }

    @Test
    public void rejectsUnreadableOrOutOfRange() throws Exception {
        // Each text must throw: 30 February, hour 25, seven digits, month 25 under the true flag,
        // and month 13 in the dashed form with a time.
        for (String text : new String[]{"2016-02-30", "2016-01-01 25:00", "1234567", "13/25/2016", "2016-13-01-10:00"}) {
            try {
                DatetimeConvert.toDatetime(text, true);
                fail(text);
            } catch (KDBizException expected) {
                // rejected
            }
        }
        // 2016 is a leap year, so 29 February is accepted while 30 February above is not.
        assertDate(DatetimeConvert.toDatetime("2016-02-29", true), 2016, 2, 29);
    }
}
