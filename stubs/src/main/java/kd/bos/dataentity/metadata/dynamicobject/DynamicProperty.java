/*
 * Stand-in for the platform's property of a dynamic entity type. It reads and writes the row's
 * value under its name; the field classes of kd.bos.entity.property convert values and give
 * defaults.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String displayName;
    private DynamicObjectType parent;

    public DynamicProperty(String name, String displayName) {
        this.name = name;
        this.displayName = displayName == null ? name : displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).getRawValue(name);
    }

    /** The value a row reads for this property. */
    public Object getValue(DynamicObject dataEntity) {
        Object value = dataEntity.getRawValue(name);
        return value == null ? defaultValue() : value;
    }

    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.setRawValue(name, convert(value));
    }

    protected Object defaultValue() {
        return null;
    }

    protected Object convert(Object value) {
        return value;
    }

    @Override
    public boolean isEmpty(DynamicObject dataEntity) {
        return isEmptyValue(getValue(dataEntity));
    }

    public static boolean isEmptyValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return false;
    }
}
