/* Stand-in for the platform's integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    public IntegerProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    protected Object defaultValue() {
        Object value = super.defaultValue();
        return value == null ? 0 : value;
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
