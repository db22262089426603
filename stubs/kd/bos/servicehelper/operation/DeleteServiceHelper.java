/* Stand-in for the hosting platform's delete service over the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : MemoryDb.match(entity, filters)) {
            count += MemoryDb.delete(entity, row.getPkValue());
        }
        return count;
    }
}
