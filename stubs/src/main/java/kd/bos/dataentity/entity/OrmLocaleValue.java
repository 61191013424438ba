/* Stand-in for the platform's multilingual value: locale to text. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class OrmLocaleValue extends LinkedHashMap<String, String> {

    /** The text of the current locale. */
    public String getLocaleValue() {
        return get(RequestContext.get().getLang());
    }

    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang(), value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
