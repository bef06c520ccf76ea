/*
 * Stand-in for the host platform's base class of form plug-ins: the view it is bound to.
 */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;

    @Override
    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
