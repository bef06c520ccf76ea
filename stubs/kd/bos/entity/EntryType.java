/*
 * Stand-in for the host platform's entry type: the row type of an entry of a bill.
 */
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }
}
