/*
 * Checks data grade rows before save: the unique code and the name must be filled in, and the unique
 * code may not repeat another row of the batch or a stored record of the entity with another id.
 */
package kd.hr.hbp.opplugin.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class HRDataGradeValidator extends AbstractValidator {

    @Override
    public void validate() {
        // The helper queries the same entity being validated, so the stored-record check searches
        // the records this batch is saved among.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(this.getEntityKey());
        // 批内唯一编码出现次数
        Map<String, Integer> codeCounts = new HashMap<>();
        // First pass counts each trimmed non-blank unique code over the whole batch; two rows
        // coded TWICE give a count of 2, so both fail below without a query.
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            String uniqueCode = dataEntity.getDataEntity().getString("uniquecode");
            if (StringUtils.isNotBlank(uniqueCode)) {
                codeCounts.merge(uniqueCode.trim(), 1, Integer::sum);
            }
        }
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject dy = dataEntity.getDataEntity();
            String uniqueCode = dy.getString("uniquecode");
            // A blank code or name ends the checks for that row after one message, so no row gets
            // both the blank and the repeat message.
            if (StringUtils.isBlank(uniqueCode) || StringUtils.isBlank(dy.getString("name"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("唯一编码和名称不能为空。",
                        "HRDataGradeValidator_0", "hrmp-hbp-opplugin", new Object[0]));
                continue;
            }
            // The count lookup never yields null, since every non-blank code was counted; a batch
            // repeat skips the query, and the id != filter lets a stored record be saved again
            // under its own code.
            boolean repeated = codeCounts.get(uniqueCode.trim()) > 1 || helper.queryOriginalOne("id",
                    new QFilter[]{new QFilter("uniquecode", "=", uniqueCode.trim()), new QFilter("id", "!=", dy.getLong("id"))}) != null;
            if (repeated) {
                // The message shows the code as entered, while matching uses the trimmed code.
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("唯一编码“%s”已存在。",
                        "HRDataGradeValidator_1", "hrmp-hbp-opplugin", new Object[0]), uniqueCode));
            }
        }
    }
}
