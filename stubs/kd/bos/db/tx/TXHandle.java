/* Stand-in for the hosting platform's transaction handle: rollback restores the store as it was at the start. */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class TXHandle implements AutoCloseable {

    private final Map<String, List<DynamicObject>> start = MemoryDb.snapshot();

    public void markRollback() {
        MemoryDb.restore(start);
    }

    @Override
    public void close() {
    }
}
