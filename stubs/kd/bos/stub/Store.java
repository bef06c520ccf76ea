/*
 * Part of the stand-in for the host platform: the one in-memory store of records, entity number
 * (or the table declared for it) -> records by primary key. Saving keeps a deep copy in which references are held by pk; reading
 * hands out fresh copies whose references are read from the store when first used.
 */
package kd.bos.stub;

import java.math.BigDecimal;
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
import kd.bos.entity.property.BasedataProp;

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

    /** Gives new ids to the object and its rows where missing, and keeps a copy of it. */
    public static synchronized void save(DynamicObject object) {
        assignIds(object);
        table(object.getDynamicObjectType().getName()).put(normalizePk(object.getPkValue()), copy(object, null, true));
        object.getDataEntityState().setFromDatabase(true);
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
