/*
 * Stand-in for the host platform's data object: values by property name, names compared without
 * regard to case. Dotted names read through references ("org.id"); "<ref>_id" reads and writes a
 * reference's pk; a reference set to a pk is resolved through the stand-in's store when read; a
 * declared entry never reads as null, nor a declared text field (it reads as empty text). Undeclared
 * names keep the values given.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.stub.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A new object of the type with the declared fields at their empty values. */
    public static DynamicObject withDefaults(DynamicObjectType type) {
        DynamicObject object = new DynamicObject(type);
        if (type != null) {
            type.getProperties().forEach(p -> {
                Object empty = Store.emptyValue(((DynamicProperty) p).getKind());
                if (empty != null) {
                    object.values.put(p.getName().toLowerCase(), empty);
                }
            });
        }
        return object;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase()) || (type != null && type.getProperty(name) != null);
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (values.containsKey(key)) {
            Object value = values.get(key);
            if (value instanceof Store.Ref) {
                value = Store.resolve((Store.Ref) value);
                values.put(key, value);
            }
            return value == null && property instanceof TextProp ? "" : value;
        }
        if (property instanceof DynamicCollectionProperty) {
            return getDynamicObjectCollection(name);
        }
        if (property != null) {
            return property instanceof TextProp ? "" : null;
        }
        if (key.endsWith("_id") && isReference(key.substring(0, key.length() - 3))) {
            Object ref = get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        // A name that the type does not declare and that holds no value reads as null in this
        // stub, unlike the platform's DynamicObject, which throws for a property its type lacks.
        return null;
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        DynamicProperty property = type == null ? null : type.getProperty(name);
        if (property == null && key.endsWith("_id") && isReference(key.substring(0, key.length() - 3))) {
            set(key.substring(0, key.length() - 3), value);
            return;
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = getDynamicObjectCollection(name);
            if (value != rows) {
                rows.clear();
                if (value instanceof Collection) {
                    for (Object row : (Collection<?>) value) {
                        rows.add((DynamicObject) row);
                    }
                }
            }
            return;
        }
        if (property instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            value = Store.isEmptyPk(value) ? null : new Store.Ref(((BasedataProp) property).getBaseEntityId(), value);
        }
        // An undeclared name is stored as given here, where the platform's DynamicObject rejects a
        // property its type does not declare.
        values.put(key, value);
    }

    private boolean isReference(String name) {
        return (type != null && type.getProperty(name) instanceof BasedataProp) || values.get(name) instanceof DynamicObject
                || values.get(name) instanceof Store.Ref;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(toNumber(value).toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = name.toLowerCase();
        Object value = values.get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicProperty property = type == null ? null : type.getProperty(name);
        DynamicObjectCollection rows = new DynamicObjectCollection(property instanceof DynamicCollectionProperty
                ? ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType() : null);
        values.put(key, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString || value == null) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** The raw values by lower-case name, references not yet read kept as they are. */
    public Map<String, Object> values() {
        return values;
    }

    private static Number toNumber(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text);
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
