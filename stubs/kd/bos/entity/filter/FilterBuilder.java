/*
 * Stand-in for the hosting platform: builds the readable filter expression of a filter condition on an
 * entity, e.g. "org.id in (1, 2) and amount > 100 or name like '%a%'". A reference field named without a
 * sub-field compares its id; text values are quoted.
 */
package kd.bos.entity.filter;

import java.util.Map;
import java.util.StringJoiner;

import kd.bos.entity.MainEntityType;
import kd.bos.host.MemoryDb;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.user.UserService;

public class FilterBuilder {

    private final MainEntityType type;
    private final FilterCondition condition;
    private FilterObject filterObject;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.type = type;
        this.condition = condition;
    }

    public void setUserService(UserService userService) {
    }

    public void setTimeService(TimeService timeService) {
    }

    /** Builds the expression; the flag (the platform's choice of how to treat base data) changes nothing here. */
    public void buildFilter(boolean flag) {
        Map<String, String> refs = MemoryDb.refs(type.getName());
        StringBuilder sb = new StringBuilder();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String field = row.getFieldName();
            if (refs.containsKey(field.toLowerCase())) {
                field = field + ".id";
            }
            if (sb.length() > 0) {
                sb.append(' ').append(row.getLogic() == null ? "and" : row.getLogic()).append(' ');
            }
            String cp = row.getCompareType();
            sb.append(field).append(' ').append(cp);
            if (cp.toLowerCase().endsWith("in")) {
                StringJoiner values = new StringJoiner(", ", " (", ")");
                row.getValue().forEach(v -> values.add(literal(v)));
                sb.append(values);
            } else if (!row.getValue().isEmpty()) {
                sb.append(' ').append(literal(row.getValue().get(0)));
            }
        }
        filterObject = new FilterObject(sb.toString());
    }

    /** The condition as a query filter: rows joined by their and/or in order. */
    public kd.bos.orm.query.QFilter getQFilter() {
        kd.bos.orm.query.QFilter filter = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            boolean list = row.getCompareType().toLowerCase().endsWith("in");
            kd.bos.orm.query.QFilter one = new kd.bos.orm.query.QFilter(row.getFieldName(), row.getCompareType(),
                    list ? row.getValue() : row.getValue().isEmpty() ? null : row.getValue().get(0));
            filter = filter == null ? one : "or".equalsIgnoreCase(row.getLogic()) ? filter.or(one) : filter.and(one);
        }
        return filter;
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    private static String literal(Object v) {
        return v instanceof Number || v instanceof Boolean ? String.valueOf(v) : "'" + v + "'";
    }

    /** The built filter. */
    public static class FilterObject {
        private final String filter;

        FilterObject(String filter) {
            this.filter = filter;
        }

        public String getFilter() {
            return filter;
        }
    }
}
