/*
 * Validates bill field metadata and gathers error entries in the public errors list, which each
 * validate call replaces with a fresh list. validateForm checks the form's non-buddy controls as
 * header fields and the fields bound to each grid's first data row as detail fields. validateTable
 * checks every field of the table, using GridIndex to choose detail rules. Both then append the
 * errors from TableMetaValidator and return true only when nothing was recorded. validateForm
 * needs the constructor that takes a form, because the other one leaves form null.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;

import java.util.Iterator;
import java.util.LinkedList;

public final class FieldValidator2 {

	private BillForm form = null;
	private BillMetaLinkedTable table = null;
	public LinkedList errors = null;

	public FieldValidator2(BillMetaLinkedTable table) {

		this.table = table;
	}

	public FieldValidator2(BillForm form, BillMetaLinkedTable table) {

		this.form = form;
		this.table = table;
	}

	public final boolean validateForm() {
		this.errors = new LinkedList();
		ElementContainer container = this.form.getElementContainer();
		Iterator it = container.controlIterator();

		IBillFormControl control;
		while (it.hasNext()) {
			control = (IBillFormControl) it.next();
			// Buddy controls are skipped, as are controls with no related metadata field.
			if (!control.isBuddyControl()) {
				BillMetaField field;
				if ((field = (BillMetaField) control.getRelationMetaField()) != null) {
					this.checkField(field, false);
				}
			}
		}

		it = container.gridIterator();

		while (it.hasNext()) {
			control = (IBillFormControl) it.next();
			this.validateGridControl(control);
		}

		// Runs even when field checks failed, so table-level errors always follow the field errors
		// in the list.
		TableMetaValidator validator = new TableMetaValidator(this.table);
		if (!validator.validate()) {
			this.errors.addAll(validator.errors);
		}

		return this.errors.isEmpty();
	}

	public final boolean validateTable() {
		this.errors = new LinkedList();
		Iterator it = this.table.MetaFields.values().iterator();

		while (it.hasNext()) {
			BillMetaField field = (BillMetaField) it.next();
			// A field with a GridIndex of 0 or more is checked with the grid cell rules, and a
			// negative index gets the control rules.
			this.checkField(field, field.GridIndex >= 0);
		}

		TableMetaValidator validator = new TableMetaValidator(this.table);
		if (!validator.validate()) {
			this.errors.addAll(validator.errors);
		}

		return this.errors.isEmpty();
	}

	/**
	 * Casts the control to ControlGrid2, then reads the field stored as extended data in each
	 * column of the first data row, starting at column 1; column 0 and columns whose field is
	 * missing or has a blank key are skipped.
	 */
	private void validateGridControl(IBillFormControl ctl) {
		ControlGrid2 grid = (ControlGrid2) ctl;
		BillFormTableModel2 model = grid.getModel();
		BillGridHelper helper = BillGridHelper.forModel(model);
		int dataRow = helper.findFirstDataRow();

		for (int i = 1; i < model.getColumnCount(); ++i) {
			BillMetaField field;
			if ((field = (BillMetaField) model.getExtendedData(dataRow, i)) != null
					&& field.Key != null && !field.Key.isEmpty()) {
				this.checkField(field, true);
			}
		}

	}

	/**
	 * Can add up to three entries per field: one for the key, one for the database column name and
	 * one for a missing dictionary item key. Any non-blank message from IdentifierValidator2
	 * becomes an entry tied to that property.
	 */
	private void checkField(BillMetaField metaField, boolean isDetailField) {

		String tips;
		if (!StringUtil.isBlankOrNull(tips = IdentifierValidator2
				.validateIdentifier(metaField.Key))) {
			this.errors.add(FieldPropertyDescriber.of(metaField,
					EControlProperty.key, tips));
		}

		if (!StringUtil.isBlankOrNull(tips = IdentifierValidator2
				.validateDbFieldName(metaField.DBColumnName))) {
			this.errors.add(FieldPropertyDescriber.of(metaField,
					EControlProperty.dbColumnName, tips));
		}

		BillMetaUIGridCell gridCell;
		// Detail fields count as dictionaries through their grid cell's CellType, while header
		// fields count through their ControlType; either way a null or empty item key records the
		// fixed message.
		if (isDetailField) {
			if ((gridCell = (BillMetaUIGridCell) metaField.ControlObj) != null
					&& gridCell.CellType == EGridColType.eGCT_DICTIONARY
					&& ((tips = metaField.getItemKey()) == null || tips
							.isEmpty())) {
				this.errors.add(FieldPropertyDescriber.of(metaField,
						EControlProperty.epItemKey, "未定义."));
			}

		} else {
			if (metaField.ControlType == EControlType.etDICTIONARY
					&& ((tips = metaField.getItemKey()) == null || tips
							.isEmpty())) {
				this.errors.add(FieldPropertyDescriber.of(metaField,
						EControlProperty.epItemKey, "未定义."));
			}

		}
	}
}
