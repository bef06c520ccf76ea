/*
 * Part of the stand-in for the host platform: runs queries and filters over the store. A record
 * is spread into one row per combination of the entry rows (and multi-basedata items) that the
 * selected fields and the filters name; a record without such rows still gives one row. Filters
 * are tested on each row, so a record matches when any of its rows does; output rows are made
 * distinct over the rows the selected fields name.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Query {

    /** One selected column: the field path and the name the row gives it. */
    public static final class Column {
        public final String path;
        public final String name;

        Column(String path, String name) {
            this.path = path;
            this.name = name;
        }
    }

    private Query() {
    }

    /** Select text split into columns: tokens trimmed, empty ones skipped, "x as y" and "x y" aliases. */
    public static List<Column> columns(String select) {
        List<Column> columns = new ArrayList<>();
        if (select == null) {
            return columns;
        }
        for (String token : select.split(",")) {
            String[] words = token.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String name = words.length >= 3 && "as".equalsIgnoreCase(words[1]) ? words[2] : words.length == 2 ? words[1] : words[0];
            columns.add(new Column(words[0], name));
        }
        return columns;
    }

    /** The flat rows of an entity that meet the filters: each row's values by column, with the stored record first. */
    public static List<Object[]> rows(String entity, List<Column> columns, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = EntityFiles.get(entity);
        List<String> order = orderFields(orderBy);
        Set<String> selectChains = new TreeSet<>();
        for (Column c : columns) {
            selectChains.addAll(chains(type, c.path));
        }
        for (String o : order) {
            selectChains.addAll(chains(type, o.split("\\s+")[0]));
        }
        Set<String> allChains = new TreeSet<>(selectChains);
        List<QFilter> active = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    active.add(f);
                    for (String field : f.fields()) {
                        allChains.addAll(chains(type, field));
                    }
                }
            }
        }
        List<Object[]> result = new ArrayList<>();
        List<Object[]> sortKeys = new ArrayList<>();
        for (DynamicObject stored : Store.records(entity)) {
            DynamicObject record = Store.copy(stored, null, false);
            Set<List<Object>> seen = new LinkedHashSet<>();
            for (Map<String, DynamicObject> ctx : expand(record, allChains)) {
                if (!active.stream().allMatch(f -> f.test(path -> value(type, record, ctx, path, 0L), path -> value(type, record, ctx, path, null)))) {
                    continue;
                }
                List<Object> identity = new ArrayList<>();
                for (String chain : selectChains) {
                    DynamicObject row = ctx.get(chain);
                    identity.add(row == null ? null : row.getPkValue());
                }
                if (!seen.add(identity)) {
                    continue;
                }
                Object[] row = new Object[columns.size() + 1];
                row[0] = stored;
                for (int i = 0; i < columns.size(); i++) {
                    row[i + 1] = value(type, record, ctx, columns.get(i).path, 0L);
                }
                Object[] keys = new Object[order.size()];
                for (int i = 0; i < order.size(); i++) {
                    keys[i] = value(type, record, ctx, order.get(i).split("\\s+")[0], 0L);
                }
                result.add(row);
                sortKeys.add(keys);
            }
        }
        if (!order.isEmpty()) {
            List<Integer> index = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                index.add(i);
            }
            index.sort(rowOrder(order, sortKeys));
            List<Object[]> sorted = new ArrayList<>();
            for (Integer i : index) {
                sorted.add(result.get(i));
            }
            result = sorted;
        }
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** The stored records of an entity that meet the filters, in order. */
    public static List<DynamicObject> records(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        for (Object[] row : rows(entity, new ArrayList<>(), filters, orderBy, -1)) {
            if (seen.add(((DynamicObject) row[0]).getPkValue())) {
                records.add((DynamicObject) row[0]);
            }
        }
        return records;
    }

    /** Rows as data objects of one plain type whose properties are the columns. */
    public static DynamicObjectCollection collection(List<Column> columns, List<Object[]> rows) {
        DynamicObjectType rowType = new DynamicObjectType("queryrow");
        for (Column c : columns) {
            rowType.registerProperty(new DynamicProperty(c.name, "object"));
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Object[] row : rows) {
            DynamicObject object = new DynamicObject(rowType);
            for (int i = 0; i < columns.size(); i++) {
                object.values().put(columns.get(i).name.toLowerCase(), row[i + 1]);
            }
            result.add(object);
        }
        return result;
    }

    /** Full paths of the selected fields ("org", "entry.e_amount"), for limiting a loaded type. */
    public static Set<String> selectedPaths(MainEntityType type, String select) {
        Set<String> paths = new LinkedHashSet<>();
        for (Column c : columns(select)) {
            StringBuilder path = new StringBuilder();
            DynamicObjectType cur = type;
            for (String seg : c.path.toLowerCase().split("\\.")) {
                List<String> entries = cur.getProperty(seg) == null ? entryPath(cur, seg) : new ArrayList<>();
                for (String e : entries) {
                    path.append(e).append('.');
                    cur = ((DynamicCollectionProperty) cur.getProperty(e)).getDynamicCollectionItemPropertyType();
                }
                path.append(seg);
                DynamicProperty p = cur.getProperty(seg);
                if (!(p instanceof DynamicCollectionProperty) || p.getKind().equals("mulbasedata")) {
                    break;
                }
                cur = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                path.append('.');
            }
            String full = path.toString();
            paths.add(full.endsWith(".") ? full.substring(0, full.length() - 1) : full);
        }
        return paths;
    }

    private static List<String> orderFields(String orderBy) {
        List<String> fields = new ArrayList<>();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                if (!part.trim().isEmpty()) {
                    fields.add(part.trim());
                }
            }
        }
        return fields;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<Integer> rowOrder(List<String> order, List<Object[]> keys) {
        return (a, b) -> {
            for (int i = 0; i < order.size(); i++) {
                Comparable x = comparable(keys.get(a)[i]);
                Comparable y = comparable(keys.get(b)[i]);
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                if (order.get(i).toLowerCase().endsWith(" desc")) {
                    c = -c;
                }
                if (c != 0) {
                    return c;
                }
            }
            return 0;
        };
    }

    @SuppressWarnings("rawtypes")
    private static Comparable comparable(Object value) {
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        return value instanceof Comparable ? (Comparable) value : value == null ? null : value.toString();
    }

    /** The entries (outermost first) under a type whose rows declare the field, or an empty list. */
    private static List<String> entryPath(DynamicObjectType type, String field) {
        for (Object o : type.getProperties()) {
            if (o instanceof EntryProp) {
                EntryProp entry = (EntryProp) o;
                DynamicObjectType rows = entry.getDynamicCollectionItemPropertyType();
                List<String> path = new ArrayList<>();
                path.add(entry.getName().toLowerCase());
                if (rows.getProperty(field) != null) {
                    return path;
                }
                List<String> deeper = entryPath(rows, field);
                if (!deeper.isEmpty()) {
                    path.addAll(deeper);
                    return path;
                }
            }
        }
        return new ArrayList<>();
    }

    /** The collections ("entry", "entry.subentry") a field path runs through from the header. */
    private static List<String> chains(MainEntityType type, String path) {
        List<String> chains = new ArrayList<>();
        DynamicObjectType cur = type;
        String prefix = "";
        for (String seg : path.toLowerCase().split("\\.")) {
            if (cur.getProperty(seg) == null) {
                for (String e : entryPath(cur, seg)) {
                    chains.add(prefix + e);
                    prefix = prefix + e + ".";
                    cur = ((DynamicCollectionProperty) cur.getProperty(e)).getDynamicCollectionItemPropertyType();
                }
            }
            DynamicProperty p = cur.getProperty(seg);
            if (!(p instanceof DynamicCollectionProperty)) {
                break;
            }
            chains.add(prefix + seg);
            prefix = prefix + seg + ".";
            cur = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
        }
        return chains;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject record, Set<String> chains) {
        List<Map<String, DynamicObject>> rows = new ArrayList<>();
        rows.add(new HashMap<>());
        for (String chain : chains) {
            int dot = chain.lastIndexOf('.');
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> ctx : rows) {
                DynamicObject owner = dot < 0 ? record : ctx.get(chain.substring(0, dot));
                DynamicObjectCollection items = owner == null ? null : owner.getDynamicObjectCollection(chain.substring(dot + 1));
                if (items == null || items.isEmpty()) {
                    Map<String, DynamicObject> copy = new LinkedHashMap<>(ctx);
                    copy.put(chain, null);
                    next.add(copy);
                    continue;
                }
                for (DynamicObject item : items) {
                    Map<String, DynamicObject> copy = new LinkedHashMap<>(ctx);
                    copy.put(chain, item);
                    next.add(copy);
                }
            }
            rows = next;
        }
        return rows;
    }

    /**
     * A field's value on one row: a reference gives its pk (unsetRef when unset: 0 as its column
     * holds, or null for a null check), a multi-language text its current value.
     */
    public static Object value(DynamicObjectType type, DynamicObject record, Map<String, DynamicObject> ctx, String path, Object unsetRef) {
        String[] segs = path.toLowerCase().split("\\.");
        DynamicObject obj = record;
        DynamicObjectType cur = type;
        String prefix = "";
        for (int i = 0; i < segs.length; i++) {
            if (obj == null) {
                return null;
            }
            String seg = segs[i];
            if (cur != null && cur.getProperty(seg) == null && !obj.values().containsKey(seg)) {
                for (String e : entryPath(cur, seg)) {
                    obj = row(obj, ctx, prefix, e);
                    prefix = prefix + e + ".";
                    cur = ((DynamicCollectionProperty) cur.getProperty(e)).getDynamicCollectionItemPropertyType();
                    if (obj == null) {
                        return null;
                    }
                }
            }
            DynamicProperty p = cur == null ? null : cur.getProperty(seg);
            if (p instanceof DynamicCollectionProperty) {
                obj = row(obj, ctx, prefix, seg);
                prefix = prefix + seg + ".";
                cur = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (i == segs.length - 1) {
                    return obj == null ? null : obj.getPkValue();
                }
                continue;
            }
            Object value = obj.get(seg);
            if (value == null && p instanceof BasedataProp && (i == segs.length - 1 || (i == segs.length - 2 && "id".equals(segs[i + 1])))) {
                return unsetRef;
            }
            if (i == segs.length - 1) {
                return plain(value);
            }
            if (!(value instanceof DynamicObject)) {
                StringBuilder rest = new StringBuilder(seg);
                for (int j = i + 1; j < segs.length; j++) {
                    rest.append('.').append(segs[j]);
                }
                return plain(obj.get(rest.toString()));
            }
            obj = (DynamicObject) value;
            cur = obj.getDynamicObjectType();
            prefix = "@" + prefix + seg + ".";
        }
        return plain(obj);
    }

    private static DynamicObject row(DynamicObject owner, Map<String, DynamicObject> ctx, String prefix, String name) {
        String key = prefix + name;
        if (ctx != null && ctx.containsKey(key)) {
            return ctx.get(key);
        }
        DynamicObjectCollection rows = owner.getDynamicObjectCollection(name);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value;
    }
}
