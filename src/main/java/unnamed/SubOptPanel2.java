/*
 * Shows the sub-operations supplied by an IOptCallBack as a one-column, read-only grid of their
 * keys below a search bar, and reports row selection to an IOptManageCallBack. The constructor
 * pulls the sub-operation collection, builds the grid with this panel as its unit listener, then
 * fills one row per entry under a fixed header at row 0, so data rows start at index 1 throughout.
 * Of the grid events arriving through the BillFormUnitListener methods, activeRowChange is the one
 * that acts on the selection. The IOptManager methods let the caller insert, delete, select and
 * rebuild rows. searchNext moves the selection to the next key with a matching prefix.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billdesign.opt.IOptManageCallBack;
import com.vellelia.myerp.billdesign.opt.IOptManager;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class SubOptPanel2 extends JPanel implements IOptManager,
		BillFormUnitListener {
	private IOptManageCallBack manageCallBack = null;
	BillFormGrid2 grid = null;
	private BillMetaOptCollection subOpts = null;
	private IDesignCallback designCallback = null;
	private IOptCallBack optCallBack = null;

	SearchTextField searchField = null;

	public SubOptPanel2(IDesignCallback designEditor,
			IOptManageCallBack manageCallBack, IOptCallBack optCallBack) {
		this.designCallback = designEditor;
		this.manageCallBack = manageCallBack;
		this.optCallBack = optCallBack;

		// The collection is read before initGrid because fillRows iterates it to build the rows.
		this.subOpts = this.optCallBack.getSubOpts();

		// Three layout rows: the search bar at its preferred height, a 5px gap, and the grid
		// taking all remaining height.
		this.setLayout(new FormLayout("fill:300px:grow",
				"fill:pref:none,fill:5px:none,fill:0px:grow"));

		// Passing this panel as the listener routes the grid's events back to the callback methods
		// below.
		this.grid = new NAControlGrid2(null, null, this, null).getGrid();
		this.initGrid();

		JPanel ctrlPanel = new JPanel();
		ctrlPanel.setLayout(new FormLayout(
				"fill:200px:grow, fill:5px:none,fill:25px:none",
				"fill:pref:none"));

		this.searchField = new SearchTextField();
		this.searchField.placeholder = "请输入子操作标识";
		// The Enter key listener and the button listener both receive this panel, giving them
		// access to its search entry point.
		this.searchField
				.addKeyListener(new EnterKeyListener6(SubOptPanel2.this));
		ctrlPanel.add(searchField, new CellConstraints(1, 1, 1, 1));

		ImageIcon icon = this.designCallback.loadImage("search", true);
		JButton btn = new JButton(icon);
		btn.setToolTipText("查询");
		btn.addActionListener(new ConfirmActionListener3(SubOptPanel2.this));
		ctrlPanel.add(btn, new CellConstraints(3, 1, 1, 1));

		this.add(ctrlPanel, new CellConstraints(1, 1, 1, 1));
		this.add(grid.toHostComponent(), new CellConstraints(1, 3, 1, 1));
	}

	private void initGrid() {
		this.grid.setAutoscrolls(true);
		this.grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		BillFormTableModel2 model = this.grid.getModel();
		// Clearing to 0x0 lets reload call this method again without keeping old rows or columns.
		model.setRowColumnCount(0, 0);
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL,
				null, null));
		// One fixed row makes row 0 a header, which is why activeRowChange ignores row 0 and
		// searchNext wraps to row 1.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		// 初始化栏目名称
		this.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));
		this.grid.setCellValue(0, 0, "子操作标识");

		// Data rows are appended after the header, in the collection's iteration order.
		fillRows();

		this.grid.setColumnWidth(0, 300, false);
		this.grid.setSelectMode(1);
	}

	/**
	 * Last row reported by activeRowChange, -1 until the first change; it can hold 0 (the header),
	 * and it is what getSelectRowIndex returns instead of asking the grid.
	 */
	private int selectedRow = -1;

	private void fillRows() {
		for (Iterator<BillMetaOpt> iterator = this.subOpts.iterator(); iterator
				.hasNext();) {
			BillMetaOpt optObj = iterator.next();

			int rowIdx = this.grid.insertRow(-1, true);
			this.fillRow(rowIdx, optObj);
		}
	}

	@Override
	public final void activeGridInPanel(int id) {

	}

	@Override
	public final void activeRowChange(int oldRow, int column, int newRow) {
		// Row 0 is the header and a negative row means no selection, so only data rows are passed
		// on with their key from column 0.
		if (newRow > 0) {
			String opKey = (String) this.grid.getModel()
					.getValueAt(newRow, 0);
			if (manageCallBack != null) {
				this.manageCallBack.selectTableChanged(opKey, 1);
			}
		}
		// Stored even for the header or no selection, so getSelectRowIndex mirrors the grid's last
		// reported row.
		this.selectedRow = newRow;
	}

	@Override
	public final int getSelectRowIndex() {
		return this.selectedRow;
	}

	@Override
	public final void cellDblClick(int row, int col, int loc) {

	}

	@Override
	public final void checkBoxClicked(int row, int col, int loc, boolean checked,
			boolean fromUser) {

	}

	@Override
	public final void cltDblClick(String controlKey) {

	}

	@Override
	public final void cltRClick(String controlKey) {

	}

	@Override
	public final void dataChanged(int row, int col, int loc, Object value) {
	}

	@Override
	public final void dicBrowseButtonClick(int row, int col, int loc,
			RefParameter p) {

	}

	@Override
	public final void dicBrowseButtonClick(String controlKey, RefParameter p) {

	}

	@Override
	public final void editButtonClick(int row, int col, int loc) {

	}

	@Override
	public final void editButtonClick(String controlKey) {

	}

	@Override
	public final void editPicButtonClick(int row, int col, int loc) {

	}

	@Override
	public final void editPicButtonClick(String controlKey) {

	}

	@Override
	public final void fireCalcDropItems(String controlKey, List items, List values,
			RefParameter p) {

	}

	@Override
	public final void fireDiagramSelected(String key) {

	}

	@Override
	public final void fireDoPropertyAction(String key) {

	}

	@Override
	public final void fireGridColumnResized(int row, int col, int loc) {

	}

	@Override
	public final void fireGridResize(int row, int col, int loc) {

	}

	@Override
	public final void fireGridRowResized(int row, int col, int loc) {

	}

	@Override
	public final void fireNeedOwnerData(String controlKey, Object value,
			RefParameter p) {

	}

	@Override
	public final void fireNeedOwnerData(int row, int col, int loc, Object value,
			RefParameter p) {

	}

	@Override
	public final void fireNodeSelChanged(String key) {

	}

	@Override
	public final void fireRowCheckChanged(int row, int loc, boolean checked) {

	}

	@Override
	public final void fireTabItemChanged(String controlKey, String itemKey) {

	}

	@Override
	public final void fireTransitionSelChanged(String key) {

	}

	@Override
	public final void fireTrigger(String controlKey) {

	}

	@Override
	public final void transferFocus(String controlKey) {
	}

	@Override
	public final void unitChanged(int row, int column, int type) {
	}

	@Override
	public final void unitChanging(int row, int column, int type) {
	}

	@Override
	public final void unitChanged(String controlKey) {
	}

	@Override
	public final void unitChanging(String controlKey) {
	}

	@Override
	public final void keyChar(int row, int col, int loc, char keyChar) {
	}

	@Override
	public final Object fireNeedDynamicContent(String controlKey, Object value) {
		return null;
	}

	@Override
	public final void keyEnter(String controlKey) {
	}

	@Override
	public final Object popupDicBrowse(int row, int col, int loc,
			Integer[] ids, String itemKey, String filter) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(String controlKey, Integer[] ids,
			String itemKey, String filter) {
		return null;
	}

	@Override
	public final void setGridValue(int row, int column, Object value) {
		// Writes straight into the grid, with no check that the cell is a data cell.
		this.grid.setCellValue(row, column, value);
	}

	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final void repainGrid() {
		this.grid.repaint();
	}

	@Override
	public final void isTransFocusCellAllowed(int newRow, int newCol,
			int oldLocation, RefParameter p) {
	}

	@Override
	public final void buttonClicked(int designRow, int designCol,
			int designLocation) {
	}

	@Override
	public final void fireGridRightClick(int row, int col, int loc, int x,
			int y) {

	}

	@Override
	public final IExpEvaluate getExpEvaluate() {

		return null;
	}

	@Override
	public final void gotoPage(int row, int col, int loc) {

	}

	@Override
	public final void gridRowExpand(int row, int col, int loc, boolean expanded) {
	}

	@Override
	public final Integer[] blurQuery(int row, int col, int loc,
			IBlurQuery query, String text) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String controlKey, IBlurQuery query, String text) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control,
			RefParameter p) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String controlKey) {
		return null;
	}

	@Override
	public final void buttonClicked(String controlKey) {

	}

	private void fillRow(int rowIdx, BillMetaOpt optObj) {
		this.grid.setCellValue(rowIdx, 0, optObj.Key);
		// Disabling the cell keeps keys from being edited in place; rows change only through
		// insertRow, deleteRow, reload and resetManager.
		this.grid.setCellEnabled(rowIdx, 0, false);
	}

	@Override
	public final int insertRow(int rowIdx, Object obj) {
		int insertIdx = rowIdx;
		// An index at or past the row count becomes -1, the same value fillRows uses to append;
		// with 4 rows, rowIdx 4 or 9 both append as row 4.
		if (insertIdx >= this.grid.getRowCount()) {
			insertIdx = -1;
		}
		int newRowIdx = grid.insertRow(insertIdx, false);

		// obj must be a BillMetaOpt, or the cast throws ClassCastException after the empty row has
		// already been inserted.
		this.fillRow(newRowIdx, (BillMetaOpt) obj);
		grid.setSelectedRow(newRowIdx);
		grid.ensureVisible(newRowIdx, 0);
		return newRowIdx;
	}

	@Override
	public final void deleteRow(int rowIdx) {
		this.grid.removeRow(rowIdx);
	}

	@Override
	public final int getManagerRowCount() {
		return this.grid.getRowCount();
	}

	@Override
	public final String getCurrRowOptKey() {
		// A selection of row 0 returns the header text, and no selection returns an empty string
		// rather than null.
		if (this.grid.getSelectedRow() >= 0) {
			return (String) this.grid.getModel().getValueAt(
					this.grid.getSelectedRow(), 0);
		} else {
			return "";
		}
	}

	@Override
	public final void reload() {
		// Rebuilds from the collection already held; unlike resetManager it does not fetch the
		// sub-operations again.
		this.initGrid();
	}

	@Override
	public final void resetManager() {
		this.subOpts = this.optCallBack.getSubOpts();
		// Truncating to one row keeps the header cell and the column setup, so only the data rows
		// are rebuilt.
		this.grid.setRowCount(1);
		this.fillRows();
		// The old selection index could point at a different entry after the refill, so the
		// selection is cleared.
		this.grid.setSelectedRow(-1);
	}

	@Override
	public final void fireInternalError(String controlKey, int errorType, String message) {

	}

	@Override
	public final void fireInternalError(int row, int col, int loc, int errorType,
			String message) {

	}

	@Override
	public final void removeInternalError(String controlKey, int errorType) {

	}

	@Override
	public final void removeInternalError(int row, int col, int loc, int errorType) {

	}

	@Override
	public final void setSelectRow(int row) {
		// Only the upper bound is checked; an index at or past the row count is ignored, while
		// other values go straight to the grid.
		if (this.grid.getRowCount() > row) {
			this.grid.setSelectedRow(row);
		}
	}

	@Override
	public final void fireGridColumnHide(int loc, int col, boolean hidden) {
	}

	@Override
	public final void fireGridColumnSwap(int loc, int fromCol, int toCol) {
	}

	@Override
	public final String getBlurQueryPropKeys(int row, int col, int loc) {
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int loc, int status) {
	}

	@Override
	public final void needAllDynamicData(int loc) {
	}

	@Override
	public final void needDynamicData(int loc) {

	}

	/**
	 * Returns null, so no dictionary is supplied for any control or cell of this grid.
	 */
	@Override
	public final IDictionary needDictionary(String controlKey, RefParameter p,
			boolean isTrig) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(int row, int col, int loc,
			RefParameter p, boolean isTrig) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(String controlKey, RefParameter p) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int row, int col, int loc,
			RefParameter p) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int row, int col, int loc,
			BillFormCell2 cell, RefParameter p) {
		return null;
	}

	@Override
	public final void needDicFilter(String controlKey, RefParameter p) {

	}

	@Override
	public final void needDicFilter(int row, int col, int loc, RefParameter p) {
	}

	@Override
	public final void needDicWhereClause(String controlKey, RefParameter p) {

	}

	@Override
	public final void needDicWhereClause(int row, int col, int loc,
			RefParameter p) {
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	/**
	 * Selects the next row after the current one whose key starts with the
	 * search text, wrapping around to the first data row.
	 */
	void searchNext() {
		// Both the search text and each key are lowercased, making the prefix test
		// case-insensitive; empty text matches the first row tested.
		String text = this.searchField.getText().toLowerCase();
		int currentRow = this.grid.getSelectedRow();
		// With no selection (-1) the scan starts from the header row, so the first row tested is
		// row 1.
		int row = currentRow < 0 ? 0 : currentRow;
		do {
			// Stops after one full pass without a match: at the last row when the scan began at
			// row 0 or 1, or just before the starting row after wrapping. With 4 rows and row 2
			// selected, rows 3 then 1 are tested, and the scan stops before returning to row 2, so
			// the selected row itself is never tested. With no selection, rows 1 to 3 are tested.
			// With only the header, it returns at once.
			if (row + 1 == this.grid.getRowCount() && currentRow <= 1
					|| row + 1 == currentRow) {
				return;
			}
			row++;
			// Passing the last row wraps to row 1, skipping the header.
			if (row == this.grid.getRowCount()) {
				row = 1;
			}
		} while (!VariantConvertor.toString(
				this.grid.getModel().getValueAt(row, 0)).toLowerCase()
				.startsWith(text));
		// Reached only on a match; when none matches, the earlier return leaves the selection
		// unchanged.
		this.grid.setSelectedRow(row);
		this.grid.ensureVisibleRow(row);
	}
}
