/*
 * The date part of a parsed date/time text: year, month and day, each tracked as set or not, and
 * whether the day came before the month. check() accepts an empty part, otherwise needs a month
 * of 1-12 and a day within that month, leap years counted.
 */
package kd.fi.cas.util.dateconvert;

public class DatePart {
    private Integer year;
    private Integer month;
    private Integer day;
    private boolean dayFirst;

    public int getYear() {
        return year == null ? 0 : year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month == null ? 0 : month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day == null ? 0 : day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isDayFirst() {
        return dayFirst;
    }

    public void setDayFirst(boolean dayFirst) {
        this.dayFirst = dayFirst;
    }

    public boolean isEmpty() {
        return year == null && month == null && day == null;
    }

    public boolean check() {
        if (isEmpty()) {
            return true;
        }
        int m = getMonth();
        if (m < 1 || m > 12) {
            return false;
        }
        int d = getDay();
        return d >= 1 && d <= java.time.YearMonth.of(getYear(), m).lengthOfMonth();
    }
}
