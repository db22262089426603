/*
 * Stand-in for the hosting platform's data object: a map of property values keyed case-insensitively,
 * with dotted paths ("org.id"), nested records, entry collections and reference fields resolved from
 * the in-memory store (kd.bos.host.MemoryDb); a reference field also reads as its id under "x_id".
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.host.MemoryDb;

public class DynamicObject {

    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        int dot = key.indexOf('.');
        String base = key.endsWith("_id") ? key.substring(0, key.length() - 3) : null;
        if (base != null && !values.containsKey(key) && values.containsKey(base)) {
            // a reference field "x" also reads as "x_id": the id it holds
            Object ref = resolve(base);
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (dot < 0 || values.containsKey(key)) {
            return resolve(key);
        }
        Object head = resolve(key.substring(0, dot));
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(key.substring(dot + 1));
        }
        if (head instanceof DynamicObjectCollection && !((DynamicObjectCollection) head).isEmpty()) {
            return ((DynamicObjectCollection) head).get(0).get(key.substring(dot + 1));
        }
        return null;
    }

    private Object resolve(String key) {
        Object v = values.get(key);
        if (v instanceof Collection && !(v instanceof DynamicObjectCollection)) {
            return getDynamicObjectCollection(key);
        }
        String target = MemoryDb.refs(type.getName()).get(key);
        if (target != null && v != null && !(v instanceof DynamicObject) && !(v instanceof Collection)) {
            DynamicObject ref = MemoryDb.find(target, v);
            return ref != null ? ref : v;
        }
        return v;
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = values.get(key.substring(0, dot));
            if (!(head instanceof DynamicObject)) {
                head = new DynamicObject(new MainEntityType(key.substring(0, dot)));
                values.put(key.substring(0, dot), head);
            }
            ((DynamicObject) head).set(key.substring(dot + 1), value);
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection col = getDynamicObjectCollection(key);
            if (col != value) {
                col.clear();
                col.addAll((DynamicObjectCollection) value);
            }
            return;
        }
        values.put(key, value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        } else if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return v == null || v.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return MemoryDb.dateOf(v.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : v.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = name.toLowerCase();
        Object v = values.get(key);
        if (!(v instanceof DynamicObjectCollection)) {
            DynamicObjectCollection col = new DynamicObjectCollection(new MainEntityType(key));
            if (v instanceof Collection) {
                for (Object row : (Collection<?>) v) {
                    col.add(row instanceof Map ? entryRow(key, (Map<?, ?>) row) : (DynamicObject) row);
                }
            }
            values.put(key, col);
            v = col;
        }
        return (DynamicObjectCollection) v;
    }

    /** An entry row given as a map (seeded JSON), as a record of the entry's type. */
    private static DynamicObject entryRow(String entry, Map<?, ?> row) {
        DynamicObject obj = new DynamicObject(new MainEntityType(entry));
        row.forEach((k, v) -> obj.set((String) k, v));
        return obj;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
