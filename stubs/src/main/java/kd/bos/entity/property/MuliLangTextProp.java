/*
 * Stand-in for the platform's multilingual text field: the row keeps an OrmLocaleValue and reads
 * as the current locale's text.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp(String name, String displayName) {
        super(name, displayName);
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        Object value = dataEntity.getRawValue(getName());
        String text = value == null ? null : ((OrmLocaleValue) value).getLocaleValue();
        return text == null ? defaultValue() : text;
    }

    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        OrmLocaleValue localeValue = new OrmLocaleValue();
        if (value instanceof OrmLocaleValue) {
            localeValue.putAll((OrmLocaleValue) value);
        } else {
            Object old = dataEntity.getRawValue(getName());
            if (old != null) {
                localeValue.putAll((OrmLocaleValue) old);
            }
            localeValue.setLocaleValue(value == null ? null : value.toString());
        }
        dataEntity.setRawValue(getName(), localeValue);
    }
}
