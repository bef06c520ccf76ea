/*
 * A light record of named values with named child collections, built from flat query rows.
 */
package kd.fi.cas.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryDynamic {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, QueryDynamicCollection> collections = new HashMap<>();

    public QueryDynamic() {
    }

    /**
     * Creates the record with an empty child collection of that name.
     */
    public QueryDynamic(String entryName) {
        collections.put(entryName, new QueryDynamicCollection());
    }

    public QueryDynamic put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Long getLong(String key) {
        Object value = values.get(key);
        return value == null ? null : Long.valueOf(value.toString());
    }

    public QueryDynamicCollection getQueryDynamicCollection(String entryName) {
        return collections.get(entryName);
    }

    /**
     * The rows of one child collection.
     */
    public static class QueryDynamicCollection {
        private final List<QueryDynamic> entry = new ArrayList<>();

        public void add(QueryDynamic row) {
            entry.add(row);
        }

        public int size() {
            return entry.size();
        }

        public List<QueryDynamic> getEntry() {
            return entry;
        }
    }
}
