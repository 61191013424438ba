/*
 * Stand-in for the platform's field property: the base of the field classes, with the metadata's
 * default value, mandatory flag and blank check.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.IValueComparator;

public class FieldProp extends DynamicProperty implements IFieldHandle, IValidatorHanlder {

    /** What the field reads as when the row has no value and the metadata gives no default. */
    private final Object blankValue;
    private Object defValue;
    private boolean mustInput;

    public FieldProp(String name, String displayName) {
        this(name, displayName, null);
    }

    protected FieldProp(String name, String displayName, Object blankValue) {
        super(name, displayName);
        this.blankValue = blankValue;
    }

    @Override
    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = convert(defValue);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    @Override
    protected Object defaultValue() {
        return defValue == null ? blankValue : defValue;
    }

    @Override
    public IValueComparator getValueComparator() {
        return DynamicProperty::isEmptyValue;
    }
}
