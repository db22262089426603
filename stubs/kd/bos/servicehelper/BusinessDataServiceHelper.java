/* Stand-in for the hosting platform's business data service: whole records from the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * The fields argument is ignored in this stub, which returns copies of whole records, unlike
     * the platform, which loads only the listed properties.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = MemoryDb.match(entity, filters);
        return rows.stream().map(MemoryDb::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = MemoryDb.find(entity, pk);
        return row == null ? null : MemoryDb.copy(row);
    }

    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return loadSingle(entity, fields, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return MemoryDb.newObject(entity);
    }
}
