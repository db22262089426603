/*
 * Stand-in for the base-tax module: lookups over the tax main records (tctb_tax_main: number and name of
 * the tax org, orgid the bos_org record, taxoffice the main tax office, status, enable). Only audited
 * (status "C") and enabled (enable "1") records count as a tax main body.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

public class TaxcMainDataServiceHelper {

    public static final String ENTITY = "tctb_tax_main";

    /** Filters for the usable tax main records that also pass filter. */
    public static QFilter[] usable(QFilter filter) {
        return new QFilter[]{filter, new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")};
    }

    /**
     * The usable tax main record of the org number, as a row of id (the org's id), number, name and
     * taxoffice.id; the data is null when there is none.
     */
    public static TaxResult<DynamicObject> queryTaxcMainByOrgNum(String orgNum) {
        return TaxResult.success(QueryServiceHelper.queryOne(ENTITY, "orgid id, number, name, taxoffice taxoffice.id",
                usable(new QFilter("number", "=", orgNum))));
    }

    /** Succeeds when the org number has a usable tax main record. */
    public static TaxResult<Boolean> isTaxcMainByOrgNum(String orgNum) {
        return of(QueryServiceHelper.exists(ENTITY, usable(new QFilter("number", "=", orgNum))), orgNum);
    }

    /** Succeeds when the org has a usable tax main record. */
    public static TaxResult<Boolean> isTaxcMainByOrgId(Long orgId) {
        return of(QueryServiceHelper.exists(ENTITY, usable(new QFilter("orgid", "=", orgId))), orgId);
    }

    private static TaxResult<Boolean> of(boolean found, Object org) {
        return found ? TaxResult.success(Boolean.TRUE) : new TaxResult<>(false, Boolean.FALSE);
    }
}
