/*
 * Stand-in for the base-tax module: the collaboration relations between business units, from the records
 * of bos_org_orgrelation (fromorg the accounting org, toorg the tax org).
 */
package kd.taxc.bdtaxr.common.helper.bos.orgrelation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class OrgRelationDataServiceHelper {

    /** Ids of the tax orgs related to the accounting org. */
    public static TaxResult<List<Long>> getTaxcOrgIdByAccountingOrgId(Long accountingOrgId) {
        List<Long> taxOrgs = new ArrayList<>();
        for (DynamicObject rel : QueryServiceHelper.query("bos_org_orgrelation", "toorg",
                new QFilter[]{new QFilter("fromorg", "=", accountingOrgId)})) {
            taxOrgs.add(rel.getLong("toorg"));
        }
        return TaxResult.success(taxOrgs);
    }
}
