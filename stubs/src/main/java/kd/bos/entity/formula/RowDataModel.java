/*
 * Stand-in for the platform's row data model: reads fields on the active row, and a field of a
 * parent level on the row's parent.
 */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

public class RowDataModel {

    private final EntityType entityType;
    private DynamicObject activeRow;

    public RowDataModel(String entityKey, MainEntityType mainType) {
        this.entityType = mainType.getAllEntities().get(entityKey);
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setRowContext(DynamicObject row) {
        this.activeRow = row;
    }

    public Object getActiveRow() {
        return activeRow;
    }

    public Object getValue(String key) {
        DynamicObject row = activeRow;
        while (row != null && row.getDataEntityType().getProperty(key) == null) {
            row = row.getParent();
        }
        return row == null ? null : row.get(key);
    }
}
