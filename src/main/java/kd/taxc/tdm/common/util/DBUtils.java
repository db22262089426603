/*
 * Database helpers: primary keys for records built before they are saved.
 */
package kd.taxc.tdm.common.util;

import kd.bos.orm.ORM;

public class DBUtils {

    private DBUtils() {
    }

    /** A new long primary key for a record of the entity. */
    public static Long getLongId(String entityName) {
        return ORM.create().genLongId(entityName);
    }
}
