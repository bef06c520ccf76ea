/*
 * Stand-in for the host platform's form control: a control found by key on a view.
 */
package kd.bos.form.control;

public class Control {

    private String key;
    private boolean visible = true;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
