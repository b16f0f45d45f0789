/*
 * Shows parameters in a two-column grid: a fixed header row, then one row per parameter with a
 * title in column 0 and an editable value in column 1. setValues rebuilds the rows from a value
 * array and optional ParameterCollection2 titles. rowChanged appends a blank row when the
 * selection reaches the last row. Value edits and row selections are forwarded to the
 * ParameterListener. While the panel fills rows itself the updating flag is false, so those writes
 * do not report parameterChanged.
 */
package unnamed;

import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.uicontroldesign.expressioninput.ParameterListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

public final class ParameterGridPanel extends JPanel implements
		IGridActionListener {
	private ParameterListener parameterListener = null;
	/**
	 * True while edits come from the user; cleared around programmatic row fills.
	 */
	private boolean updating = true;

	ParameterCollection2 items = null;
	BillFormGrid2 grid = null;

	private boolean hasItems() {
		if (this.items != null) {
			return true;
		} else {
			return false;
		}
	}

	ParameterGridPanel(ParameterListener parameterListener) {
		this.parameterListener = parameterListener;

		this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));

		BillFormUIElementFactory factory = BillFormFactory.getInstance();
		ControlGrid2 tmp = factory.newControlGrid(null, null, null, null,
				false);

		BillFormTableModel2 model = tmp.getGrid().getModel();
		// Creates the header row, later made fixed with setFixedRowCount(1).
		model.insertRow(-1, true);

		BillFormColInfo info = new BillFormColInfo("", "",
				EControlType.etLABEL, EBillFieldType.ebftVarchar, "");
		model.insertColumn(-1, info);
		// The same column info is reused with its control type switched, so the second column
		// becomes a text box.
		info.columnType = EControlType.etTEXTBOX;
		model.insertColumn(-1, info);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		this.grid = tmp.getGrid();

		this.grid.setColumnWidth(0, 60, false);
		this.grid.setColumnWidth(1, 300, false);

		this.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));
		this.grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));

		this.grid.setCellValue(0, 0, "参数名称");
		this.grid.setCellValue(0, 1, "参数");

		this.grid.setSelectMode(1);
		this.grid.addGridActionListener(this);
		this.grid.setEnableEnterTraversal(true);

		this.grid.setCellHAlignment(0, 1, EnumAlignment.eaCENTER);

		super.add(this.grid.toHostComponent(), new CellConstraints(1, 1, 1, 1));
	}

	public final void setValues(Object[] values) {
		BillFormTableModel2 modelx = this.grid.getModel();
		// Truncates the grid to the header row alone before repopulating it.
		modelx.setRowColumnCount(1, 2);
		this.updating = false;

		int count = 0;
		if (values == null) {
			count = 0;
		} else if (!this.hasItems()) {
			count = values.length;
		} else {
			// With titles present, there are as many rows as the larger of the item count and the
			// value count.
			count = Math.max(items.Count(), values.length);
		}
		for (int i = 0; i < count; ++i) {
			String title = "";
			String valueString = "";

			if (this.hasItems()) {
				// When isLastValid holds, the last item's title repeats with a numeric suffix.
				// With titles A, B and C and five values, rows get A, B, C1, C2 and C3, since i=2
				// gives 2-3+2=1.
				if (items.isLastValid()) {
					if (i < items.Count() - 1) {
						title = ((ParameterItem) items.Item(i)).title;
					} else {
						String s = ((ParameterItem) items.Item(items.Count() - 1)).title;
						title = s + new Integer(i - items.Count() + 2).toString();
					}
				} else if (i < items.Count()) {
					title = ((ParameterItem) items.Item(i)).title;
				}
			}

			// Rows beyond the value array keep an empty value string.
			if (i < values.length) {
				valueString = (String) values[i];
			}
			this.grid.insertRow(-1, false);
			this.grid.setCellValue(i + 1, 0, title);
			this.grid.setCellValue(i + 1, 1, valueString);
			this.grid.setSelectedRow(-1);
		}

		this.updating = true;
	}

	public final void cellChanged(int row, int col, int rowSpan, int colSpan) {
	}

	public final void cellDataChanged(int row, int col) {
		// Only the value column of data rows reports changes, and only while updating is true.
		if (row > 0 && col == 1) {
			if (this.parameterListener != null && this.updating) {
				this.parameterListener.parameterChanged();
			}
		}
	}

	public final void formulaCellDraged(int row, int col, int newRow, int newCol,
			boolean all) {
	}

	public final void fireEmbeddableChanged(IGridEmbeddable sender,
			IGridEmbeddable item) {
	}

	public final void cellSpanChanged(int cooldX, int col, int cooldY, int colSpan) {
	}

	public final void rowChanged(int aRow, int bRow) {
		if (bRow > 0 && this.parameterListener != null) {
			// Selection is reported as a zero-based parameter index, skipping the header row.
			this.parameterListener.parameterSelectChanged(bRow - 1);
		}

		// A blank row is appended when the last row is selected and either there are no items or
		// the last item may repeat.
		if (bRow > 0 && bRow == this.grid.getRowCount() - 1
				&& (this.items == null || this.items.isLastValid())) {
			this.updating = false;
			int newRow = this.grid.getRowCount();
			String title = "";
			if (this.hasItems() && this.items.isLastValid()) {
				if (newRow < items.Count() - 1) {
					title = ((ParameterItem) items.Item(newRow)).title;
				} else {
					String s = ((ParameterItem) items.Item(items.Count() - 1)).title;
					// The suffix matches setValues numbering: with three items and six grid rows,
					// newRow 6 gives 6-3+1=4, the same as data index 5 gives there.
					title = s + new Integer(newRow - items.Count() + 1).toString();
				}
			}
			this.grid.insertRow(-1, false);
			this.grid.setCellValue(newRow, 0, title);
			this.grid.setCellValue(newRow, 1, "");
			this.updating = true;
		}
	}

	public final boolean isFocusOwner() {
		// Focus ownership is that of the embedded grid.
		return this.grid.isFocusOwner();
	}

	public final void fireButtonClick(int row, int col) {
	}

	public final void fireTextButtonClick(int row, int col) {
	}
}
