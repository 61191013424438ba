/* Stand-in for the platform's date-time field. */
package kd.bos.entity.property;

import java.util.Date;

import kd.bos.service.InteTimeZone;

public class DateTimeProp extends FieldProp {

    public DateTimeProp(String name, String displayName) {
        super(name, displayName);
    }

    /** The time zone the field shows its value in; the stand-in has the machine's one. */
    public InteTimeZone getTimeZone(long orgId) {
        return new InteTimeZone();
    }

    @Override
    protected Object convert(Object value) {
        return value == null || value instanceof Date ? value : new Date(((Number) value).longValue());
    }
}
