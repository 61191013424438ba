/* Stand-in for the platform's operation message: row key, level, code and text. */
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {

    private Object pkValue;
    private String message;
    private String errorLevel;
    private String errorCode;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorLevel + "[" + pkValue + "]: " + message;
    }
}
