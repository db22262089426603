/*
 * Reads a bottom element's json_tag, the list of rule cards the element editor writes. Each card is
 * a map with rulename, isdefaultrule, orgs (comma-separated organization ids) and datasoucejson, a
 * JSON list of data-source rows (datasourced, tableidd, fieldidd, filterjsond, filtertextd,
 * startdated, enddated as yyyy-MM-dd, entityname). findNewRule picks the card that applies to an
 * organization and returns its data-source rows that fall in a period.
 */
package kd.taxc.tdm.formplugin.element.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;

public class ElementUtil {
    /** Open-ended rows (no end date) apply up to this day, as the editor's save check assumes. */
    private static final LocalDate FAR_END = LocalDate.of(2100, 12, 31);

    private static final String DEFAULT_RULE = ResManager.loadKDString("默认规则", "ElementAddPlugin_0", "taxc-tdm-formplugin", new Object[0]);

    /** The rule cards of json_tag as mutable maps of strings; empty or blank input gives an empty list. */
    public static List<Map<String, String>> parseJson(String json) {
        List<Map<String, String>> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        for (Object o : JSON.parseArray(json)) {
            list.add(toStringMap((JSONObject) o));
        }
        return list;
    }

    /**
     * The data-source rows that apply to the organization within start..end. The card whose orgs
     * list the organization is used, else the default card. The period is first narrowed by the
     * element's period rule dataType (START: first month, END: last month, CUMULATIVE: from 1
     * January of the end's year; SUM or null: as given). Each returned row also holds rulename and
     * querystartdate/queryenddate, the part of the period inside the row's applicable dates;
     * isNeedChangeQueryDate is "1" when that part is narrower than the period.
     */
    public static List<Map<String, String>> findNewRule(String json, String orgId, Date start, Date end, String dataType) {
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, String> rule = null;
        for (Map<String, String> card : parseJson(json)) {
            boolean inOrgs = card.get("orgs") != null && List.of(card.get("orgs").split(",")).contains(orgId);
            if (inOrgs) {
                rule = card;
                break;
            }
            if (rule == null && ("1".equals(card.get("isdefaultrule")) || DEFAULT_RULE.equals(card.get("rulename")))) {
                rule = card;
            }
        }
        if (rule == null || start == null || end == null || rule.get("datasoucejson") == null) {
            return result;
        }
        LocalDate from = toLocal(start);
        LocalDate to = toLocal(end);
        if ("START".equalsIgnoreCase(dataType)) {
            to = from.withDayOfMonth(from.lengthOfMonth());
        } else if ("END".equalsIgnoreCase(dataType)) {
            from = to.withDayOfMonth(1);
        } else if ("CUMULATIVE".equalsIgnoreCase(dataType)) {
            from = to.withDayOfYear(1);
        }
        for (Object o : JSON.parseArray(rule.get("datasoucejson"))) {
            Map<String, String> row = toStringMap((JSONObject) o);
            LocalDate rowStart = parse(row.get("startdated"), LocalDate.MIN);
            LocalDate rowEnd = parse(row.get("enddated"), FAR_END);
            LocalDate queryStart = rowStart.isAfter(from) ? rowStart : from;
            LocalDate queryEnd = rowEnd.isBefore(to) ? rowEnd : to;
            if (queryStart.isAfter(queryEnd)) {
                continue;
            }
            row.put("rulename", rule.get("rulename"));
            row.put("querystartdate", queryStart.toString());
            row.put("queryenddate", queryEnd.toString());
            row.put("isNeedChangeQueryDate", queryStart.equals(toLocal(start)) && queryEnd.equals(toLocal(end)) ? "0" : "1");
            result.add(row);
        }
        return result;
    }

    private static Map<String, String> toStringMap(JSONObject obj) {
        Map<String, String> map = new HashMap<>();
        obj.forEach((k, v) -> map.put(k, v == null ? null : String.valueOf(v)));
        return map;
    }

    private static LocalDate parse(String s, LocalDate blank) {
        return s == null || s.trim().isEmpty() || "null".equals(s) ? blank : LocalDate.parse(s.trim().substring(0, 10));
    }

    private static LocalDate toLocal(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
