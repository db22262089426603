/* Stand-in for the base-tax module: writes an operation log record (bos_log_operation) for the current user and org. */
package kd.taxc.bdtaxr.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class OperatorDialogUtils {

    public static void operateDialog(String appId, String entity, String operateName, String operateDescription) {
        DynamicObject log = MemoryDb.newObject("bos_log_operation");
        log.set("bizappid", appId);
        log.set("bizobjid", entity);
        log.set("opname", operateName);
        log.set("opdescription", operateDescription);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("org", RequestContext.get().getOrgId());
        log.set("optime", new Date());
        MemoryDb.save(log);
    }
}
