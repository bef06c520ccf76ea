/*
 * Part of the stand-in for the host platform: the one plain form view, with its model, its show
 * parameter and its controls by key (a field's control is made from the field's kind when first
 * asked for; others are added with addControl). The forms, notifications and refreshed fields it
 * is asked to show are recorded so that a caller can read them back.
 * Views are found by their page id; refreshing the whole view is recorded as "*".
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;

public class View implements IBillView {

    private final IDataModel model;
    private final FormShowParameter showParameter;
    private final String pageId = Long.toString(Store.nextId());
    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> updated = new ArrayList<>();
    private static final Map<String, View> PAGES = new ConcurrentHashMap<>();

    public View(IDataModel model, FormShowParameter showParameter) {
        this.model = model;
        this.showParameter = showParameter == null ? new FormShowParameter() : showParameter;
        PAGES.put(pageId, this);
    }

    public void addControl(String key, Control control) {
        control.setKey(key);
        controls.put(key, control);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && model != null) {
            DynamicProperty property = (DynamicProperty) model.getDataEntityType().findProperty(key);
            control = controlFor(property == null ? null : property.getKind());
            addControl(key, control);
        }
        return (T) control;
    }


    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) showParameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControl(key).setVisible(visible);
        }
    }

    @Override
    public void updateView(String key) {
        updated.add(key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        updated.add(key + "#" + rowIndex);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getUpdated() {
        return updated;
    }

    @Override
    public void updateView() {
        updated.add("*");
    }

    @Override
    public IFormView getView(String pageId) {
        return page(pageId);
    }

    /** The view shown on a page, or null. */
    public static View page(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    /** The stand-in has no client to send a view's actions to. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** The control made for a field of a kind. */
    private static Control controlFor(String kind) {
        return "date".equals(kind) ? new DateEdit() : "basedata".equals(kind) || "mulbasedata".equals(kind) ? new BasedataEdit() : new FieldEdit();
    }
}
