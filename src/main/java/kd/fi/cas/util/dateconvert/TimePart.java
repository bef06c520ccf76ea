/*
 * The time part of a parsed date/time text: hour, minute and second, each tracked as set apart
 * from its value, so "00:00" is not empty and "12" sets the hour only. check() accepts an empty
 * part, otherwise each set field must lie within 0-23 / 0-59 / 0-59.
 */
package kd.fi.cas.util.dateconvert;

public class TimePart {
    private Integer hour;
    private Integer minute;
    private Integer second;

    public int getHour() {
        return hour == null ? 0 : hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute == null ? 0 : minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second == null ? 0 : second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public boolean isEmpty() {
        return hour == null && minute == null && second == null;
    }

    public boolean check() {
        return inRange(hour, 23) && inRange(minute, 59) && inRange(second, 59);
    }

    private static boolean inRange(Integer value, int max) {
        return value == null || (value >= 0 && value <= max);
    }
}
