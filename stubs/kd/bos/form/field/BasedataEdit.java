/*
 * Stand-in for the host platform's base-data field control: it keeps the listeners added to it,
 * and firing an event (as the form does on a lookup or a pick) calls them in order.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeBasedataSetValueEvent;
import kd.bos.form.field.events.BeforeBasedataSetValueListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeBasedataSetValueListener> setValueListeners = new ArrayList<>();
    private final List<BeforeF7SelectListener> f7SelectListeners = new ArrayList<>();

    public void addBeforeBasedataSetValueListener(BeforeBasedataSetValueListener listener) {
        setValueListeners.add(listener);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7SelectListeners.add(listener);
    }

    public void fireBeforeBasedataSetValue(BeforeBasedataSetValueEvent event) {
        setValueListeners.forEach(listener -> listener.beforeBasedataSetValue(event));
    }

    public void fireBeforeF7Select(BeforeF7SelectEvent event) {
        f7SelectListeners.forEach(listener -> listener.beforeF7Select(event));
    }
}
