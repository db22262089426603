/*
 * Writes entries of the operation log (bos_log_operation): which entity, what operation, the
 * outcome text, who and when.
 */
package kd.taxc.tdm.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AppLogUtils {

    public static final String LOG_ENTITY = "bos_log_operation";

    private AppLogUtils() {
    }

    /** Logs an operation on the entity by the current user in the current org. */
    public static void addLog(String entityNumber, String opName, String opDescription) {
        RequestContext ctx = RequestContext.get();
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        log.set("bizobjid", entityNumber);
        log.set("opname", opName);
        log.set("opdescription", opDescription);
        log.set("user", ctx.getCurrUserId());
        log.set("org", ctx.getOrgId());
        log.set("opdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
