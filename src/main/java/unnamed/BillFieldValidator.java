/*
 * Validates the naming of bill form fields and collects each problem as a message entry in the
 * errors list, which starts null and must be assigned by the caller before any check runs.
 * checkGridFields walks the columns of a grid control's first data row and hands each field that
 * has a key to checkField. checkField checks the field key and the database column name through
 * IdentifierValidator, then requires an item key for dictionary-typed fields. Bad names never
 * throw; each problem adds one entry with code 0.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;

import java.util.LinkedList;

public final class BillFieldValidator {
	public BillForm billForm = null;
	public LinkedList errors = null;

	public BillFieldValidator(BillForm billForm) {
		this.billForm = billForm;
	}

	public void checkGridFields(IBillFormControl control) {
		ControlGrid2 controlGrid = (ControlGrid2) control;
		BillFormTableModel2 tableModel = controlGrid.getModel();
		// The field metadata for each column is held as extended data on the first data row, so
		// only that row is read.
		int rowIndex = BillGridHelper2.getInstanceForModel(tableModel).findFirstDataRow();
		// Column 0 is skipped because the loop starts at 1.
		for (int i = 1; i < tableModel.getColumnCount(); i++) {
			BillMetaField field = (BillMetaField) tableModel.getExtendedData(
					rowIndex, i);
			if (field == null || field.Key == null || field.Key.isEmpty()) {
				continue;
			}
			checkField(field, true);
		}
	}

	public void checkField(BillMetaField field, boolean inGrid) {
		String errorMsg = IdentifierValidator.validateIdentifier(field.Key);
		// A blank or null message means the name passed; any other text is appended after the
		// field caption as the error detail.
		if (!StringUtil.isBlankOrNull(errorMsg)) {
			errors.add(new NamedValueHolder(0, "字段["
					+ field.Caption 
					+ "]的标识命名错误.\r\n" + errorMsg));
		}

		errorMsg = IdentifierValidator.validateDbFieldName(field.DBColumnName);
		if (!StringUtil.isBlankOrNull(errorMsg)) {
			errors.add(new NamedValueHolder(0, "字段["
					+ field.Caption
					+ "]的数据库字段标识命名错误.\r\n" + errorMsg));
		}
		
		String itemKey;
		
		// Grid fields are typed by their cell metadata and form fields by their control type; both
		// paths report the same missing-dictionary message.
		if (inGrid) {
			BillMetaUIGridCell cellMeta = (BillMetaUIGridCell) field.ControlObj;
			if ((cellMeta != null) && (cellMeta.CellType ==  EGridColType.eGCT_DICTIONARY)) {
				itemKey = field.getItemKey();

				if ((itemKey == null) || (itemKey.isEmpty())) {
					this.errors.add(new NamedValueHolder(0, "字段[" + field.Key + "," + field.Caption
							+ "]的字典标识未定义."));
				}
			}
		} else {
			if (field.ControlType == EControlType.etDICTIONARY) {
				itemKey = field.getItemKey();

				if ((itemKey == null) || (itemKey.isEmpty())) {
					this.errors.add(new NamedValueHolder(0, "字段[" + field.Key + "," + field.Caption
							+ "]的字典标识未定义."));
				}
			}
		}
	}
}
