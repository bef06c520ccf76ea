/*
 * Stand-in for the host platform's form view: its model, controls by key, its show parameter,
 * and the forms and notifications it shows.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    <T extends FormShowParameter> T getFormShowParameter();

    String getPageId();

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void updateView(String key, int rowIndex);

    IFormView getView(String pageId);

    void sendFormAction(IFormView view);
}
