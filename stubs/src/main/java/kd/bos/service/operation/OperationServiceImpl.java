/*
 * Stand-in for the platform's operation engine. It runs one operation of an entity as the platform
 * does: creates the bound plug-ins, collects and runs the validators (First priority first), drops
 * the rows with errors, calls the transaction hooks around the operation type's own work on the
 * store, and reports everything in one OperationResult. A plug-in's exception ends the operation
 * as a failed result with the exception's message.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.DataStore;

public class OperationServiceImpl {

    private static final Log LOG = LogFactory.getLog(OperationServiceImpl.class);

    /** Runs the operation on rows of one entity, the entity being the rows' type. */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        if (dataEntities.length == 0) {
            return new OperationResult();
        }
        return invokeOperation(operationKey, dataEntities[0].getDataEntityType().getName(), dataEntities, option);
    }

    public OperationResult invokeOperation(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                           OperateOption option) {
        OperationResult result = new OperationResult();
        try {
            run(operationKey, entityNumber, dataEntities, option == null ? OperateOption.create() : option, result);
        } catch (Exception e) {
            LOG.warn("operation {} of {} failed: {}", operationKey, entityNumber, e.toString());
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            result.getSuccessPkIds().clear();
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void run(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option,
                     OperationResult result) throws ReflectiveOperationException {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, Object> operation = type.getOperation(operationKey);
        if (operation == null) {
            throw new KDBizException("No operation " + operationKey + " on entity " + entityNumber);
        }
        String operationType = (String) operation.get("type");
        Map<String, Object> operateMeta = new LinkedHashMap<>();
        operateMeta.put("key", operationKey);
        operateMeta.put("type", operationType);
        operateMeta.put("parameter", operation.get("parameter"));

        // 1. the plug-ins bound to the operation, each a new instance
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Object className : (List<Object>) operation.getOrDefault("plugins", new ArrayList<>())) {
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(className.toString())
                    .getDeclaredConstructor().newInstance();
            plugIn.initialize(type, operateMeta, option, result);
            plugIns.add(plugIn);
        }
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        plugIns.forEach(plugIn -> plugIn.onPreparePropertys(prepareArgs));

        // 2. validators: the mandatory check on save, the metadata's ones, then the plug-ins' ones
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        if ("save".equals(operationType)) {
            validatorArgs.addValidator(new MandatoryValidator());
        }
        for (Object item : (List<Object>) operation.getOrDefault("validators", new ArrayList<>())) {
            Map<String, Object> validation = (Map<String, Object>) item;
            AbstractValidator validator = (AbstractValidator) Class.forName((String) validation.get("class"))
                    .getDeclaredConstructor().newInstance();
            validator.setValidation((Map<String, Object>) validation.getOrDefault("parameter", new LinkedHashMap<>()));
            validatorArgs.addValidator(validator);
        }
        plugIns.forEach(plugIn -> plugIn.onAddValidators(validatorArgs));
        List<AbstractValidator> validators = new ArrayList<>(validatorArgs.getValidators());
        validators.sort(Comparator.comparing(AbstractValidator::getValidatePriority));
        ExtendedDataEntity[] rows = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        ValidateResultCollection validateResults = result.getValidateResult();
        for (AbstractValidator validator : validators) {
            validator.setValidateContext(new ValidateContext(type, operationKey, option, rows, validateResults));
            validator.initializeConfiguration();
            // its own messages count among the results while it runs, then it joins when it holds errors
            validateResults.addValidateError(validator.getValidateResult());
            validator.validate();
            validateResults.getValidateErrors().remove(validator.getValidateResult());
            if (!validator.getValidateResult().getAllErrorInfo().isEmpty()) {
                validateResults.addValidateError(validator.getValidateResult());
            }
        }
        if ("true".equals(option.getVariableValue("onlyvalidate"))) {
            return;
        }
        Set<Integer> errorIndexes = validateResults.getErrorDataIndexs();
        List<DynamicObject> passed = new ArrayList<>();
        for (ExtendedDataEntity row : rows) {
            if (!errorIndexes.contains(row.getDataEntityIndex())) {
                passed.add(row.getDataEntity());
            }
        }
        if (passed.isEmpty() && rows.length > 0) {
            result.setSuccess(false);
            return;
        }

        // 3. the transaction hooks around the operation type's own work
        DynamicObject[] targets = passed.toArray(new DynamicObject[0]);
        BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, targets);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(beforeArgs));
        if ("save".equals(operationType)) {
            for (DynamicObject target : beforeArgs.getDataEntities()) {
                DataStore.assignIds(target);
            }
        }
        BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, beforeArgs.getDataEntities());
        plugIns.forEach(plugIn -> plugIn.beginOperationTransaction(beginArgs));
        targets = beginArgs.getDataEntities();
        // No transaction wraps these steps. If a hook or execute throws, rows the store has
        // already saved stay saved, and the caught exception only marks the result failed. The
        // platform rolls its transaction back instead.
        execute(operationType, entityNumber, targets);
        result.setBillCount(targets.length);
        for (DynamicObject target : targets) {
            result.getSuccessPkIds().add(target.getPkValue());
        }
        EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, targets);
        plugIns.forEach(plugIn -> plugIn.endOperationTransaction(endArgs));
        AfterOperationArgs afterArgs = new AfterOperationArgs(operationKey, targets);
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(afterArgs));
    }

    private static void execute(String operationType, String entityNumber, DynamicObject[] targets) {
        switch (operationType) {
            case "save":
                DataStore.save(targets);
                break;
            case "delete":
                for (DynamicObject target : targets) {
                    DataStore.delete(entityNumber, target.getPkValue());
                }
                break;
            case "disable":
            case "enable":
                for (DynamicObject target : targets) {
                    target.set("enable", "disable".equals(operationType) ? "0" : "1");
                }
                DataStore.save(targets);
                break;
            case "audit":
                for (DynamicObject target : targets) {
                    target.set("status", "C");
                }
                DataStore.save(targets);
                break;
            case "donothing":
                break;
            default:
                throw new KDBizException("Unknown operation type " + operationType);
        }
    }

    /** The platform's check of the fields marked mandatory: one message per row naming them. */
    private static final class MandatoryValidator extends AbstractValidator {

        @Override
        public void validate() {
            for (ExtendedDataEntity row : getDataEntities()) {
                StringJoiner missing = new StringJoiner("、");
                for (IDataEntityProperty property : row.getDataEntity().getDataEntityType().getProperties()) {
                    if (property instanceof FieldProp && ((FieldProp) property).isMustInput()
                            && property.isEmpty(row.getDataEntity())) {
                        missing.add(((FieldProp) property).getDisplayName());
                    }
                }
                if (missing.length() > 0) {
                    addErrorMessage(row, String.format("请填写“%s”。", missing));
                }
            }
        }
    }
}
