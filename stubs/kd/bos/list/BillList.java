/*
 * Stand-in for the host platform's bill list control: the rows selected in it.
 */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
