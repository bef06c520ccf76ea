/*
 * Stand-in for the host platform's bill entity type: a main entity type that is a bill.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }
}
