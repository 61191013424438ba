/*
 * Fills each validated entity's "resultitem" reference from its "resultitemid" value instead of
 * reporting errors. The reference is a new object of the referenced base entity type that carries
 * only the id. The id is typed to match the reference's key property, so the later save stores a
 * proper reference.
 */
package kd.hr.hbp.opplugin.validator.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class FormulaSettingValidator extends AbstractValidator {

    @Override
    public void validate() {
        MainEntityType dataType = MetadataServiceHelper.getDataEntityType(this.getEntityKey());
        BasedataProp resultItemProp = (BasedataProp) dataType.getProperty("resultitem");
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject resultItem = BusinessDataServiceHelper.newDynamicObject(resultItemProp.getBaseEntityId());
            IDataEntityProperty refIdProp = resultItemProp.getRefIdProp();
            // A LongProp key needs a numeric id, so the string is parsed. For example, "1001"
            // becomes 1001L. A blank or non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            if (refIdProp instanceof LongProp) {
                resultItem.set("id", Long.parseLong(dy.getString("resultitemid")));
            } else {
                resultItem.set("id", dy.get("resultitemid"));
            }
            dy.set("resultitem", resultItem);
        }
    }
}
