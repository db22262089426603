/*
 * Conversions between organizations and their rows in the organization structure
 * (bos_org_structure: one row per organization and view).
 */
package kd.taxc.tdm.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUtils {

    private static final String STRUCTURE = "bos_org_structure";

    private OrgUtils() {
    }

    /** The organization ids of the structure rows, in row order (one per row, so repeats are possible). */
    public static List<String> getOrgIdByStructurePkids(List<String> structurePkids) {
        return select("org", new QFilter("id", "in", toLongs(structurePkids)));
    }

    /** The ids of all structure rows of the organizations. */
    public static List<String> getStructurePkidsByOrgId(List<String> orgIds) {
        return select("id", new QFilter("org", "in", toLongs(orgIds)));
    }

    private static List<String> select(String field, QFilter filter) {
        return QueryServiceHelper.query(STRUCTURE, field, new QFilter[]{filter}).stream()
                .map(row -> row.getString(field)).collect(Collectors.toList());
    }

    private static List<Long> toLongs(List<String> ids) {
        return ids.stream().map(String::trim).filter(s -> !s.isEmpty()).map(Long::valueOf).collect(Collectors.toList());
    }
}
