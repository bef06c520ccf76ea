/*
 * Part of the stand-in for the host platform: the one in-memory store of records, entity number
 * (or the table declared for it) -> records by primary key. Saving keeps a deep copy in which references are held by pk; reading
 * hands out fresh copies whose references are read from the store when first used.
 */
package kd.bos.stub;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public final class Store {

    /** A reference held by pk until it is read. */
    public static final class Ref {
        final String entity;
        final Object pk;

        public Ref(String entity, Object pk) {
            this.entity = entity;
            this.pk = pk;
        }
    }

    private static final Map<String, Map<Object, DynamicObject>> RECORDS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    private Store() {
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store. */
    public static void clear() {
        RECORDS.clear();
    }

    public static boolean isEmptyPk(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).doubleValue() == 0;
        }
        return pk == null || pk.toString().trim().isEmpty();
    }

    public static Object emptyValue(String kind) {
        switch (kind) {
            case "text":
                return "";
            case "amount":
            case "decimal":
                return BigDecimal.ZERO;
            case "bool":
                return Boolean.FALSE;
            case "int":
                return 0;
            case "long":
                return 0L;
            default:
                return null;
        }
    }

    /** An entity's records; entities declared on one table share them. */
    private static Map<Object, DynamicObject> table(String entity) {
        String table = EntityFiles.get(entity).getAlias();
        return RECORDS.computeIfAbsent((table == null ? entity : table).toLowerCase(), e -> new LinkedHashMap<>());
    }

    /** The stored records of an entity, in saving order. */
    public static synchronized List<DynamicObject> records(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        return pk == null ? null : table(entity).get(normalizePk(pk));
    }

    /**
     * Gives new ids to the object and its rows where missing, and keeps a copy of it. An object of
     * a partial type (loaded with a field list) writes only the fields its type holds onto the
     * stored record, rows matched by id. The fields that "@side" lines name go to their tables too.
     */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        String entity = object.getDynamicObjectType().getName();
        MainEntityType full = EntityFiles.get(entity);
        DynamicObject snapshot = copy(object, null, true);
        DynamicObject stored = object.getDynamicObjectType() == full ? null : find(entity, object.getPkValue());
        if (stored != null) {
            DynamicObject merged = copy(stored, null, true);
            mergeInto(merged, snapshot, full);
            snapshot = merged;
        }
        table(entity).put(normalizePk(object.getPkValue()), snapshot);
        object.getDataEntityState().setFromDatabase(true);
        for (Map.Entry<String, Map<String, String>> side : EntityFiles.sidesOf(entity).entrySet()) {
            writeSide(side.getKey(), side.getValue(), snapshot);
        }
    }

    /** Writes a partial object's fields over a copy of the stored record; the full type's fields that the partial type lacks stay. */
    private static void mergeInto(DynamicObject merged, DynamicObject partial, DynamicObjectType full) {
        for (Map.Entry<String, Object> e : partial.values().entrySet()) {
            DynamicProperty property = full.getProperty(e.getKey());
            if (property != null && partial.getDynamicObjectType().getProperty(e.getKey()) == null) {
                continue;
            }
            Object value = e.getValue();
            if (property instanceof EntryProp && merged.values().get(e.getKey()) instanceof DynamicObjectCollection) {
                Map<Object, DynamicObject> before = new LinkedHashMap<>();
                for (DynamicObject row : (DynamicObjectCollection) merged.values().get(e.getKey())) {
                    before.put(normalizePk(row.getPkValue()), row);
                }
                DynamicObjectType rowType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject old = before.get(normalizePk(row.getPkValue()));
                    if (old != null) {
                        mergeInto(old, row, rowType);
                    }
                    rows.add(old == null ? row : old);
                }
                value = rows;
            }
            merged.values().put(e.getKey(), value);
        }
    }

    /** Writes the named fields of a saved record to a side table keyed by fid: references by pk, flags as "1"/"0". */
    private static void writeSide(String sideTable, Map<String, String> columns, DynamicObject snapshot) {
        List<Object> values = new ArrayList<>();
        values.add(snapshot.getPkValue());
        for (String field : columns.keySet()) {
            Object value = snapshot.values().get(field);
            if (value instanceof Ref) {
                value = ((Ref) value).pk;
            } else if (value instanceof Boolean) {
                value = (Boolean) value ? "1" : "0";
            }
            values.add(value);
        }
        Database.run("MERGE INTO " + sideTable + " (fid, " + String.join(", ", columns.values()) + ") KEY (fid) VALUES (?"
                + ", ?".repeat(columns.size()) + ")", values.toArray(), PreparedStatement::executeUpdate);
    }

    public static Object normalizePk(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk instanceof String && ((String) pk).matches("-?\\d{1,18}")) {
            return Long.parseLong((String) pk);
        }
        return pk;
    }

    private static void assignIds(DynamicObject object) {
        if (isEmptyPk(object.getPkValue())) {
            object.set("id", nextId());
        }
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    /** The object a reference points to: a copy of the stored record, or an object holding only the pk. */
    public static DynamicObject resolve(Ref ref) {
        DynamicObject stored = find(ref.entity, ref.pk);
        if (stored != null) {
            DynamicObject object = copy(stored, null, false);
            object.getDataEntityState().setFromDatabase(true);
            return object;
        }
        DynamicObject bare = new DynamicObject(EntityFiles.get(ref.entity));
        bare.set("id", ref.pk);
        return bare;
    }

    /** A fresh copy of a stored record limited to the type's properties and the kept names. */
    public static DynamicObject load(DynamicObject stored, DynamicObjectType type, Predicate<String> keep) {
        DynamicObject object = copy(stored, type, false, keep);
        object.getDataEntityState().setFromDatabase(true);
        return object;
    }

    /**
     * Deep copy of an object; into the given type when one is named (only its properties and the
     * names keep accepts are copied); with snapshot set, references become pks.
     */
    public static DynamicObject copy(DynamicObject source, DynamicObjectType type, boolean snapshot) {
        return copy(source, type, snapshot, n -> true);
    }

    private static DynamicObject copy(DynamicObject source, DynamicObjectType type, boolean snapshot, Predicate<String> keep) {
        DynamicObjectType target = type == null ? source.getDynamicObjectType() : type;
        DynamicObject copy = new DynamicObject(target);
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            DynamicProperty property = target == null ? null : target.getProperty(e.getKey());
            boolean declared = source.getDynamicObjectType() != null && source.getDynamicObjectType().getProperty(e.getKey()) != null;
            if (type != null && property == null && (declared || !keep.test(e.getKey()))) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectType rowType = property instanceof DynamicCollectionProperty
                        ? ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType()
                        : ((DynamicObjectCollection) value).getDynamicObjectType();
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, type == null ? null : rowType, snapshot, keep));
                }
                continue;
            }
            if (snapshot && value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                if (!isEmptyPk(ref.getPkValue())) {
                    String entity = property instanceof BasedataProp ? ((BasedataProp) property).getBaseEntityId()
                            : ref.getDynamicObjectType().getName();
                    value = new Ref(entity, ref.getPkValue());
                } else {
                    value = copy(ref, null, true);
                }
            } else if (value instanceof DynamicObject) {
                value = copy((DynamicObject) value, null, false);
            }
            copy.values().put(e.getKey(), value);
        }
        return copy;
    }
}
