/* Stand-in for the platform's validation message of one row, with the row's index. */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {

    private int dataEntityIndex = -1;

    public ValidationErrorInfo() {
        super(null, ErrorLevel.Error, null);
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }
}
