/*
 * Stand-in for the host platform's event before a base-data lookup list opens: the list's show
 * parameter, which a listener may narrow.
 */
package kd.bos.form.field.events;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent {

    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
