/*
 * Stand-in for the hosting platform's query condition, evaluated for real against in-memory records:
 * =, <>/!=, in, not in, like, >, >=, <, <=, is null, is not null, chained with and/or left to right.
 * A path through an entry collection ("entryentity.x") matches when any row matches.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryDb;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** True when all filters match the record; null filters are skipped. */
    public static boolean matchAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return "1".equals(String.valueOf(value));
        }
        List<Object> found = new ArrayList<>();
        collect(row, property.toLowerCase(), found);
        // A negative operator succeeds here when no collected value matches, so a null or missing
        // field passes !=, <> and not in, unlike SQL, where any comparison with null is never
        // true.
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp);
        for (Object v : found) {
            if (matches(v)) {
                return !negative;
            }
        }
        return negative;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return same(v, value);
            case "in":
            case "not in":
                for (Object item : items(value)) {
                    if (same(v, item)) {
                        return true;
                    }
                }
                return false;
            case "like":
                return v != null && String.valueOf(v).matches(toRegex(String.valueOf(value)));
            case "is null":
            case "is not null":
                return v == null || "".equals(v.toString().trim());
            case ">":
                return compare(v, value) > 0;
            case ">=":
                return compare(v, value) >= 0;
            case "<":
                return compare(v, value) < 0;
            case "<=":
                return compare(v, value) <= 0;
            default:
                // Only the operators in this switch are evaluated; others that the platform
                // accepts, such as not like, throw here on the first test.
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    /** Values at path, one per row when the path passes through an entry collection. */
    static void collect(Object obj, String path, List<Object> out) {
        if (obj instanceof Collection) {
            for (Object row : (Collection<?>) obj) {
                collect(row, path, out);
            }
            if (((Collection<?>) obj).isEmpty()) {
                out.add(null);
            }
            return;
        }
        if (!(obj instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject d = (DynamicObject) obj;
        int dot = path.indexOf('.');
        if (dot < 0 || d.containsProperty(path)) {
            Object v = d.get(path);
            out.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            return;
        }
        collect(d.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return new BigDecimal(((Date) v).getTime());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v != null) {
            String s = v.toString();
            if ("true".equalsIgnoreCase(s)) {
                return "1";
            }
            if ("false".equalsIgnoreCase(s)) {
                return "0";
            }
            if (s.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(s);
            }
            if (MemoryDb.dateOf(s) != null) {
                return new BigDecimal(MemoryDb.dateOf(s).getTime());
            }
            return s;
        }
        return null;
    }

    static boolean same(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            // A null and an empty string count as equal here, so = '' also matches a null field,
            // which SQL = does not.
            return (x == null || "".equals(x)) && (y == null || "".equals(y));
        }
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y) == 0;
        }
        return x.toString().equals(y.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        // Null sorts below every value here, so < and <= match a null field, whereas SQL treats
        // any comparison with null as not true.
        if (x == null || y == null) {
            return x == y ? 0 : (x == null ? -1 : 1);
        }
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        return x.toString().compareTo(y.toString());
    }

    private static String toRegex(String like) {
        StringBuilder sb = new StringBuilder();
        for (char c : like.toCharArray()) {
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else {
                sb.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return "(?s)" + sb;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return sb.toString();
    }
}
