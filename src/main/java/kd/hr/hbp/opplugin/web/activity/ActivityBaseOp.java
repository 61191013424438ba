/*
 * Base for operations on activity task rows. It loads the activity fields and registers two
 * validators. After the transaction, it stamps the current user and time on each selected row and
 * saves the rows again with a separate "save" operation. Errors from that save go into this
 * operation's result and are not thrown. Subclasses call the hrcs activity service in
 * endOperationTransaction, reading each row's task through ACTIVITY_ID, and turn failures into
 * exceptions with getErrorMsg.
 */
package kd.hr.hbp.opplugin.web.activity;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.opplugin.web.activity.validator.ActivityBaseOpValidator;
import kd.hr.hbp.opplugin.web.activity.validator.ActivityCustomValidator;

import org.apache.commons.lang3.StringUtils;

public class ActivityBaseOp  extends AbstractOperationServicePlugIn {
    /**
     * Path into the activityins reference. It can be read only because onPreparePropertys loads
     * "activityins".
     */
    protected String ACTIVITY_ID = "activityins.id";//活动任务ID
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // The subclasses' activityins.id reads and the later writes to dealuser and dealtime
        // depend on these fields being loaded.
        List<String> activityFields = Stream.of("activityins", "dealuser", "dealtime", "billstatus").collect(Collectors.toList());
        args.getFieldKeys().addAll(activityFields);
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new ActivityBaseOpValidator());
        args.addValidator(new ActivityCustomValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs afterOperationArgs) {
        super.afterExecuteOperationTransaction(afterOperationArgs);
        List<ExtendedDataEntity> extendedDataEntities = afterOperationArgs.getSelectedRows();
        List<DynamicObject> successData = Lists.newArrayListWithExpectedSize(extendedDataEntities.size());
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            dataEntity.set("dealuser",RequestContext.get().getCurrUserId());
            dataEntity.set("dealtime",new Date());
            successData.add(dataEntity);
        }
        // An empty selection skips the save, which also keeps get(0) from failing.
        if(extendedDataEntities.size()>0){
            // The first row's entity name is used for the whole batch, so all rows are saved as
            // one entity type.
            String entityNumber = extendedDataEntities.get(0).getDataEntity().getDataEntityType().getName();
            OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                    entityNumber, successData.toArray(new DynamicObject[0]), OperateOption.create());
            if (!operationResult.isSuccess()){
                operationResult.getAllErrorInfo().forEach(result-> getOperationResult().addErrorInfo(result));
            }
        }

    }

    /**
     * Uses the result's message. When that is blank, it joins every error info's error code with
     * the platform line separator. For example, codes A and B give "A" and "B" on separate lines.
     */
    protected static String getErrorMsg(OperationResult subOperationResult) {
        String errorMsg = subOperationResult.getMessage();

        if (StringUtils.isBlank(errorMsg)) {
            errorMsg = subOperationResult.getAllErrorInfo().stream()
                    .map(e -> e.getErrorCode())
                    .collect(Collectors.joining(System.lineSeparator()));
        }

        return errorMsg;
    }
}
