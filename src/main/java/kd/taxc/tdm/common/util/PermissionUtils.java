/*
 * Organisation permissions of the current user, read from the user permission records
 * (perm_userperm: user, org): the permitted orgs, the permitted accounting orgs and the default one.
 */
package kd.taxc.tdm.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionUtils {

    private static List<Long> permOrgIds() {
        return QueryServiceHelper.query("perm_userperm", "org", new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())})
                .stream().map(o -> o.getLong("org")).distinct().collect(Collectors.toList());
    }

    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return new HasPermOrgResult(false, permOrgIds());
    }

    /** The permitted orgs that are accounting orgs. */
    public static List<Long> getAccountingOrgIds(IFormView view) {
        return QueryServiceHelper.query("bos_org", "id", new QFilter[]{new QFilter("id", "in", permOrgIds()), new QFilter("fisaccounting", "=", true)})
                .stream().map(o -> o.getLong("id")).collect(Collectors.toList());
    }

    /** The current org when it is a permitted accounting org, else the first one, else null. */
    public static Long getAccountingDefaultOrgId(IFormView view) {
        List<Long> orgs = getAccountingOrgIds(view);
        long current = RequestContext.get().getOrgId();
        return orgs.contains(current) ? Long.valueOf(current) : orgs.isEmpty() ? null : orgs.get(0);
    }
}
