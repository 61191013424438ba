/* Stand-in for the platform's date field. */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {

    public DateProp(String name, String displayName) {
        super(name, displayName);
    }
}
