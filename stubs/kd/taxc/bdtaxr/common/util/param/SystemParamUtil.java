/* Stand-in for the base-tax module: app parameters per org, from the records of bos_app_param (app, org, key, value). */
package kd.taxc.bdtaxr.common.util.param;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamUtil {

    /** The value of the app's parameter for the org, or null when it is not set. */
    public static Object getAppParameter(String app, String key, Long orgId) {
        DynamicObject param = QueryServiceHelper.queryOne("bos_app_param", "value", new QFilter[]{
                new QFilter("app", "=", app), new QFilter("key", "=", key), new QFilter("org", "=", orgId)});
        return param == null ? null : param.get("value");
    }
}
