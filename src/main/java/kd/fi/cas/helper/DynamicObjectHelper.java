/*
 * Reads and writes fields on DynamicObject records, where a reference may arrive either as a
 * loaded DynamicObject or as a bare key. The setters store a DynamicObject argument as its primary
 * key, either under the property itself or under the property name plus "_id". The IfAbsent
 * variants write only when CasHelper.isEmpty reports the current value empty. getValue resolves a
 * dotted path one segment per recursive call, loading absent properties by primary key and
 * unwrapping localized text.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.TextProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.util.EntityMetadataUtils;
import kd.sdk.annotation.SdkDeprecated;

public class DynamicObjectHelper{

    @SdkDeprecated
    public static void setValue(DynamicObject obj,String prop,Object value) {
        if(value instanceof DynamicObject){
            obj.set(prop, ((DynamicObject)value).getPkValue());
        }else{
            obj.set(prop, value);
        }

    }
    
	/**
	 * Returns the argument itself when it is already a DynamicObject; otherwise builds an empty
	 * entityKey object holding only id, without a database read.
	 */
	public static DynamicObject wapDynamic(String entityKey, Object id) {
		if (id instanceof DynamicObject) {
			return (DynamicObject)id;
		}
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entityKey);
		dynamicObject.set("id",id);
		return dynamicObject;
	}

    @SdkDeprecated
    public static Long getPk(DynamicObject obj, String prop) {
        Object value = obj.get(prop);
        if(value instanceof DynamicObject){
            return (Long)(((DynamicObject)value).getPkValue());
        }
        return (Long)value;
    }


    @SdkDeprecated
    public static void setValueIfAbsent(DynamicObject obj,String prop, Object value) {
        if(CasHelper.isEmpty(obj.get(prop))){
            setValue(obj, prop, value);
        }
    }

    public static void setValueId(DynamicObject obj, String prop, Object value) {
        if(value instanceof DynamicObject){
            obj.set(prop+"_id", ((DynamicObject)value).getPkValue());
        }else{
            obj.set(prop+"_id", value);
        }
        
    }

    /**
     * Emptiness is tested on prop itself, while the write goes to prop plus "_id".
     */
    public static void setValueIdIfAbsent(DynamicObject obj, String prop, Object value) {
        if (CasHelper.isEmpty(obj.get(prop))) {
            if (value instanceof DynamicObject) {
                obj.set(prop + "_id", ((DynamicObject) value).getPkValue());
            } else {
                obj.set(prop + "_id", value);
            }
        }
    }

    //fieldName支持“a.b.x.y”属性路径调用
    public static Object getValue(DynamicObject obj, String fieldName) {
        if (obj == null) {
            return null;
        }
        boolean isEntryProp = obj.getDataEntityType() instanceof EntryType;
        boolean isContainsSubAttribute = false;
        // On an entry row whose type name matches the first segment, as in "entry.amount", that
        // segment is skipped and "amount" is read.
        String[] segmentedFields = fieldName.split("[.]");
        String realFieldName = segmentedFields[0];
        if (isEntryProp && segmentedFields[0].equalsIgnoreCase(obj.getDataEntityType().getName())) {
            realFieldName = segmentedFields[1];
            fieldName = getSubfix(fieldName);
            if (segmentedFields.length > 2) {
                isContainsSubAttribute = true;
            }
        } else if (segmentedFields.length > 1) {
            isContainsSubAttribute = true;
        }
        // When the loaded object lacks the property, the record is reloaded by primary key with
        // only that property, and obj is replaced for the rest of the call.
        if (!EntityMetadataUtils.containsProperty(obj.getDataEntityType(), realFieldName)) {
            obj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName(), realFieldName);
        }
        Object temValue = obj.get(realFieldName);
        if (isContainsSubAttribute) {
            // A null intermediate value ends the recursion at the null check at the top, so the
            // whole path yields null.
            return DynamicObjectHelper.getValue((DynamicObject)temValue, getSubfix(fieldName));
        }
        if (temValue instanceof ILocaleString) {
            return ((ILocaleString)temValue).getLocaleValue();
        }
        return  temValue;
    }

    /**
     * Drops everything up to and including the first dot, so "a.b.c" gives "b.c"; a string with no
     * dot, or one starting with a dot, is returned whole.
     */
    private static String getSubfix(String str) {
        int index = str.indexOf('.');
        if (index > 0) {
            index++;
        } else {
            index = 0;
        }
        return str.substring(index);
    }

    @SdkDeprecated
    public static void subStringPropMaxLenth(DynamicObject obj,String prop) {
        String value = obj.getString(prop);
        // prop must be a TextProp of this entity type or the cast fails; longer text is cut to its
        // first maxLenth characters and written back.
        TextProp property = (TextProp)obj.getDataEntityType().getProperties().get(prop);
        int maxLenth = property.getMaxLenth();
        if(value != null && value.length() > maxLenth){
            value = value.substring(0, maxLenth);
            obj.set(prop, value);
        }
    }
	
}
