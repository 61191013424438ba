/* Stand-in for the platform's AfterOperationArgs: the rows that went through, as selected rows. */
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs extends OperationArgs {

    public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    public List<ExtendedDataEntity> getSelectedRows() {
        List<ExtendedDataEntity> rows = new ArrayList<>();
        DynamicObject[] dataEntities = getDataEntities();
        for (int i = 0; i < dataEntities.length; i++) {
            rows.add(new ExtendedDataEntity(dataEntities[i], i));
        }
        return rows;
    }
}
