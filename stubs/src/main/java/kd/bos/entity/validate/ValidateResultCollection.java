/* Stand-in for the platform's validation results of one operation: the results that hold errors. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        List<OperateErrorInfo> infos = new ArrayList<>();
        validateErrors.forEach(result -> infos.addAll(result.getAllErrorInfo()));
        return infos;
    }

    public boolean isSuccess() {
        return getAllErrorInfo().isEmpty();
    }

    /** The indexes of the rows that have a message. */
    public Set<Integer> getErrorDataIndexs() {
        Set<Integer> indexes = new HashSet<>();
        for (OperateErrorInfo info : getAllErrorInfo()) {
            if (info instanceof ValidationErrorInfo) {
                indexes.add(((ValidationErrorInfo) info).getDataEntityIndex());
            }
        }
        return indexes;
    }
}
