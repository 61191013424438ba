/*
 * Registers the data grade validator on the operation and loads the fields it reads.
 */
package kd.hr.hbp.opplugin.web.datagrade;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.opplugin.validator.HRDataGradeValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public final class HRDataGradeOp extends HRDataBaseOp {

	private static final String UNIQUE_CODE = "uniquecode";

	private static final String NAME = "name";

	private static final String DESCRIPTION = "description";
	private static final String DATA_GRADE_PARAM = "datagradeparam";

	@ExcludeFromJacocoGeneratedReport
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		// The keys added to this list are loaded on the entities before validation runs. Without
		// them, the validator could not read these fields.
		List<String> fieldKeys = args.getFieldKeys();
		fieldKeys.add(UNIQUE_CODE);
		fieldKeys.add(NAME);
		fieldKeys.add(DESCRIPTION);
		fieldKeys.add(DATA_GRADE_PARAM);
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
		addValidatorsEventArgs.addValidator(new HRDataGradeValidator());
	}
}
