/*
 * What DatetimeConvert.toDatetime returns: the date and time parts and which of them the text
 * held. Both parts count as present until the parser clears a flag.
 */
package kd.fi.cas.util.dateconvert;

public class DateTimeParserResult {
    private DatePart datePart;
    private TimePart timePart;
    private boolean onlyDate;
    private boolean onlyTime;
    private boolean hasDatePart = true;
    private boolean hasTimePart = true;

    public DatePart getDatePart() {
        return datePart;
    }

    public void setDatePart(DatePart datePart) {
        this.datePart = datePart;
    }

    public TimePart getTimePart() {
        return timePart;
    }

    public void setTimePart(TimePart timePart) {
        this.timePart = timePart;
    }

    public boolean isOnlyDate() {
        return onlyDate;
    }

    public void setOnlyDate(boolean onlyDate) {
        this.onlyDate = onlyDate;
    }

    public boolean isOnlyTime() {
        return onlyTime;
    }

    public void setOnlyTime(boolean onlyTime) {
        this.onlyTime = onlyTime;
    }

    public boolean isHasDatePart() {
        return hasDatePart;
    }

    public void setHasDatePart(boolean hasDatePart) {
        this.hasDatePart = hasDatePart;
    }

    public boolean isHasTimePart() {
        return hasTimePart;
    }

    public void setHasTimePart(boolean hasTimePart) {
        this.hasTimePart = hasTimePart;
    }
}
