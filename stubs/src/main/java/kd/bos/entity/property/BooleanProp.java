/* Stand-in for the platform's boolean field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp(String name, String displayName) {
        super(name, displayName, Boolean.FALSE);
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Boolean) {
            return value;
        }
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }
}
