package unnamed;

import com.vellelia.myerp.billform.autocombo.IAutoSearchComboListener;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.datamap.designer.data.IEntityDataField;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;

/**
 * In-place search combo over a field cell of the relation diagram. Its items are the fields the
 * cell may map to, each valued "tableIndex,fieldKey"; choosing one binds the cell to that field.
 */
final class FormulaCellEditorListener extends AutoSearchCombo implements IAutoSearchComboListener {
	private DiagramPanel owner;

	/** The cell being edited; set by the panel before the items are filled in. */
	BillFieldNode editingCell = null;

	FilterableListModel expressionModel = new FilterableListModel();

	FormulaCellEditorListener(DiagramPanel owner) {
		super(owner, true);
		this.owner = owner;
		this.setItemSource(this.expressionModel);
		this.addSearchListener(this);
	}

	final void selectItem(int index) {
		// A value not in the list (-1) leaves the selection as it is.
		if (index >= 0) {
			this.setMaxRows(index);
		}
	}

	final void setText(String text) {
		this.setSearchText(text);
	}

	/**
	 * Binds the cell to the chosen field. A value that names no field of the cell's tables, such
	 * as typed text, leaves the cell unchanged.
	 */
	@Override
	public final void fireDataChanged() {
		if (this.editingCell == null) {
			return;
		}
		String value = VariantConvertor.toString(this.comboUi.getSelectedValue());
		int comma = value == null ? -1 : value.indexOf(',');
		if (comma <= 0) {
			return;
		}
		int tableIndex = VariantConvertor.toInt(value.substring(0, comma));
		String fieldKey = value.substring(comma + 1);
		IEntityDataField field = null;
		FormControl parent = this.editingCell.getParent();
		if (parent instanceof EntityTableFigure) {
			IEntityDataTable dataTable = ((EntityTableFigure) parent).tableData;
			if (dataTable.getTableIndex() == tableIndex) {
				field = dataTable.getFieldByKey(fieldKey);
			}
		} else if (parent instanceof FeedbackTableNode) {
			IEntityDataTable dataTable = DataTableBuilder.buildDataTable(parent.getKey(), tableIndex);
			if (dataTable != null) {
				field = dataTable.getFieldByKey(fieldKey);
			}
		}
		if (field != null) {
			this.editingCell.setDataField(field);
			this.owner.repaint();
		}
	}
}
