/*
 * Shows a two-column grid of parameter names and values under a fixed header row and reports edits
 * to a ParameterListener. fillRows rebuilds the rows from a ParameterCollection and a value array.
 * While fillRows or the auto-append in rowChanged writes cells, notifyEnabled is false, so
 * cellDataChanged stays quiet. Moving the selection onto the last row adds an empty row when no
 * collection is set or the collection's isLastTypeOne is true, so the user can keep entering
 * values.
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
import com.vellelia.myerp.billui.itemui.ExpressionInput.Parameter;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterListener;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;

public final class ParameterTablePanel extends JPanel implements IGridActionListener {

	private ParameterListener listener = null;
	/**
	 * Cleared while the panel writes cells itself, so only user edits reach
	 * listener.parameterChanged.
	 */
	private boolean notifyEnabled = true;
	private ParameterCollection parameters = null;

	// 控件
	BillFormGrid2 grid = null;

	ParameterTablePanel(ParameterListener newListener) {
		// 初始化成员变量
		this.listener = newListener;
		// 布局
		this.setLayout(new FormLayout(
				"fill:pref:grow",
				"fill:pref:grow"
		));
		// 构造单元格网格
		BillFormUIElementFactory formFactory = BillFormFactory.getInstance();
		ControlGrid2 ctrlGrid = formFactory.newControlGrid(null, null, null, null, false);
		BillFormTableModel2 tableModel = ctrlGrid.getGrid().getModel();
		// 设置表头格式
		tableModel.insertRow(-1, true);
		BillFormColInfo column = new BillFormColInfo("", "", EControlType.etLABEL, EBillFieldType.ebftVarchar, "");
		tableModel.insertColumn(-1, column);
		column.columnType = EControlType.etTEXTBOX;
		tableModel.insertColumn(-1, column);
		// Row 0 becomes the fixed header with the two captions, and each parameter sits one row
		// below its index, so parameter i is in row i+1.
		tableModel.setFixedRowCount(1);
		tableModel.setFixedColumnCount(0);
		// 绑定单元格网格
		grid = ctrlGrid.getGrid();
		grid.setColumnWidth(0, 60, false);
		grid.setColumnWidth(1, 300, false);
		grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		grid.setCellValue(0, 0, "参数名称");
		grid.setCellValue(0, 1, "参数");
		grid.setSelectMode(1);
		// Routes the grid's events to this panel's IGridActionListener methods, which make the
		// listener callbacks and append rows.
		grid.addGridActionListener(this);
		grid.setEnableEnterTraversal(true);
		grid.setCellHAlignment(0, 1, EnumAlignment.eaCENTER);
		// 加入该panel
		this.add(grid.toHostComponent(),	new CellConstraints(1, 1, 1 , 1));
	}

	/**
	 * True once fillRows has stored a non-null collection.
	 */
	private boolean hasParameters() {
		if (this.parameters != null) {
			return true;
		} else {
			return false;
		}
	}

	public final void fillRows(ParameterCollection parameters, Object[] parameterValues) {
		this.parameters = parameters;
		BillFormTableModel2 tableModel = grid.getModel();
		// Cuts the grid back to the header row and two columns before the rows are rebuilt.
		tableModel.setRowColumnCount(1, 2);

		notifyEnabled = false;
		// Rows to build: none when values are null, even with a collection; the value count
		// without a collection; otherwise the larger of the two, e.g. 3 parameters and 5 values
		// give 5 rows.
		int nLoopCount = 0;
		// 循环
		if (parameterValues == null) {
			nLoopCount = 0;
		} else if (!hasParameters()) {
			nLoopCount = parameterValues.length;
		} else {
			nLoopCount = Math.max(this.parameters.Count(), parameterValues.length);
		}
		for (int i = 0; i < nLoopCount; i++) {
			String sTitle = "", sValue = "";
			// 参数名称
			if (hasParameters()) {
				// When isLastTypeOne is true, rows from the last parameter onward reuse its title
				// with a running number; with parameters A, B, C, index 2 gets "C1" and index 3
				// gets "C2".
				if (parameters.isLastTypeOne()) {
					// 最后一个参数名称
					if (i < parameters.Count() - 1) {
						sTitle = ((Parameter) parameters.Item(i)).Title;
					} else {
						sTitle = ((Parameter) parameters.Item(parameters.Count() - 1)).Title;
						sTitle += new Integer(i - parameters.Count() + 2).toString();
					}
				} else {
					if (i < parameters.Count()) {
						sTitle = ((Parameter) parameters.Item(i)).Title;
					} 
				}
			} 
			// 参数
			if (i < parameterValues.length) {
				// Rows past the value array get an empty value; each value must be a String or the
				// cast throws.
				sValue = (String) parameterValues[i];
			} 
			// 设置值
			grid.insertRow(-1, false);
			grid.setCellValue(i + 1, 0, sTitle);
			grid.setCellValue(i + 1, 1, sValue);
			grid.setSelectedRow(-1);
		}
		notifyEnabled = true;
	}

	/************************ 事件处理 ************************/

	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#isFocusOwner()
	 */
	public final boolean isFocusOwner() {
		// Reports the focus of the embedded grid rather than the focus of this panel.
		return grid.isFocusOwner();
	}
	
	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#cellChanged(int, int, int, int)
	 */
	public final void cellChanged(int row, int col, int row2, int col2) {
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#cellDataChanged(int, int)
	 */
	public final void cellDataChanged(int row, int col) {
		// 仅处理参数，并且排除第一行的标题行
		if (row > 0 && col == 1 && listener != null && notifyEnabled) {
			// Row 0 is the header and column 1 holds the values, so only value edits trigger
			// parameterChanged.
			listener.parameterChanged();
		}
	}


	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#rowChanged(int, int)
	 */
	public final void rowChanged(int row, int newRow) {
		// 排除第一行的标题
		if (newRow > 0 && listener != null) {
			// Skips the header row to turn the grid row into a zero-based parameter index.
			listener.parameterSelectChanged(newRow - 1);
		}
		// Selecting the last data row appends one more empty row, but only when no collection is
		// set or isLastTypeOne is true.
		if ((newRow > 0) && (newRow == grid.getRowCount() - 1) && ((parameters == null) || (parameters.isLastTypeOne()))) {
			// 新增一行参数
			notifyEnabled = false;
			// The row count before the insert is the index of the new row; with parameters A, B
			// and rows header, A, B1, selecting B1 gives 3, so the title is B plus 3 - 2 + 1,
			// "B2".
			int nNewRowCount = grid.getRowCount();
			String sTitle = "";
			if (hasParameters() && parameters.isLastTypeOne()) {
				if (nNewRowCount < parameters.Count() - 1) {
					sTitle = ((Parameter) parameters.Item(nNewRowCount)).Title;
				} else {
					sTitle = ((Parameter) parameters.Item(parameters.Count() - 1)).Title;
					sTitle += new Integer(nNewRowCount - parameters.Count() + 1).toString();
				}
			} 
			grid.insertRow(-1, false);
			grid.setCellValue(nNewRowCount, 0, sTitle);
			grid.setCellValue(nNewRowCount, 1, "");
			notifyEnabled = true;
		}
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#formulaCellDraged(int, int, int, int, boolean)
	 */
	public final void formulaCellDraged(int row, int col, int rowSpan, int colSpan, boolean doReferDrag) {
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#cellSpanChanged(int, int, int, int)
	 */
	public final void cellSpanChanged(int startRow, int startCol, int newColSpan, int newRowSpan) {
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#fireButtonClick(int, int)
	 */
	public final void fireButtonClick(int nWidgetType, int ocCode) {
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#fireTextButtonClick(int, int)
	 */
	public final void fireTextButtonClick(int nWidgetType, int ocCode) {
	}
	

	/* (non-Javadoc)
	 * @see com.vellelia.myerp.billform.grid2.IGridActionListener#fireEmbeddableChanged(com.vellelia.myerp.billform.grid2.IGridEmbeddable, com.vellelia.myerp.billform.grid2.IGridEmbeddable)
	 */
	public final void fireEmbeddableChanged(IGridEmbeddable oldEmbededdable, IGridEmbeddable newEmbeddable) {
	}
}
