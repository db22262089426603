/*
 * Stand-in for the base-tax module: the accounting orgs a tax org takes its data from, from the records
 * of tctb_orgtakerelation (taxorg, accountorg, startdate, enddate; an empty end date is open).
 */
package kd.taxc.bdtaxr.common.helper.tctb.orgtakerelation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TaxOrgTakeRelationServiceHelper {

    /** Ids of the accounting orgs related to the tax orgs by a relation in force at some time from start to end. */
    public static List<Long> getOrgTakeRelation(List<Long> taxOrgIds, Date start, Date end) {
        List<Long> accountOrgs = new ArrayList<>();
        QFilter[] filters = {new QFilter("taxorg", "in", taxOrgIds)};
        for (DynamicObject rel : QueryServiceHelper.query("tctb_orgtakerelation", "accountorg, startdate, enddate", filters)) {
            Date from = rel.getDate("startdate");
            Date to = rel.getDate("enddate");
            long org = rel.getLong("accountorg");
            if ((from == null || !from.after(end)) && (to == null || !to.before(start)) && !accountOrgs.contains(org)) {
                accountOrgs.add(org);
            }
        }
        return accountOrgs;
    }
}
