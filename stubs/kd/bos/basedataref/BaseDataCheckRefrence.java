/*
 * Stand-in for the hosting platform: reference check of base-data records. A record is referenced when
 * a record of another entity holds its id in a field declared to kd.bos.host.MemoryDb as referring to
 * the record's entity (a top-level field, or "entry.field" of an entry collection). References from
 * records of the same entity (its own tree parents) do not count.
 */
package kd.bos.basedataref;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.host.MemoryDb;

public class BaseDataCheckRefrence {

    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] ids) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (Object id : ids) {
            result.put(id, new BaseDataCheckRefrenceResult(findRef(type.getName(), id)));
        }
        return result;
    }

    /** The name of an entity that refers to the record, or null. */
    private static String findRef(String target, Object id) {
        for (Map.Entry<String, List<DynamicObject>> table : MemoryDb.tables().entrySet()) {
            if (table.getKey().equalsIgnoreCase(target)) {
                continue;
            }
            for (Map.Entry<String, String> ref : MemoryDb.refs(table.getKey()).entrySet()) {
                if (!ref.getValue().equalsIgnoreCase(target)) {
                    continue;
                }
                String field = ref.getKey();
                int dot = field.indexOf('.');
                for (DynamicObject row : table.getValue()) {
                    if (dot < 0 ? holds(row, field, id) : holdsInEntry(row, field.substring(0, dot), field.substring(dot + 1), id)) {
                        return table.getKey();
                    }
                }
            }
        }
        return null;
    }

    private static boolean holdsInEntry(DynamicObject row, String entry, String field, Object id) {
        if (!(row.values().get(entry) instanceof DynamicObjectCollection)) {
            return false;
        }
        for (DynamicObject entryRow : row.getDynamicObjectCollection(entry)) {
            if (holds(entryRow, field, id)) {
                return true;
            }
        }
        return false;
    }

    private static boolean holds(DynamicObject row, String field, Object id) {
        Object v = row.values().get(field);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v != null && String.valueOf(v).equals(String.valueOf(id));
    }
}
