/* Stand-in for the platform's entry property: the row list of an entry or subentry type. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {

    private final EntryType itemType;

    public EntryProp(EntryType itemType) {
        super(itemType.getName(), itemType.getDisplayName());
        this.itemType = itemType;
    }

    public EntryType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        Object rows = dataEntity.getRawValue(getName());
        if (rows == null) {
            rows = new DynamicObjectCollection(itemType, dataEntity);
            dataEntity.setRawValue(getName(), rows);
        }
        return rows;
    }

    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        throw new UnsupportedOperationException("Entry rows are added to the collection of " + getName());
    }
}
