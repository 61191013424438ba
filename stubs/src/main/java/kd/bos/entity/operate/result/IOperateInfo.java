/* Stand-in for the platform's message of an operation on one row. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();

    String getErrorLevel();
}
