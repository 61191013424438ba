/* Stand-in for the platform's integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {

    public IntegerProp(String name, String displayName) {
        super(name, displayName, 0);
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }
}
