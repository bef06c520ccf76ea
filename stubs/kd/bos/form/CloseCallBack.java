/*
 * Stand-in for the host platform's callback run when a shown form closes: the class that handles
 * it and the action id it is given.
 */
package kd.bos.form;

public class CloseCallBack {

    private final String className;
    private final String actionId;

    public CloseCallBack(kd.bos.form.plugin.IFormPlugin plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }
}
