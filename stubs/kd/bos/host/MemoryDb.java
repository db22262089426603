/*
 * Stand-in for the hosting platform's database: one in-memory table per entity name, plus the
 * reference fields each entity declares (field -> referenced entity), so that an id stored in a
 * reference field reads back as the referenced record.
 */
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.entity.MainEntityType;

public final class MemoryDb {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> REFS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private MemoryDb() {
    }

    public static synchronized void reset() {
        TABLES.clear();
        REFS.clear();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Declares that field of entity holds a reference to target (an id or a record). */
    public static synchronized void declareRef(String entity, String field, String target) {
        REFS.computeIfAbsent(entity.toLowerCase(), k -> new LinkedHashMap<>()).put(field.toLowerCase(), target);
    }

    public static synchronized Map<String, String> refs(String entity) {
        return REFS.getOrDefault(entity == null ? "" : entity.toLowerCase(), new LinkedHashMap<>());
    }

    public static synchronized List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(), k -> new ArrayList<>());
    }

    public static synchronized Map<String, List<DynamicObject>> tables() {
        return TABLES;
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        if (id == null) {
            return null;
        }
        for (DynamicObject row : table(entity)) {
            if (String.valueOf(row.getPkValue()).equals(String.valueOf(id))) {
                return row;
            }
        }
        return null;
    }

    /** Inserts or replaces a copy of a record by id, giving the record a new id when it has none. */
    public static synchronized DynamicObject save(DynamicObject obj) {
        String entity = obj.getDataEntityType().getName();
        Object id = obj.getPkValue();
        if (id == null || "0".equals(String.valueOf(id))) {
            obj.set("id", nextId());
        }
        List<DynamicObject> rows = table(entity);
        DynamicObject old = find(entity, obj.getPkValue());
        if (old != null) {
            rows.set(rows.indexOf(old), copy(obj));
        } else {
            rows.add(copy(obj));
        }
        return obj;
    }

    /** The date that a yyyy-MM-dd[ HH:mm:ss] text stands for, as the platform's date fields read it; null for other text. */
    public static Date dateOf(String text) {
        if (text == null || !text.matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}:\\d{1,2})?")) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static synchronized int delete(String entity, Object id) {
        DynamicObject old = find(entity, id);
        return old != null && table(entity).remove(old) ? 1 : 0;
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(new MainEntityType(entity));
    }

    /** Records of entity that match every filter, in stored order. */
    public static synchronized List<DynamicObject> match(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (QFilter.matchAll(filters, row)) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Flat query rows: each selected field ("a.b", "a.b x" or "a.b as x") under its alias, references
     * as their ids; a path through an entry collection gives one row per entry row that passes the filters.
     */
    public static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = match(entity, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            java.util.Comparator<DynamicObject> cmp = java.util.Comparator.comparing(
                    r -> String.valueOf(r.get(parts[0])));
            rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? cmp.reversed() : cmp);
        }
        DynamicObjectCollection out = new DynamicObjectCollection(new MainEntityType(entity));
        String[] selected = fields.split(",");
        for (DynamicObject row : rows) {
            String entry = null;
            for (String f : selected) {
                String path = f.trim().split("\\s+")[0].toLowerCase();
                int dot = path.indexOf('.');
                if (dot > 0 && row.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = path.substring(0, dot);
                }
            }
            List<DynamicObject> entryRows = new ArrayList<>();
            if (entry == null || row.getDynamicObjectCollection(entry).isEmpty()) {
                entryRows.add(null);
            } else {
                for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
                    // the record seen with this entry row alone, so that filters on the entry's paths test that row
                    DynamicObject probe = new DynamicObject(row.getDataEntityType());
                    probe.values().putAll(row.values());
                    DynamicObjectCollection one = new DynamicObjectCollection(new MainEntityType(entry));
                    one.add(entryRow);
                    probe.values().put(entry, one);
                    if (QFilter.matchAll(filters, probe)) {
                        entryRows.add(entryRow);
                    }
                }
            }
            for (DynamicObject entryRow : entryRows) {
                DynamicObject flat = new DynamicObject(new MainEntityType(entity));
                for (String f : selected) {
                    String[] words = f.trim().split("\\s+");
                    String path = words[0];
                    String alias = words[words.length - 1];
                    Object v = entryRow != null && path.toLowerCase().startsWith(entry + ".")
                            ? entryRow.get(path.substring(entry.length() + 1)) : row.get(path);
                    if (v instanceof DynamicObject) {
                        v = ((DynamicObject) v).getPkValue();
                    }
                    flat.values().put(alias.toLowerCase(), v);
                }
                out.add(flat);
            }
        }
        return out;
    }

    /** A copy of a stored record, so that changes reach the store only when saved. */
    public static DynamicObject copy(DynamicObject src) {
        DynamicObject dst = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                DynamicObjectCollection col = dst.getDynamicObjectCollection(e.getKey());
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    DynamicObject r = col.addNew();
                    r.values().putAll(copy(row).values());
                }
            } else {
                dst.values().put(e.getKey(), e.getValue());
            }
        }
        return dst;
    }

    /** Saved state of every table, for a transaction to roll back to. */
    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
        return copy;
    }

    public static synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }
}
