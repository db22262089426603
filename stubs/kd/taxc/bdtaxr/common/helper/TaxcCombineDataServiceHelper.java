/*
 * Stand-in for the base-tax module: the tax orgs a user may work on. Permissions are the records of
 * perm_userperm (user, org, app, entity, permitem), one per org granted; only orgs that are usable
 * tax main bodies (see TaxcMainDataServiceHelper) are returned.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;

public class TaxcCombineDataServiceHelper {

    /** Ids of the tax orgs on which the user holds the permission item of the app's entity, in grant order. */
    public static TaxResult<List<Long>> queryOrgIdByViewWithPerm(Long userId, String appId, String entity, String permItemId) {
        QFilter[] grants = {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItemId)};
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : QueryServiceHelper.query("perm_userperm", "org", grants)) {
            long org = grant.getLong("org");
            if (!orgs.contains(org) && TaxcMainDataServiceHelper.isTaxcMainByOrgId(org).isSuccess()) {
                orgs.add(org);
            }
        }
        return TaxResult.success(orgs);
    }
}
