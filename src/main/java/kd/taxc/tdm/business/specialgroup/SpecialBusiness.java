/*
 * Special group business rules: the org filter of a user's permitted orgs for an app, entity and
 * permission item (perm_userperm records).
 */
package kd.taxc.tdm.business.specialgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SpecialBusiness {

    public static List<QFilter> getPermOrgFilter(long userId, String app, String entity, String permItem) {
        List<Object> orgs = QueryServiceHelper.query("perm_userperm", "org", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("app", "=", app), new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)})
                .stream().map(o -> o.get("org")).collect(Collectors.toList());
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("id", "in", orgs));
        return filters;
    }
}
