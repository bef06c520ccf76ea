/*
 * Stand-in for the host platform's field editor control: a control bound to a field, which may
 * be required.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private boolean mustInput;

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
