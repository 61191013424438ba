/*
 * Stand-in for the platform's base-data field: a reference to a record of its base entity. The row
 * keeps the id in the "<field>_id" companion and the referenced record, read from the store when
 * first asked for.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataProp extends FieldProp {

    private final String baseEntityId;
    private final LongProp refIdProp;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
        this.refIdProp = new LongProp(name + "_id", displayName);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public IDataEntityProperty getRefIdProp() {
        return refIdProp;
    }

    /** The text a reference shows: the record's name, else its number, else its id. */
    public String getDisplayValue(Object value) {
        DynamicObject ref = (DynamicObject) value;
        for (String key : new String[] {"name", "number"}) {
            if (ref.getDataEntityType().getProperty(key) != null && !isEmptyValue(ref.get(key))) {
                return ref.getString(key);
            }
        }
        return String.valueOf(ref.getPkValue());
    }

    @Override
    public Object getValue(DynamicObject dataEntity) {
        Object id = refIdProp.getValue(dataEntity);
        DynamicObject ref = (DynamicObject) dataEntity.getRawValue(getName());
        if (ref != null && ref.getPkValue().equals(id)) {
            return ref;
        }
        if (isEmptyValue(id)) {
            return null;
        }
        ref = DataStore.load(baseEntityId, id);
        if (ref == null) {
            ref = BusinessDataServiceHelper.newDynamicObject(baseEntityId);
            ref.set("id", id);
        }
        dataEntity.setRawValue(getName(), ref);
        return ref;
    }

    @Override
    public void setValue(DynamicObject dataEntity, Object value) {
        if (value instanceof DynamicObject) {
            dataEntity.setRawValue(getName(), value);
            refIdProp.setValue(dataEntity, ((DynamicObject) value).getPkValue());
        } else {
            dataEntity.setRawValue(getName(), null);
            refIdProp.setValue(dataEntity, value);
        }
    }
}
