/*
 * Stand-in for the host platform's bill form view: a form view whose model is a bill model and
 * that can refresh all its fields at once.
 */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void updateView();
}
