/*
 * Stand-in for the host platform's sub-entry type: the row type of an entry inside an entry row.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
