/*
 * Stand-in for the platform's database: each entity's records kept in memory, by id. A record is
 * kept as a snapshot of its values (a base-data reference by its id, entries as row snapshots) and
 * loaded back as a new row.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private DataStore() {
    }

    public static long genLongId() {
        return IDS.incrementAndGet();
    }

    /** Gives the row and its entry rows an id where they have none. */
    public static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", genLongId());
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                row.getDynamicObjectCollection(property.getName()).forEach(DataStore::assignIds);
            }
        }
    }

    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            table(row.getDataEntityType().getName()).put(row.getLong("id"), snapshot(row));
            row.getDataEntityState().setFromDatabase(true);
        }
    }

    public static DynamicObject load(String entityName, Object id) {
        Map<String, Object> values = table(entityName).get(toKey(id));
        return values == null ? null : restore(EntityMetadataCache.getDataEntityType(entityName), values, null);
    }

    public static List<DynamicObject> query(String entityName, QFilter... filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Long id : new ArrayList<>(table(entityName).keySet())) {
            DynamicObject row = load(entityName, id);
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match &= filter == null || filter.test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static boolean delete(String entityName, Object id) {
        return table(entityName).remove(toKey(id)) != null;
    }

    /** Empties every table. */
    public static void clear() {
        TABLES.clear();
    }

    private static Map<Long, Map<String, Object>> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> {
            EntityMetadataCache.getDataEntityType(name);
            return java.util.Collections.synchronizedMap(new LinkedHashMap<>());
        });
    }

    private static Long toKey(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString());
    }

    private static Map<String, Object> snapshot(DynamicObject row) {
        Map<String, Object> values = new HashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                List<Map<String, Object>> entryRows = new ArrayList<>();
                row.getDynamicObjectCollection(name).forEach(entryRow -> entryRows.add(snapshot(entryRow)));
                values.put(name, entryRows);
            } else if (!(property instanceof BasedataProp)) {
                Object value = row.getRawValue(name);
                if (value instanceof OrmLocaleValue) {
                    OrmLocaleValue copy = new OrmLocaleValue();
                    copy.putAll((OrmLocaleValue) value);
                    value = copy;
                }
                values.put(name, value);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject restore(DynamicObjectType type, Map<String, Object> values, DynamicObjectCollection rows) {
        DynamicObject row = new DynamicObject(type);
        if (rows != null) {
            rows.add(row);
        }
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = values.get(property.getName());
            if (property instanceof EntryProp && value != null) {
                DynamicObjectCollection entryRows = row.getDynamicObjectCollection(property.getName());
                for (Map<String, Object> entryValues : (List<Map<String, Object>>) value) {
                    restore(((EntryProp) property).getDynamicCollectionItemPropertyType(), entryValues, entryRows);
                }
            } else if (value instanceof OrmLocaleValue) {
                OrmLocaleValue copy = new OrmLocaleValue();
                copy.putAll((OrmLocaleValue) value);
                row.setRawValue(property.getName(), copy);
            } else if (!(property instanceof BasedataProp) && !(property instanceof EntryProp)) {
                row.setRawValue(property.getName(), value);
            }
        }
        row.getDataEntityState().setFromDatabase(true);
        return row;
    }
}
