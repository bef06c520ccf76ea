/*
 * Stand-in for the host platform's listener told before picked base data is written into a field.
 */
package kd.bos.form.field.events;

public interface BeforeBasedataSetValueListener {

    void beforeBasedataSetValue(BeforeBasedataSetValueEvent event);
}
