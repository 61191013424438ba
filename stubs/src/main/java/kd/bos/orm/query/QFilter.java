/* Stand-in for the platform's query filter: "=", "!=" and "in" on a field path, joined with and. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Whether the record matches this filter and every filter joined to it. */
    public boolean test(DynamicObject record) {
        Object fieldValue = record.get(property);
        boolean match;
        switch (cp.trim().toLowerCase()) {
            case "=":
                match = same(fieldValue, value);
                break;
            case "!=":
            case "<>":
                match = !same(fieldValue, value);
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                        : Arrays.asList((Object[]) value);
                match = values.stream().anyMatch(v -> same(fieldValue, v));
                break;
            // Other compare types, such as ">" or "like", throw here, while the platform's QFilter
            // accepts them.
            default:
                throw new IllegalArgumentException("Unsupported compare type " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.test(record));
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue instanceof DynamicObject) {
            fieldValue = ((DynamicObject) fieldValue).getPkValue();
        }
        if (fieldValue instanceof Number && value instanceof Number) {
            return new BigDecimal(fieldValue.toString()).compareTo(new BigDecimal(value.toString())) == 0;
        }
        if (fieldValue instanceof Number || fieldValue instanceof Boolean) {
            return fieldValue.toString().equals(String.valueOf(value));
        }
        return Objects.equals(fieldValue, value);
    }
}
