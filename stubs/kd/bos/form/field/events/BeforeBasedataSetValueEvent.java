/*
 * Stand-in for the host platform's event before picked base data is written into a field: the
 * picked value, which a listener may cancel.
 */
package kd.bos.form.field.events;

public class BeforeBasedataSetValueEvent {

    private final Object value;
    private boolean cancel;

    public BeforeBasedataSetValueEvent(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
