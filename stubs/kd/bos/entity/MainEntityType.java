/*
 * Stand-in for the host platform's main entity type: the header of a bill or base data, with the
 * table, DB route, app and inherit path given in its entity file.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {

    private String alias;
    private String dbRouteKey;
    private String appId;
    private String inheritPath;

    public MainEntityType(String name) {
        super(name);
    }

    /** A field of the header or of any entry, by name; else the entry (or sub-entry) of that name. */
    public IDataEntityProperty findProperty(String name) {
        IDataEntityProperty field = getFields().get(name == null ? null : name.toLowerCase());
        return field != null || name == null ? field : findEntry(this, name);
    }

    private static IDataEntityProperty findEntry(DynamicObjectType type, String name) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                IDataEntityProperty found = p.getName().equalsIgnoreCase(name) ? p
                        : findEntry(((EntryProp) p).getDynamicCollectionItemPropertyType(), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fields of the header and of every entry by lower-case name; entries themselves are not fields. */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getDynamicCollectionItemPropertyType(), fields);
            } else if (!"id".equals(p.getName()) || type instanceof MainEntityType) {
                fields.putIfAbsent(p.getName().toLowerCase(), p);
            }
        }
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getInheritPath() {
        return inheritPath;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }

    /** The main org field: the header's first reference to bos_org, or null. */
    public String getMainOrg() {
        for (IDataEntityProperty p : getProperties()) {
            if (p instanceof BasedataProp && "bos_org".equals(((BasedataProp) p).getBaseEntityId())) {
                return p.getName();
            }
        }
        return null;
    }

    /** The stand-in declares no display names: an entity is shown by its number. */
    public LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
