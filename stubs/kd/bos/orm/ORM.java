/* Stand-in for the hosting platform's ORM: queries over the in-memory store. */
package kd.bos.orm;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.MemoryDb;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return MemoryDb.select(entity, fields, filters, null);
    }

    /** A new primary key for a record of the entity. */
    public long genLongId(String entity) {
        return MemoryDb.nextId();
    }
}
