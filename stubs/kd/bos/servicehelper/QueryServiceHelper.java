/*
 * Stand-in for the host platform's query service: flat rows of an entity from the store, one row
 * per selected entry row or multi-basedata item, columns named by the select text or its alias.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Query;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<Query.Column> columns = Query.columns(selectFields);
        return Query.collection(columns, Query.rows(entityName, columns, filters, orderBys, top));
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Query.records(entityName, filters, null).isEmpty();
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }
}
