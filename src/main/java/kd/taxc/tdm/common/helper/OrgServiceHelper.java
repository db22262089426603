/*
 * Organization view lookups.
 */
package kd.taxc.tdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgServiceHelper {

    private OrgServiceHelper() {
    }

    /** Id of the default view schema (bos_org_viewschemainfo with isdefault set), 0 when none is marked. */
    public static long getDefaultViewSchemaInfoId() {
        DynamicObject info = QueryServiceHelper.queryOne("bos_org_viewschemainfo", "id", new QFilter[]{new QFilter("isdefault", "=", Boolean.TRUE)});
        return info == null ? 0L : info.getLong("id");
    }
}
