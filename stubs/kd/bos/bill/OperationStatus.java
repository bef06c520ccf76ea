/*
 * Stand-in for the host platform's status a bill form is opened in, with its numeric value.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0),
    EDIT(1),
    VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
