/*
 * Gathers the errors already produced by earlier validators into this validator's single
 * GroupFieldsUniqueValidateResult. It reads every error result from the validate context and takes
 * the field keys from group-uniqueness results. When any error exists, it drops the keys that name
 * entry or subentry fields, clears the context's error list and republishes the merged errors on
 * its own result. It therefore has to run after the validators whose results it gathers.
 */
package kd.hr.hbp.opplugin.web.history.uniquevolidator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.GroupFieldsUniqueValidateResult;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkInternal;

/**
 * 汇总已有校验结果的组合字段唯一性校验器.
 * 
 * <p>收集所有校验异常信息，并从组合字段中剔除单据体与子单据体字段.
 */
@SdkInternal
public class HisGrpFieldsUniqueValidatorLast extends AbstractValidator {

	private static final Log LOGGER = LogFactory.getLog(HisGrpFieldsUniqueValidatorLast.class);

	/* (non-Javadoc)
	 * @see kd.bos.entity.validate.AbstractValidator#initValidateResult()
	 */
	@Override
	protected void initValidateResult() {
		// Replaces the default result type so that validate can set field keys on it.
		this.validateResult = new GroupFieldsUniqueValidateResult();
	}

	/* (non-Javadoc)
	 * @see kd.bos.entity.validate.AbstractValidator#initializeConfiguration()
	 */
	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();
	}

	/* (non-Javadoc)
	 * @see kd.bos.entity.validate.AbstractValidator#validate()
	 */
	public void validate() {
		//校验异常耗时
		long startTime = System.currentTimeMillis();
		//异常信息
		List<OperateErrorInfo> operateErrorInfos = new ArrayList<>(16);
		//异常字段集合
		List<String> errorFields = Lists.newArrayListWithExpectedSize(16);
		//单据体字段集合
		List<String> entryFields = Lists.newArrayListWithExpectedSize(16);

		ValidateContext validateContext = getValidateContext();
		//获取异常集合
		List<ValidateResult> validateErrors = validateContext.getValidateResults().getValidateErrors();

		for (ValidateResult validateError : validateErrors) {
			if (validateError instanceof GroupFieldsUniqueValidateResult) {
				errorFields.addAll(((GroupFieldsUniqueValidateResult) validateError).getFieldKeys());
				operateErrorInfos.addAll(validateError.getAllErrorInfo());
			} else {
				operateErrorInfos.addAll(validateError.getAllErrorInfo());
			}
		}

		// When there are no errors, the context is left unchanged and nothing is logged.
		if (operateErrorInfos.size() > 0) {

			//收集单据体与子单据体字段
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(this.validateContext.getEntityNumber());
			Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
			for (Map.Entry<String, EntityType> entry : allEntities.entrySet()) {
				EntityType value = entry.getValue();
				// The field keys of every entry and subentry, read from the entity's cached
				// metadata, are the ones stripped; removeAll drops every occurrence, and head
				// field keys remain.
				if (value instanceof EntryType || value instanceof SubEntryType) {
					Map<String, IDataEntityProperty> fields = value.getFields();
					entryFields.addAll(fields.keySet());
				}
			}

			//清空操作结果的异常信息
			validateErrors.clear();
			//去除存在于entry单据体的集合
			errorFields.removeAll(entryFields);
			//添加异常信息
			((GroupFieldsUniqueValidateResult) this.validateResult).setFieldKeys(errorFields);
			// Errors from results of every type, not only group-uniqueness ones, now sit on this
			// result.
			this.validateResult.setAllErrorInfo(operateErrorInfos);

			// Logs the elapsed milliseconds and the number of data entities validated.
			LOGGER.info("HisGrpFieldsUniqueValidatorLast, time: {}, dataCount: {}",
					System.currentTimeMillis() - startTime, getDataEntities().length);
		}
	}
}
