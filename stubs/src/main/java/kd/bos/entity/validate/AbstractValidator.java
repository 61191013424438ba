/*
 * Stand-in for the platform's validator base. The host gives it its context and parameters, runs
 * validate() and collects its result.
 */
package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ValidateContext validateContext;
    protected ValidateResult validateResult;
    private String entityKey;
    private ValidatePriority validatePriority = ValidatePriority.Default;
    private Map<String, Object> validation = new HashMap<>();

    public abstract void validate();

    protected void initValidateResult() {
        this.validateResult = new ValidateResult();
    }

    public void initializeConfiguration() {
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /** Binds the validator to an operation and starts its result. */
    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
        if (entityKey == null) {
            entityKey = validateContext.getEntityNumber();
        }
        initValidateResult();
    }

    public ExtendedDataEntity[] getDataEntities() {
        return validateContext.getDataEntities();
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getOperateKey() {
        return validateContext.getOperateKey();
    }

    public OperateOption getOption() {
        return validateContext.getOption();
    }

    /** The validator's parameters from the operation metadata. */
    public Map<String, Object> getValidation() {
        return validation;
    }

    public void setValidation(Map<String, Object> validation) {
        this.validation = validation;
    }

    public ValidatePriority getValidatePriority() {
        return validatePriority;
    }

    public void setValidatePriority(ValidatePriority validatePriority) {
        this.validatePriority = validatePriority;
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        ValidationErrorInfo info = new ValidationErrorInfo();
        info.setPkValue(dataEntity.getBillPkId());
        info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        info.setMessage(message);
        validateResult.addErrorInfo(info);
    }
}
