/* Stand-in for the platform's long integer field (also the primary key). */
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name, String displayName) {
        super(name, displayName, 0L);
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
