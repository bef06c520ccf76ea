/*
 * Stand-in for the host platform's business-data service: new objects of a declared entity, and
 * loading stored records by pk or by filters. A selector limits the loaded properties (references
 * stay objects); the "FromCache" forms read the same store.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.data.BusinessDataReader;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.EntityFiles;
import kd.bos.stub.Query;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return DynamicObject.withDefaults(EntityFiles.get(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : Query.records(entityName, filters, orderBy)) {
            result.add(limit(stored, entityName, selectProperties));
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject stored = Store.find(type.getName(), pk);
            if (stored != null) {
                result.add(Store.load(stored, type, n -> true));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(pk, entityName, null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject stored = Store.find(entityName, pk);
        return stored == null ? null : limit(stored, entityName, selectProperties);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName, selectProperties);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject object : load(entityName, selectProperties, filters)) {
            result.put(object.getPkValue(), object);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject object = loadSingle(pk, entityName);
            if (object != null) {
                result.put(object.getPkValue(), object);
            }
        }
        return result;
    }

    public static void loadRefence(Object[] objects, DynamicObjectType type) {
        BusinessDataReader.loadRefence(objects, type);
    }

    private static DynamicObject limit(DynamicObject stored, String entityName, String selectProperties) {
        if (selectProperties == null || selectProperties.trim().isEmpty() || selectProperties.trim().equals("*")) {
            return Store.load(stored, EntityFiles.get(entityName), n -> true);
        }
        MainEntityType full = EntityFiles.get(entityName);
        Set<String> paths = Query.selectedPaths(full, selectProperties);
        return Store.load(stored, EntityFiles.get(entityName, paths),
                name -> paths.stream().anyMatch(p -> p.equals(name) || p.endsWith("." + name) || p.startsWith(name + ".")));
    }

    public static void loadRefence(Object[] objects, IDataEntityType type) {
        BusinessDataReader.loadRefence(objects, type);
    }
}
