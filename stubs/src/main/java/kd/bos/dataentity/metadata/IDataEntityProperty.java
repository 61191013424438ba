/* Stand-in for the platform's entity property contract: a named field of an entity type. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty {

    String getName();

    DynamicObjectType getParent();

    /** The value as stored on the row, without conversion (a multilingual field gives its OrmLocaleValue). */
    Object getValueFast(Object dataEntity);

    /** Whether the row holds no value for this field. */
    boolean isEmpty(DynamicObject dataEntity);
}
