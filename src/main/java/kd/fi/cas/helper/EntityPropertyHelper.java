/*
 * Derives sets of field names from cached entity metadata, which callers use to build query field
 * lists and to match fields between entities. The entry-oriented methods scan the entity's filter
 * fields and keep those whose full name starts with the given entry prefix. They cut each name at
 * its first dot, so a reference field contributes only its own key. The remaining methods
 * intersect underscore-containing field names between two entities, or between an entry object and
 * cas_bankjournal.
 */
package kd.fi.cas.helper;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.filter.FilterField;
import kd.sdk.annotation.SdkDeprecated;

public class EntityPropertyHelper{

    /**
     * 描述：获取分录中除去子分录所有字段名
     * @param entryName
     * @param entry
     * @return
     */
    public static Set<String> getEntryPropertiesWithoutSubEntry(String entryName, String entry) {
        Set<String> fieldNames = new HashSet<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryName);
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = entityTypeUtil.getFilterFields(entityType);
        for (FilterField filterField : filterFields) {
            if (filterField.getFullFieldName().startsWith(entry)) {
                String fieldName = filterField.getFieldName();
                // A filter field such as "currency.number" is reduced to "currency", so several
                // sub-fields of one reference collapse into a single set element.
                fieldName = fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf(".")) : fieldName;
                IDataEntityProperty property = entityType.findProperty(fieldName);
                // A field that resolves on the entity is kept only when its parent is not a
                // SubEntryType; a name the entity cannot resolve is still added.
                if (property != null) {
                    if (!(property.getParent() instanceof SubEntryType)) {
                        fieldNames.add(fieldName);
                    }
                    continue;
                }
                fieldNames.add(fieldName);
            }
        }
        return fieldNames;
    }
    
    
    @SdkDeprecated
    public static Set<String> getEntryPropertys(String entryName,String entry) {
        Set<String> fieldNames = new HashSet<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryName);
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = entityTypeUtil.getFilterFields(entityType);
        for(FilterField filterField : filterFields){
            if (filterField.getFullFieldName().startsWith(entry)) {
                String fieldName = filterField.getFieldName();
                fieldNames.add(fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf(".")) : fieldName);
            }
        }
        return fieldNames;
    }

    /**
     * 描述：带entry.返回方法
     * @param entryName
     * @param entry
     * @return
     */
    public static Set<String> getFullEntryPropertys(String entryName,String entry) {
        Set<String> fieldNames = new HashSet<>();
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryName);
        EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = entityTypeUtil.getFilterFields(entityType);
        for(FilterField filterField : filterFields){
            if (filterField.getFullFieldName().startsWith(entry)) {
                String fieldName = filterField.getFieldName();
                // The prefix is the entry argument, so a field "amount" of entry "entry" is
                // returned as "entry.amount".
                String prefix = entry + ".";
                String fieldProp = fieldName.contains(".") ? fieldName.substring(0, fieldName.indexOf(".")) : fieldName;
                fieldNames.add(prefix+fieldProp);
            }
        }
        return fieldNames;
    }

    /**
     * 描述：取所有字段
     * @param entryName
     * @return
     */
    @SdkDeprecated
    public static Set<String> getPropertys(String entryName) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entryName);
        // Returns the key set of the entity's field map, which contains field names only.
        Map<String, IDataEntityProperty> fields = entityType.getFields();
        return fields.keySet();
    }
    
    /**
     * Returns null rather than an empty set when either entity key is empty.
     */
    public static Set<String> getEntryFieldProp(String firstEntryName,String secondEntryName) {
    	if (CasHelper.isEmpty(firstEntryName) || CasHelper.isEmpty(secondEntryName)) {
			return null;
		}
        Set<String> props = new HashSet<>();
    	Set<String> firstProps = getPropertys(firstEntryName);
    	Set<String> secondProps = getPropertys(secondEntryName);
    	firstProps.forEach(prop -> {
    		// Keeps only names that contain an underscore and exist in both entities; for example,
    		// "f_x" on both entities is returned, while "billno" is never returned.
    		if (prop.contains("_") && secondProps.contains(prop)) {
    			props.add(prop);
    		}
    	});
    	return props;
    }

    /**
     * Collects the property names of entryObject's own type that contain an underscore and are
     * also fields of cas_bankjournal; entryObject is only read, never modified.
     */
    public static Set<String> setPropsByEntityExt(DynamicObject entryObject){
        Set<String> fields = new HashSet<>();
        Set<String> journalProps = getPropertys("cas_bankjournal");
        DataEntityPropertyCollection properties = entryObject.getDataEntityType().getProperties();

        properties.forEach(prop -> {
            String name = prop.getName();
            if (name.contains("_") && journalProps.contains(name))
            {
                fields.add(name);
            }
        });

        return fields;
    }

}
