/* Stand-in for the platform's time-of-day field: seconds since midnight. */
package kd.bos.entity.property;

public class TimeProp extends FieldProp {

    public TimeProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    protected Object convert(Object value) {
        return value == null || value instanceof Integer ? value : ((Number) value).intValue();
    }
}
