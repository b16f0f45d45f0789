/*
 * A modal dialog that edits a list of filter rows for a bill control in a grid. Row 0 is a
 * disabled header. Each later row holds a sequence number, a field chosen from the bill's meta
 * fields, a filter text, a formula button, a null-value filter text and a second formula button.
 * Rows are preloaded from filterConfig's parallel Key, Filter and NullFilter lists, and one empty
 * row is always appended. The dialog hands itself to its button listeners and to
 * GridFormulaEditListener, and as an IGridListenerCallBack it exposes row creation and itself as
 * the parent dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.bill.prop.IGridListenerCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public final class FilterDialog extends JCentererDialog implements IGridListenerCallBack {
	FilterSummary filterConfig = null;
	BillFormGrid2 grid = null;
	private BillDesignPanel2 billMetaSource;
	private KeyPairObject keyPair;
	private EControlProperty controlProperty;

	public FilterDialog(BillDesignPanel2 billMetaSource, Frame owner, FilterSummary filterConfig, KeyPairObject keyPair,
			EControlProperty property) {
		super(owner, "过滤条件", true);
		this.billMetaSource = billMetaSource;
		this.filterConfig = filterConfig;
		this.keyPair = keyPair;
		this.controlProperty = property;
		this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		// The local ControlGrid2 shadows the grid field until the field is set from
		// grid.getGrid(). The unit listener is set on this wrapper, while all later cell work goes
		// through the field.
		ControlGrid2 grid = new NAControlGrid2(null, null, null, null);
		BillFormTableModel2 model = grid.getGrid().getModel();
		model.insertRow(-1, true);
		// Columns are appended in order, so they get indexes 0 to 5: label, field combo, filter
		// text, button, null filter text and button. The multi-text and button column infos are
		// each inserted twice.
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		int i = model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etCOMBOBOX, null, null));
		// The combo column's header cell shows as a label, while the column's own type is the
		// combo that fillFieldItems fills.
		model.setCellInternalType(0, i, EControlType.etLABEL);
		this.fillFieldItems((UnitComboBox) model.getColumnType(i));
		BillFormColInfo multiText = new BillFormColInfo("", "", EControlType.etMULTITEXTBOX, null, null);
		model.insertColumn(-1, multiText);
		BillFormColInfo expBtn = new BillFormColInfo("", "", EControlType.etBUTTON, null, null);
		model.insertColumn(-1, expBtn);
		model.insertColumn(-1, multiText);
		model.insertColumn(-1, expBtn);
		model.setColumnAdaptRowHeight(2, true);
		model.setFixedRowCount(1);
		this.grid = grid.getGrid();

		// Header cells without their own type get the empty label type, and every header cell is
		// disabled so it cannot be edited.
		for (int j = 0; j < this.grid.getModel().getColumnCount(); ++j) {
			IUnitType type = this.grid.getCellInternalType(0, j);
			if (type == null) {
				this.grid.setCellType(0, j, model.getEmptyLabelType());
			}

			this.grid.setCellEnabled(0, j, false);
		}

		grid.setUnitListener(new GridFormulaEditListener(this.grid, this, this.billMetaSource, this.keyPair,
				this.controlProperty));
		this.grid.setColumnWidth(0, 30, false);
		this.grid.setColumnWidth(1, 150, false);
		this.grid.setColumnWidth(2, 400, false);
		this.grid.setColumnWidth(3, 60, false);
		this.grid.setColumnWidth(4, 260, false);
		this.grid.setColumnWidth(5, 60, false);
		this.grid.setFixedRowHeadEnabled(false);
		// Captions go on header columns 0, 1, 2 and 4; the button columns 3 and 5 keep blank
		// headers.
		this.grid.setCellValue(0, 0, "\u5e8f\u53f7");
		this.grid.setCellValue(0, 1, "\u5173\u8054\u5b57\u6bb5");
		this.grid.setCellValue(0, 2, "\u8fc7\u6ee4\u6761\u4ef6");
		this.grid.setCellValue(0, 4, "\u7a7a\u503c\u8fc7\u6ee4\u6761\u4ef6");
		this.grid.setEnableEnterTraversal(false);
		FilterSummary filterSum;
		BillMetaFilters filters;
		// Key sets the row count. A Filter or NullFilter list shorter than Key fills the missing
		// cells with an empty string, and entries past Key's size are ignored. With three keys and
		// two filters, the third row gets an empty filter.
		if (this.filterConfig != null && (filters = (filterSum = this.filterConfig).filters) != null
				&& filters.Key != null) {
			for (int j = 0; j < filters.Key.size(); ++j) {
				int newRow = model.insertRow(-1, true);
				if (filters.Key != null) {
					model.setValueAt(filters.Key.get(j), newRow, 1);
				}

				if (filters.Filter != null) {
					model.setValueAt(
							j >= filters.Filter.size() ? "" : (String) filters.Filter.get(j), newRow, 2);
				}

				if (filters.NullFilter != null) {
					model.setValueAt(j >= filters.NullFilter.size() ? ""
							: (String) filters.NullFilter.get(j), newRow, 4);
				}
			}
		}

		// This runs after loading, so the dialog always ends with one blank row, and the loaded
		// rows get numbered too.
		this.createNewRow();
		this.add(this.grid.toHostComponent(), new CellConstraints(2, 2, 1, 1));
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FormLayout(
				"fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
				"fill:pref:none,fill:5px:none"));
		JButton btnAddRow = new JButton("行新增");
		btnAddRow.addActionListener(new NewRowListener(this));
		bottomPanel.add(btnAddRow, new CellConstraints(2, 1, 1, 1));
		JButton btnDelRow = new JButton("行删除");
		btnDelRow.addActionListener(new RowDeleteListener(this));
		bottomPanel.add(btnDelRow, new CellConstraints(4, 1, 1, 1));
		JButton btnOk = new JButton("确定");
		btnOk.addActionListener(new FilterConfirmListener(this));
		bottomPanel.add(btnOk, new CellConstraints(6, 1, 1, 1));
		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new DialogCancelListener(this));
		bottomPanel.add(btnCancel, new CellConstraints(8, 1, 1, 1));
		this.add(bottomPanel, new CellConstraints(2, 4, 1, 1));
		this.setSize(1000, 600);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Each meta field becomes one combo item whose value is its Key and whose text is the Key, a
	 * space, then the Caption.
	 */
	private void fillFieldItems(UnitComboBox comboBox) {
		BillMetaFieldCollection fields = this.billMetaSource.getMetaFields();
		Iterator i = fields.iterator();

		while (i.hasNext()) {
			BillMetaField field = (BillMetaField) i.next();
			comboBox.addItem(field.Key, field.Key + " " + field.Caption);
		}

	}

	/**
	 * Row 0 is the header, so numbering starts at 1 and equals the row index, and each pass also
	 * relabels the button cells. The numbers only stay in step if this runs after rows change.
	 */
	public final void renumberRows() {
		int rowCount = this.grid.getRowCount();

		for (int i = 1; i < rowCount; ++i) {
			this.grid.setCellValue(i, 0, i);
			this.grid.setCellValue(i, 3, "公式输入");
			this.grid.setCellValue(i, 5, "公式输入");
		}

	}

	@Override
	public final void createNewRow() {
		int insertRow = this.grid.insertRow(-1, true);
		// A new row's null-filter column starts as "{1=2}", and then all rows are renumbered.
		this.grid.setCellValue(insertRow, 4, "{1=2}");
		this.renumberRows();
	}

	@Override
	public final JDialog getParentDialog() {
		return this;
	}
}
