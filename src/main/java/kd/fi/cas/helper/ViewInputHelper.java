/*
 * Static helpers that adjust form controls and write data-model values. They mark fields required
 * or visible, optionally depending on the current bill status. They also set values either inside
 * a model init bracket, so no property-change events are raised, or in a way that restores the
 * model's changed flag. Status checks compare the status field's value with each allowed status
 * using equals, so a status stored as a non-String value never matches.
 */
package kd.fi.cas.helper;

import java.util.Map;
import java.util.stream.Stream;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.fi.cas.param.ParamMap;

/**
 * 视图控制的常用操作，由该Helper实现。
 */
public class ViewInputHelper {

    /**
     * 按单据状态控制字段必填
     * @param view 视图
     * @param model 数据模型
     * @param propNameArr 字段名称数组
     * @param billStatusName 单据状态字段名称
     * @param statusArr 单据状态
     */
    public static void registerMustInput(IFormView view, IDataModel model, String[] propNameArr, String billStatusName, String... statusArr){
        // Applies the single-field overload to each name, so the status is read again for every
        // field.
        for (String propName : propNameArr) {
            registerMustInput(view, model, propName, billStatusName, statusArr);
        }
    }

    /**
     * 按单据状态控制字段必填
     * @param view 视图
     * @param model 数据模型
     * @param propName 字段名称
     * @param billStatusName 单据状态字段名称
     * @param statusArr 单据状态
     */
    public static void registerMustInput(IFormView view, IDataModel model, String propName, String billStatusName, String... statusArr){
        FieldEdit fieldEdit = view.getControl(propName);
        // The required flag is both set and cleared by the match result. A status outside
        // statusArr makes the field optional, so calling this again after a status change updates
        // every listed field.
        boolean statusMatch = isStatusMatch(model, billStatusName, statusArr);
        fieldEdit.setMustInput(statusMatch);
    }


    /**
     *  设置属性(propNameArr)为必填
     * @param view 视图
     * @param propNameArr 属性名称数组
     */
    public static void registerMustInput(IFormView view, String[] propNameArr){
        // Shortcut that marks every listed field as required.
        registerMustInput(view, true, propNameArr);
    }

    /**
     * 设置属性(propNameArr)为是否为必填设置
     * @param view 视图
     * @param isMustInput 是必填
     * @param propNameArr 属性名称数组
     */
    public static void registerMustInput(IFormView view, boolean isMustInput, String[] propNameArr){
        for (String propName : propNameArr) {
            FieldEdit fieldEdit = view.getControl(propName);
            fieldEdit.setMustInput(isMustInput);
        }
    }

    /**
     * 设置属性(propNameArr)为是否可见设置
     * @param view 视图
     * @param propNameArr 属性名称数组
     * @param visibleFlag 是否可见
     */
    public static void registerVisibleStatus(IFormView view, String[] propNameArr, boolean visibleFlag){
        for (String propName : propNameArr) {
            // Each property gets its own setVisible call with a one-element array.
            view.setVisible(visibleFlag, new String[]{propName});
        }
    }


    /**
     * 对视图属性进行赋值操作(不触发字段值变动事件)
     * @param view 视图
     * @param model 数据模型
     * @param propName 属性
     * @param value 值
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String propName, Object value){
        // Wraps the single pair in a map via ParamMap and hands it to the map overload.
        setValWithoutPropChgEvt(view, model, new ParamMap().put(propName, value).getParams());

    }

    /**
     * 对视图属性进行赋值操作(不触发字段值变动事件)
     * @param view 视图
     * @param model 数据模型
     * @param valueMap 属性及对应值
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, Map<String, Object> valueMap){
        // beginInit and endInit bracket the writes so that setValue runs in init mode. Each
        // written property is then refreshed in the view, so the form shows the new values.
        model.beginInit();
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            model.setValue(entry.getKey(), entry.getValue());
        }
        model.endInit();
        for(String prop:valueMap.keySet()){
            view.updateView(prop);
        }
    }

    /**
     * 对分录字段进行赋值操作(不触发字段值变动事件)
     * @param view 视图
     * @param model 数据模型
     * @param propName 属性
     * @param value 值
     * @param rowIndex 行号
     */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String propName, Object value, int rowIndex){
        // Same init bracket for a single entry row. Only that row's cell is refreshed in the view.
        model.beginInit();
        model.setValue(propName, value, rowIndex);
        model.endInit();
        view.updateView(propName, rowIndex);
    }


    /**
     * 对key进行赋值操作(不改变数据变更标识)
     * @param propName 属性
     * @param value 值
     */
    public static void setValWithoutDataChanged(IDataModel model, String propName, Object value){
        setValWithoutDataChanged(model, new ParamMap().put(propName, value).getParams());
    }

    /**
     * 对分录进行赋值操作(不改变数据变更标识)
     * @param propName 属性
     * @param value 值
     * @param rowIndex 行号
     */
    public static void setValWithoutDataChanged(IDataModel model, String propName, Object value, int rowIndex){
        // The changed flag is captured before writing. If the model was clean, the flag is reset
        // to false afterwards; if it was already dirty, it stays dirty.
        boolean isChanged = model.getDataChanged();
        model.setValue(propName, value, rowIndex);
        if(!isChanged){
            model.setDataChanged(false);
        }
    }

    /**
     * 对key进行赋值操作(不改变数据变更标识)
     * @param valueMap 属性及对应值
     */
    public static void setValWithoutDataChanged(IDataModel model, Map<String, Object> valueMap){
        // Same flag handling as the row overload, but for several header properties written in map
        // order.
        boolean isChanged = model.getDataChanged();
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            model.setValue(entry.getKey(), entry.getValue());
        }
        if(!isChanged){
            model.setDataChanged(false);
        }
    }


    public static boolean isStatusMatch(IDataModel model, String billStatusName, String... statusArr) {
        // Returns false when the status value is null or when statusArr is empty, since no element
        // can match.
        Object currStatus = model.getValue(billStatusName);
        return Stream.of(statusArr).anyMatch(b -> b.equals(currStatus));
    }
}
