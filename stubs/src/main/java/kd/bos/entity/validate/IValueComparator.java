/* Stand-in for the platform's blank-value check of a field. */
package kd.bos.entity.validate;

public interface IValueComparator {

    /** Whether the value counts as blank for the field. */
    boolean compareValue(Object value);
}
