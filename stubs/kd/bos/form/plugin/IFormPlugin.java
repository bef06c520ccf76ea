/*
 * Stand-in for the host platform's form plug-in: code bound to one form view.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {

    IFormView getView();
}
