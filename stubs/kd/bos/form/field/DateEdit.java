/*
 * Stand-in for the host platform's date field control, with its earliest selectable date.
 */
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {

    private Date minDate;

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
