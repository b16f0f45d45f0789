/*
 * Panel that lists interface operations in a read-only two-column grid, with a search field and
 * button above it. Rows come from the IOptCallBack's BillMetaUIOpt list. Row 0 is a fixed header,
 * and each later row holds an operation's Key in column 0 and its Caption in column 1. When the
 * grid's active row moves to a data row, that key is passed to the IOptManageCallBack. The
 * IOptManager methods let callers insert, delete, select and reload rows. findNext searches keys
 * and captions ignoring case and wraps around the data rows.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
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
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptManageCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptManager;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class OptManagerPanel2 extends JPanel implements BillFormUnitListener, IOptManager {
	/**
	 * Receives the key of each newly active data row; it may be null, in which case row changes
	 * are only recorded in selectedRow.
	 */
	private IOptManageCallBack manageCallBack = null;
	/**
	 * Package-visible, like searchField, so the static findNext can reach it; column 0 holds keys,
	 * column 1 captions, and row 0 is the header.
	 */
	BillFormGrid2 grid = null;
	/**
	 * Source of the BillMetaUIOpt list; if that list is null, the grid keeps only its header row.
	 */
	private IOptCallBack callBack = null;
	SearchTextField searchField = null;
	/**
	 * Last row reported by activeRowChange, -1 until the first report.
	 */
	private int selectedRow = -1;

	public OptManagerPanel2(IOptManageCallBack manageCallBack, IOptCallBack callBack) {
		this.manageCallBack = manageCallBack;
		this.callBack = callBack;
		// One column at least 300px wide; the rows are the search bar, a 5px gap, and the grid,
		// which takes the remaining height.
		setLayout(new FormLayout("fill:300px:grow", "fill:pref:none,fill:5px:none,fill:0px:grow"));
		// The grid comes from an NAControlGrid2 that is given this panel, a BillFormUnitListener;
		// grid must be set before initGrid runs, because initGrid fills it.
		this.grid = new NAControlGrid2(null, null, this, null).getGrid();
		initGrid();
		JPanel searchPanel = new JPanel();
		// The search field grows from 200px, followed by a 5px gap and a 25px button.
		searchPanel.setLayout(new FormLayout("fill:200px:grow, fill:5px:none,fill:25px:none", "fill:pref:none"));
		this.searchField = new SearchTextField();
		this.searchField.placeholder = "请输入界面操作标识或名称";
		// Both the Enter-key listener and the search button's listener are handed this panel.
		this.searchField.addKeyListener(new EnterKeyListener14(this));
		searchPanel.add(this.searchField, new CellConstraints(1, 1, 1, 1));
		ImageIcon searchIcon = DesignerImageBroker.loadImage("search", true);
		JButton searchButton;
		(searchButton = new JButton(searchIcon)).setToolTipText("查询");
		searchButton.addActionListener(new ButtonActionListener3(this));
		searchPanel.add(searchButton, new CellConstraints(3, 1, 1, 1));
		add(searchPanel, new CellConstraints(1, 1, 1, 1));
		add(this.grid.toHostComponent(), new CellConstraints(1, 3, 1, 1));
	}

	/**
	 * Rebuilds the grid from nothing: it clears all rows and columns, adds one header row and two
	 * text-box columns, marks row 0 as fixed, labels the headers, then loads the operations.
	 * Because the model is emptied first, a second call through reload does not duplicate rows.
	 */
	private void initGrid() {
		this.grid.setAutoscrolls(true);
		this.grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		BillFormTableModel2 model = this.grid.getModel();
		model.setRowColumnCount(0, 0);
		model.insertRow(-1, true);
		BillFormColInfo colInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
		model.insertColumn(-1, colInfo);
		colInfo.columnType = EControlType.etTEXTBOX;
		// The same BillFormColInfo object serves both columns; the second insert reuses it after
		// columnType is set again.
		model.insertColumn(-1, colInfo);
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		// Header cells become labels, naming column 0 the operation key and column 1 the operation
		// name.
		this.grid.setCellType(0, 1, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		this.grid.setCellType(0, 0, UnitFactory.getInstance().newUnitType2(EControlType.etLABEL, true, false));
		this.grid.setCellValue(0, 1, "界面操作名称");
		this.grid.setCellValue(0, 0, "界面操作标识");
		loadUIOpts();
		this.grid.setColumnWidth(0, 150, false);
		this.grid.setColumnWidth(1, 150, false);
		this.grid.setSelectMode(1);
	}

	/**
	 * Appends one row per BillMetaUIOpt after the rows already present; resetManager cuts the grid
	 * back to the header first so rows are not doubled.
	 */
	private void loadUIOpts() {
		if (this.callBack.getUIOpts() == null)
			return;
		int row;
		for (BillMetaUIOpt opt : (Iterable<BillMetaUIOpt>) this.callBack.getUIOpts()) {
			row = this.grid.insertRow(-1, true);
			fillRow(row, opt);
		}
	}

	/**
	 * Writes Caption into column 1 and Key into column 0, then disables both cells so entries
	 * cannot be edited in place.
	 */
	private void fillRow(int row, BillMetaUIOpt opt) {
		this.grid.setCellValue(row, 1, opt.Caption);
		this.grid.setCellValue(row, 0, opt.Key);
		this.grid.setCellEnabled(row, 1, false);
		this.grid.setCellEnabled(row, 0, false);
	}

	/**
	 * The callbacks from here on with empty bodies or null results leave those grid events
	 * unhandled by this panel.
	 */
	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery blurQuery, String caption) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String key, IBlurQuery blurQuery, String caption) {
		return null;
	}

	@Override
	public final void buttonClicked(int gridIndex, int row, int col) {
	}

	@Override
	public final void buttonClicked(String key) {
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
	}

	@Override
	public final void cltDblClick(String key) {
	}

	@Override
	public final void cltRClick(String key) {
	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter siteStatus) {
	}

	@Override
	public final void dicBrowseButtonClick(String key, RefParameter siteStatus) {
	}

	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editButtonClick(String key) {
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editPicButtonClick(String key) {
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public final void fireGridResize(int gridIndex, int width, int height) {
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
	}

	@Override
	public final void fireNeedOwnerData(String key, Object value, RefParameter context) {
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value, RefParameter context) {
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
	}

	@Override
	public final void fireTabItemChanged(String key, String from) {
	}

	@Override
	public final void fireTrigger(String key) {
	}

	@Override
	public final IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter allowed) {
	}

	@Override
	public final void keyChar(int gridIndex, int row, int col, char keyChar) {
	}

	@Override
	public final void keyEnter(String key) {
	}

	@Override
	public final void needDicFilter(String key, RefParameter ded) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter ded) {
	}

	@Override
	public final void needDynamicData(int gridIndex) {
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds,
			String text, String caption) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(String key, Integer[] itemIds, String text,
			String caption) {
		return null;
	}

	@Override
	public final void setGridValue(int row, int column, Object value) {
		// Writes straight into the grid at row and column; row 0 is the header row.
		this.grid.setCellValue(row, column, value);
	}

	@Override
	public final void transferFocus(String key) {
	}

	@Override
	public final void unitChanged(int gridIndex, int row, int col) {
	}

	@Override
	public final void unitChanged(String key) {
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}

	@Override
	public final void unitChanging(String key) {
	}

	/**
	 * Answers from selectedRow as last set by activeRowChange, which can be 0 for the header or
	 * -1, rather than querying the grid.
	 */
	@Override
	public final int getSelectRowIndex() {
		return this.selectedRow;
	}

	@Override
	public final void repainGrid() {
		this.grid.repaint();
	}

	@Override
	public final void reload() {
		// Rebuilding through initGrid restores the columns and header and reloads the operations.
		initGrid();
	}

	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
		// newRow > 0 skips both the header row and a cleared selection; for a data row, the column
		// 0 key goes to manageCallBack with 0 as the second argument. selectedRow is updated in
		// every case.
		if (newRow > 0) {
			String optKey = (String) this.grid.getModel().getValueAt(newRow, 0);
			if (this.manageCallBack != null)
				this.manageCallBack.selectTableChanged(optKey, 0);
		}
		this.selectedRow = newRow;
	}

	@Override
	public final int insertRow(int row, Object value) {
		// An index at or past the row count becomes -1, the same index loadUIOpts passes when
		// adding rows; with 4 rows, both 4 and 9 become -1. The new row is filled, selected and
		// scrolled into view, and its index is returned.
		row = row >= this.grid.getRowCount() ? -1 : row;
		int newRow = this.grid.insertRow(row, false);
		fillRow(newRow, (BillMetaUIOpt) value);
		this.grid.setSelectedRow(newRow);
		this.grid.ensureVisible(newRow, 0);
		return newRow;
	}

	@Override
	public final void deleteRow(int row) {
		this.grid.removeRow(row);
	}

	@Override
	public final int getManagerRowCount() {
		// The count includes the header row, so three operations give 4.
		return this.grid.getRowCount();
	}

	@Override
	public final String getCurrRowOptKey() {
		// Returns "" when nothing is selected; otherwise returns the column 0 value of the
		// selected row.
		if (this.grid.getSelectedRow() < 0) {
			return "";
		}
		return (String) this.grid.getModel().getValueAt(this.grid.getSelectedRow(), 0);
	}

	@Override
	public final void resetManager() {
		// Shrinks the grid to the header row alone, appends the operations again, and then clears
		// the selection.
		this.grid.setRowCount(1);
		loadUIOpts();
		this.grid.setSelectedRow(-1);
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x,
			int y) {
	}

	@Override
	public final void fireInternalError(String key, int errorType, String error) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorType,
			String error) {
	}

	@Override
	public final void removeInternalError(String key, int errorType) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
	}

	@Override
	public final void setSelectRow(int row) {
		// Rows at or beyond the row count are ignored; any other value, including a negative one,
		// goes to the grid unchanged.
		if (this.grid.getRowCount() > row)
			this.grid.setSelectedRow(row);
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}

	@Override
	public final void needAllDynamicData(int gridIndex) {
	}

	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter removeSegment) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col,
			RefParameter removeSegment) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col,
			BillFormCell2 cell, RefParameter withHtml) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter withHtml) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String key) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int gridIndex, int row) {
	}

	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object value) {
	}

	@Override
	public final void fireNodeSelChanged(String treeName) {
	}

	@Override
	public final void fireTransitionSelChanged(String transitionKey) {
	}

	@Override
	public final void fireDiagramSelected(String diagramKey) {
	}

	@Override
	public final void fireDoPropertyAction(String prop) {
	}

	@Override
	public final void fireCalcDropItems(String name, List values, List captions, RefParameter alwaysCalcDropItems) {
	}

	@Override
	public final Object fireNeedDynamicContent(String typeKey, Object inputStream) {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public final void needDicWhereClause(String key, RefParameter dwc) {
	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter dwc) {
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {
	}

	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col,
			RefParameter removeSegment, boolean processNullItem) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String key, RefParameter removeSegment, boolean processNullItem) {
		return null;
	}

	// Selects the next row (wrapping past the header row) whose key or caption contains the search text
	static void findNext(OptManagerPanel2 panel) {
		String text = panel.searchField.getText().toLowerCase();
		int selected = panel.grid.getSelectedRow();
		// Scanning starts after the selected row, or after the header when nothing or the header
		// is selected. Lowering both the search text and the cell texts makes matching ignore
		// case, and empty search text matches the next row.
		int i = selected < 0 ? 0 : selected;
		String caption;
		String key;
		do {
			// Ends without changing the selection after one full cycle. With 5 rows and row 2
			// selected, rows 3, 4 and 1 are checked and the loop stops when i is 1, since the next
			// step would reach 2 again. With nothing selected, it stops after checking row 4, the
			// last row.
			if (i + 1 == panel.grid.getRowCount() && selected <= 1 || i + 1 == selected) {
				return;
			}
			i++;
			// Wraps to row 1 rather than 0, so the header is never matched.
			if (i == panel.grid.getRowCount()) {
				i = 1;
			}
			caption = VariantConvertor.toString(panel.grid.getModel().getValueAt(i, 1)).toLowerCase();
			key = VariantConvertor.toString(panel.grid.getModel().getValueAt(i, 0)).toLowerCase();
		} while (key.indexOf(text) < 0 && caption.indexOf(text) < 0);
		panel.grid.setSelectedRow(i);
		panel.grid.ensureVisibleRow(i);
	}
}
