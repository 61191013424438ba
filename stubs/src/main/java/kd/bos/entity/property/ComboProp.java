/* Stand-in for the platform's combo field: a text value out of captioned items. */
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

public class ComboProp extends TextProp {

    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name, String displayName) {
        super(name, displayName);
    }

    public void addItem(String value, String caption) {
        items.put(value, caption);
    }

    /** The caption of the item with this value, or null. */
    public String getItemByName(String value) {
        return items.get(value);
    }
}
