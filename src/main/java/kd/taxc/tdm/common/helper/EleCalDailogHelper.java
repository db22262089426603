/*
 * Calculates element values for organizations and a period and stores them in tdm_element_result.
 * A bottom element sums the amount field of each data-source row that findNewRule gives for the
 * organization and period over the stored records of the source entity, limited to the
 * organization (org), the row's query dates (skssqq/skssqz) and the row's saved filter. A formula
 * element evaluates its space-separated formula over the values of the elements it names (an
 * element without data counts as 0; comparisons give 1 or 0). Each element first moves the period
 * by its time offset. A calculated code also stores the values of every element its formula uses.
 */
package kd.taxc.tdm.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tdm.formplugin.element.TimeDeviatedEnum;
import kd.taxc.tdm.formplugin.element.util.EleTreeUtil;
import kd.taxc.tdm.formplugin.element.util.ElementUtil;

public class EleCalDailogHelper {
    private static final String ELEMENT = "tdm_element_group";
    private static final String RESULT = "tdm_element_result";

    /**
     * Calculates the codes (and the elements their formulas use) for each organization over
     * startDate..endDate (yyyy-MM-dd) and stores one result per organization and element,
     * replacing an earlier result of the same period.
     */
    public static void calElementResultByDoList(String startDate, String endDate, List<String> orgIds, List<String> codes) {
        // Both bounds become midnight in the system default zone, and the same Date values go into
        // the delete filter and the new record, so a later run with the same strings finds and
        // replaces these results.
        Date start = toDate(LocalDate.parse(startDate));
        Date end = toDate(LocalDate.parse(endDate));
        // One run time is shared by every result saved by this call.
        Date runtime = new Date();
        List<DynamicObject> results = new ArrayList<>();
        for (String orgId : orgIds) {
            // The map holds the requested codes and every element their formulas use, so storing
            // one top code also overwrites the stored values of its used elements for the same
            // period.
            for (Map.Entry<String, BigDecimal> e : calElementValues(startDate, endDate, orgId, codes).entrySet()) {
                DynamicObject ele = load(e.getKey());
                QFilter same = new QFilter("org", "=", orgId).and("number", "=", e.getKey())
                        .and("sssjq", "=", start).and("sssjz", "=", end);
                // Deletes run one by one inside the loop, while all new records are saved together
                // at the end.
                DeleteServiceHelper.delete(RESULT, new QFilter[]{same});
                DynamicObject res = BusinessDataServiceHelper.newDynamicObject(RESULT);
                res.set("org", orgId);
                res.set("element", ele.getPkValue());
                res.set("number", e.getKey());
                // No data is stored as the text "null"; numbers are stored as plain text without
                // trailing zeros, e.g. 12.500 becomes "12.5" and 1E+3 becomes "1000".
                res.set("eleval", e.getValue() == null ? "null" : e.getValue().stripTrailingZeros().toPlainString());
                // The result's calculation type is the element's time offset unit.
                res.set("caltype", ele.getString("timedeviationtype"));
                res.set("sssjq", start);
                res.set("sssjz", end);
                res.set("runtime", runtime);
                results.add(res);
            }
        }
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
    }

    /**
     * The values, without storing them, of the codes and of every element their formulas use, for
     * one organization over startDate..endDate; null means no data.
     */
    public static Map<String, BigDecimal> calElementValues(String startDate, String endDate, String orgId, List<String> codes) {
        Map<String, List<String>> tree = EleTreeUtil.createEleTree();
        List<String> all = new ArrayList<>();
        for (String code : codes) {
            // Depth-first, each code once: for codes [A] with A using B and C, and B using C, the
            // order is A, B, C.
            collect(tree, code, all);
        }
        // The memo is shared by all codes, so an element used by several formulas over the same
        // moved period is loaded and calculated once.
        Map<String, BigDecimal> memo = new HashMap<>();
        Map<String, BigDecimal> values = new LinkedHashMap<>();
        LocalDate start = LocalDate.parse(startDate);
        LocalDate end = LocalDate.parse(endDate);
        for (String code : all) {
            // Each listed code is valued over the requested period, while inside a formula a used
            // element starts from the period already moved by the formula's owner.
            values.put(code, value(code, orgId, start, end, memo));
        }
        return values;
    }

    private static void collect(Map<String, List<String>> tree, String code, List<String> out) {
        // The contains check keeps each code once and stops a code that leads back to itself from
        // recursing forever.
        if (!out.contains(code)) {
            out.add(code);
            // A code with no entry in the tree uses no other elements.
            tree.getOrDefault(code, new ArrayList<>()).forEach(c -> collect(tree, c, out));
        }
    }

    private static DynamicObject load(String code) {
        return BusinessDataServiceHelper.loadSingle(ELEMENT, "id,number,bottom,json_tag,formula,datatype,timedeviationcount,timedeviationtype,timedeviationdirection",
                new QFilter[]{new QFilter("number", "=", code)});
    }

    private static BigDecimal value(String code, String orgId, LocalDate start, LocalDate end, Map<String, BigDecimal> memo) {
        // The key holds the period as given to this element, before its own offset is applied.
        String key = code + '|' + start + '|' + end;
        if (memo.containsKey(key)) {
            return memo.get(key);
        }
        DynamicObject ele = load(code);
        // The offset is signed: a count of 2 gives +2 for DIRECTION_AFTER and -2 for any other
        // direction.
        int count = ele.getInt("timedeviationcount") * (TimeDeviatedEnum.DIRECTION_AFTER.equals(ele.getString("timedeviationdirection")) ? 1 : -1);
        LocalDate s = shift(start, count, ele.getString("timedeviationtype"));
        // For a month-end period this is only a provisional end; it is reset to its own month's
        // last day, e.g. a month shift from a 30-day month into a 31-day month lands on the 31st,
        // and even a one-day shift off a month end lands on the next month's last day.
        LocalDate shifted = shift(end, count, ele.getString("timedeviationtype"));
        // A period ending on a month's last day still ends on the last day after the move.
        LocalDate e = end.getDayOfMonth() == end.lengthOfMonth() ? shifted.withDayOfMonth(shifted.lengthOfMonth()) : shifted;
        BigDecimal v;
        if (ele.getBoolean("bottom")) {
            v = bottomValue(ele, orgId, s, e);
        } else {
            try {
                // Used elements are valued over this element's moved period s..e and add their own
                // offset on top.
                v = new Formula(ele.getString("formula"), t -> value(t, orgId, s, e, memo)).parse();
            } catch (ArithmeticException ex) {
                // Division by zero inside the formula makes the whole element "no data"; an owner
                // formula using it then counts it as 0.
                v = null;
            }
        }
        // A null result is memoized too; containsKey, not a null check, makes it reusable.
        memo.put(key, v);
        return v;
    }

    private static LocalDate shift(LocalDate d, int count, String type) {
        TimeDeviatedEnum unit = TimeDeviatedEnum.getByType(type);
        // An unknown or missing offset type, or a zero count, leaves the date as it is.
        if (count == 0 || unit == null) {
            return d;
        }
        switch (unit) {
            case DAY:
                return d.plusDays(count);
            case QUARTER:
                return d.plusMonths(3L * count);
            case YEAR:
                return d.plusYears(count);
            default:
                // Any other unit moves by whole months.
                return d.plusMonths(count);
        }
    }

    private static BigDecimal bottomValue(DynamicObject ele, String orgId, LocalDate start, LocalDate end) {
        // Starting from null keeps "no data" apart from zero: with no rules or no matching records
        // the result is null, while one record with a null amount already gives 0.
        BigDecimal sum = null;
        for (Map<String, String> row : ElementUtil.findNewRule(ele.getString("json_tag"), orgId, toDate(start), toDate(end), ele.getString("datatype"))) {
            DynamicObject source = QueryServiceHelper.queryOne("tctb_custom_datasource", "name,subname,ischild,entryentity.fieldname",
                    new QFilter[]{new QFilter("entryentity.id", "=", Long.valueOf(row.get("fieldidd")))});
            if (source == null) {
                continue;
            }
            // The sub-entity name is used only when ischild is the text "false" and subname is not
            // blank; otherwise the main name.
            String entity = "false".equals(source.getString("ischild")) && !isBlank(source.getString("subname")) ? source.getString("subname") : source.getString("name");
            // The query dates come from the rule row that findNewRule returned, not directly from
            // start and end.
            List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("org", "=", orgId),
                    new QFilter("skssqq", ">=", toDate(LocalDate.parse(row.get("querystartdate")))),
                    new QFilter("skssqz", "<=", toDate(LocalDate.parse(row.get("queryenddate"))))));
            QFilter own = toQFilter(entity, row.get("filterjsond"));
            if (own != null) {
                filters.add(own);
            }
            // The configured field is selected under the alias amount, so every source reads the
            // same column name.
            for (DynamicObject rec : QueryServiceHelper.query(entity, source.getString("entryentity.fieldname") + " amount", filters.toArray(new QFilter[0]))) {
                BigDecimal amount = rec.getBigDecimal("amount");
                sum = (sum == null ? BigDecimal.ZERO : sum).add(amount == null ? BigDecimal.ZERO : amount);
            }
        }
        return sum;
    }

    /** The saved filter-grid condition as a query filter on the entity, as the editor serialized it. */
    @SuppressWarnings("unchecked")
    private static QFilter toQFilter(String entity, String filterJson) {
        if (isBlank(filterJson)) {
            // A blank filter adds no condition.
            return null;
        }
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(FilterCondition.class));
        dts.add(OrmUtils.getDataEntityType(SimpleFilterRow.class));
        // Both FilterCondition and SimpleFilterRow must be registered for the serializer to
        // rebuild the condition with its rows.
        FilterCondition condition = (FilterCondition) new DcJsonSerializer(dts)
                .deserializeFromMap((Map<String, Object>) SerializationUtils.fromJsonString(filterJson, Map.class), null);
        FilterBuilder builder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entity), condition);
        builder.buildFilter(false);
        return builder.getQFilter();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Date toDate(LocalDate d) {
        return Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Recursive-descent evaluation of a space-separated formula. */
    private static final class Formula {
        private final String[] tokens;
        private final java.util.function.Function<String, BigDecimal> lookup;
        private int pos;

        Formula(String formula, java.util.function.Function<String, BigDecimal> lookup) {
            // Tokens must be separated by whitespace: "A+B" is a single token and would be looked
            // up as an element code.
            this.tokens = isBlank(formula) ? new String[0] : formula.trim().split("\\s+");
            this.lookup = lookup;
        }

        BigDecimal parse() {
            // An empty formula gives null, the same as no data.
            return tokens.length == 0 ? null : compare();
        }

        private String peek() {
            // The empty string at the end of input makes every operator check fail, which ends the
            // loops.
            return pos < tokens.length ? tokens[pos] : "";
        }

        /**
         * Precedence from low to high: one comparison (not chained), then + and -, then * and /,
         * then unary minus, brackets, abs( and operands; e.g. "A + B * 2 > 10" with A=1 and B=5
         * gives 11 > 10, so 1.
         */
        private BigDecimal compare() {
            BigDecimal left = sum();
            String op = peek();
            if (Arrays.asList("<", "<=", ">", ">=", "=", "<>").contains(op)) {
                pos++;
                int c = left.compareTo(sum());
                // "<>" is the only operator left, so it falls through to c != 0.
                boolean r = "<".equals(op) ? c < 0 : "<=".equals(op) ? c <= 0 : ">".equals(op) ? c > 0 : ">=".equals(op) ? c >= 0 : "=".equals(op) ? c == 0 : c != 0;
                return r ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            return left;
        }

        private BigDecimal sum() {
            BigDecimal v = product();
            while ("+".equals(peek()) || "-".equals(peek())) {
                // Left-associative: "10 - 3 - 2" gives 5.
                v = "+".equals(tokens[pos++]) ? v.add(product()) : v.subtract(product());
            }
            return v;
        }

        private BigDecimal product() {
            BigDecimal v = unary();
            while ("*".equals(peek()) || "/".equals(peek())) {
                // Quotients keep 10 decimals HALF_UP, e.g. 1 / 3 gives 0.3333333333; a zero
                // divisor throws ArithmeticException.
                v = "*".equals(tokens[pos++]) ? v.multiply(unary()) : v.divide(unary(), 10, RoundingMode.HALF_UP);
            }
            return v;
        }

        private BigDecimal unary() {
            // A "-" token where an operand is expected negates it; "- - 2" gives 2.
            if ("-".equals(peek())) {
                pos++;
                return unary().negate();
            }
            String t = tokens[pos++];
            if ("(".equals(t) || "abs(".equals(t)) {
                BigDecimal v = compare();
                // The token after the bracketed expression is skipped without checking that it is
                // ")".
                pos++;
                return "abs(".equals(t) ? v.abs() : v;
            }
            // Only an optional minus, digits and an optional fraction count as numbers; "1e3" or
            // ".5" are looked up as element codes.
            if (t.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(t);
            }
            BigDecimal v = lookup.apply(t);
            // An element without data counts as 0 in the formula.
            return v == null ? BigDecimal.ZERO : v;
        }
    }
}
