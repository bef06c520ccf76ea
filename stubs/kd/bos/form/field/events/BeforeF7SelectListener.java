/*
 * Stand-in for the host platform's listener told before a base-data lookup list opens.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
