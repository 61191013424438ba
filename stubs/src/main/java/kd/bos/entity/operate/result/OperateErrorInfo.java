/* Stand-in for the platform's error of an operation on one row. */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo extends OperateInfo {

    public OperateErrorInfo(String message, ErrorLevel level, Object pkValue) {
        setMessage(message);
        setErrorLevel(level.toString());
        setPkValue(pkValue);
    }
}
