/*
 * Runs element check plans. A plan (tdm_ele_check_plan) names organizations (org), elements
 * (elements) and a period (startdate, enddate). check recalculates every element of the plan for
 * every organization without storing, compares the values with the stored results of that period
 * and saves a tdm_ele_check_plan_res record with the counts and, in errorelemsg_tag, the
 * mismatching organization/element pairs. checkListExe recalculates and stores exactly those pairs.
 */
package kd.taxc.tdm.common.helper;

import java.math.BigDecimal;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tdm.common.enums.BooleanEnum;

public class EleCheckPlanHelper {

    /** Executes the plan with this id and stores its check result. */
    public static void check(Object planId) {
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(planId, "tdm_ele_check_plan");
        String start = day(plan.getDate("startdate"));
        String end = day(plan.getDate("enddate"));
        List<String> codes = new ArrayList<>();
        plan.getDynamicObjectCollection("elements").forEach(r -> codes.add(r.getDynamicObject("fbasedataid").getString("number")));
        List<Map<String, String>> errors = new ArrayList<>();
        int normal = 0;
        for (DynamicObject orgRow : plan.getDynamicObjectCollection("org")) {
            String orgId = orgRow.getDynamicObject("fbasedataid").getString("id");
            Map<String, BigDecimal> values = EleCalDailogHelper.calElementValues(start, end, orgId, codes);
            for (String code : codes) {
                BigDecimal v = values.get(code);
                DynamicObject stored = QueryServiceHelper.queryOne("tdm_element_result", "eleval", new QFilter[]{
                        new QFilter("org", "=", orgId).and("number", "=", code).and("sssjq", "=", plan.getDate("startdate")).and("sssjz", "=", plan.getDate("enddate"))});
                String fresh = v == null ? "null" : v.stripTrailingZeros().toPlainString();
                if (stored != null && same(fresh, stored.getString("eleval"))) {
                    normal++;
                } else {
                    Map<String, String> error = new LinkedHashMap<>();
                    error.put("org", orgId);
                    error.put("number", code);
                    error.put("startdate", start);
                    error.put("enddate", end);
                    errors.add(error);
                }
            }
        }
        DynamicObject res = BusinessDataServiceHelper.newDynamicObject("tdm_ele_check_plan_res");
        res.set("plan", plan.getPkValue());
        res.set("runtime", new Date());
        res.set("normalcount", normal);
        res.set("unnormalcount", errors.size());
        res.set("errorelemsg_tag", errors.isEmpty() ? null : JSON.toJSONString(errors));
        res.set("isrecal", BooleanEnum.NO.getCode());
        SaveServiceHelper.save(new DynamicObject[]{res});
    }

    /** Recalculates and stores each organization/element pair of an errorelemsg_tag list. */
    public static void checkListExe(String errorTag) {
        for (Object o : JSON.parseArray(errorTag)) {
            JSONObject e = (JSONObject) o;
            EleCalDailogHelper.calElementResultByDoList(e.getString("startdate"), e.getString("enddate"),
                    Collections.singletonList(e.getString("org")), Collections.singletonList(e.getString("number")));
        }
    }

    private static boolean same(String a, String b) {
        if ("null".equals(a) || "null".equals(b) || b == null) {
            return a.equals(String.valueOf(b));
        }
        return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
    }

    private static String day(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }
}
