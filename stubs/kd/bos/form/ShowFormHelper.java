/*
 * Stand-in for the host platform's helper that prepares forms to show: a list of a bill form for
 * picking rows, opened as a modal dialog.
 */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String billFormId, boolean isMultiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(isMultiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
