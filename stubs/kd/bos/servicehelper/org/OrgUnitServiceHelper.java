/* Stand-in for the hosting platform: org lookups over the bos_org records of the in-memory store. */
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class OrgUnitServiceHelper {

    /** The id of the first bos_org record without a parent, or 0 when there is none. */
    public static long getRootOrgId() {
        for (DynamicObject org : MemoryDb.table("bos_org")) {
            Object parent = org.get("parent");
            if (parent == null || "0".equals(String.valueOf(parent instanceof DynamicObject ? ((DynamicObject) parent).getPkValue() : parent))) {
                return org.getLong("id");
            }
        }
        return 0L;
    }
}
