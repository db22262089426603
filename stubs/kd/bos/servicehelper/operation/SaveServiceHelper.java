/* Stand-in for the hosting platform's save service: stores records in the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            MemoryDb.save(obj);
        }
        return objects;
    }
}
