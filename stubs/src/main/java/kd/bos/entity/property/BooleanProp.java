/* Stand-in for the platform's boolean field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    protected Object defaultValue() {
        Object value = super.defaultValue();
        return value == null ? Boolean.FALSE : value;
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Boolean) {
            return value;
        }
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }
}
