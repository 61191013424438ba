/* Stand-in for the platform's long integer field (also the primary key). */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    protected Object defaultValue() {
        Object value = super.defaultValue();
        return value == null ? 0L : value;
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Long) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
