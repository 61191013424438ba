/* Stand-in for the platform's validation context of one operation. */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;

public class ValidateContext {

    private final MainEntityType billEntityType;
    private final String operateKey;
    private final OperateOption option;
    private final ExtendedDataEntity[] dataEntities;
    private final ValidateResultCollection validateResults;

    public ValidateContext(MainEntityType billEntityType, String operateKey, OperateOption option,
                           ExtendedDataEntity[] dataEntities, ValidateResultCollection validateResults) {
        this.billEntityType = billEntityType;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
        this.validateResults = validateResults;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    public String getEntityNumber() {
        return billEntityType.getName();
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
