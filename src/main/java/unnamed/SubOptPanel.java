/*
 * Shows the key of each sub-operation supplied by the option callback in a one-column grid under a
 * search bar, and lets an option manager add, remove, select and reload those rows. The grid's row
 * 0 is a fixed header label, so every sub-operation sits at row 1 or below, and the row logic here
 * treats row 0 as the header. Sub-operations are read from the option callback at construction and
 * again in resetManager, while reload rebuilds the grid from the list already held. Row changes
 * reported by the grid are recorded and, for data rows, passed to the manage callback as the
 * selected key. The search text finds the next key that starts with it, wrapping past the last
 * row.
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
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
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

/**
 * 子操作管理grid控件
 * 
 */
public final class SubOptPanel extends JPanel implements BillFormUnitListener,
		IOptManager {
	/**
	 * Told of the newly selected sub-operation key in activeRowChange; it may be null, in which
	 * case that notification is skipped.
	 */
	private IOptManageCallBack manageCallBack = null;
	BillFormGrid2 grid = null;
	/**
	 * Sub-operation list shown as the data rows; it is fetched from optCallBack only in the
	 * constructor and in resetManager.
	 */
	private BillMetaOptCollection subOpts = null;
	private IOptCallBack optCallBack = null;
	SearchTextField searchField = null;
	/**
	 * Row last reported by activeRowChange, which getSelectRowIndex returns instead of the grid's
	 * own selection; it stays -1 until the first change.
	 */
	private int selectedRow = -1;

	public SubOptPanel(IOptManageCallBack manageCallBack,
			IOptCallBack optCallBack) {
		this.manageCallBack = manageCallBack;
		this.optCallBack = optCallBack;
		// Must be fetched before initGrid runs, because initGrid fills the rows from subOpts.
		this.subOpts = this.optCallBack.getSubOpts();
		// One column at least 300px wide; the rows are the search bar at preferred height, a 5px
		// gap, then the grid taking the remaining height.
		this.setLayout(new FormLayout("fill:300px:grow",
				"fill:pref:none,fill:5px:none,fill:0px:grow"));
		// The grid comes from this wrapper, so it has to exist before initGrid configures it.
		NAControlGrid2 TheNAControlGrid = new NAControlGrid2(null, null, this, null);
		grid = TheNAControlGrid.getGrid();
		initGrid();
		JPanel topPanel = new JPanel();
		// The search field stretches from 200px, followed by a 5px gap and a fixed 25px cell for
		// the search button.
		topPanel.setLayout(new FormLayout("fill:200px:grow, "
				+ "fill:5px:none," + "fill:25px:none", "fill:pref:none"));
		searchField = new SearchTextField();
		searchField.placeholder = "请输入子操作标识";
		searchField.addKeyListener(new EnterKeyHandler(this));
		topPanel.add(searchField, new CellConstraints(1, 1, 1, 1));
		ImageIcon icon = DesignerImageBroker.loadImage("search", true);
		JButton button = new JButton(icon);
		button.setToolTipText("查询");
		button.addActionListener(new ConfirmButtonAction(this));
		topPanel.add(button, new CellConstraints(3, 1, 1, 1));
		this.add(topPanel, new CellConstraints(1, 1, 1, 1));
		this.add(grid.toHostComponent(), new CellConstraints(1, 3, 1, 1));
	}

	private void initGrid() {
		grid.setAutoscrolls(true);
		grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS); // JTable.AUTO_RESIZE_ALL_COLUMNS
		int actRow = 0;
		BillFormTableModel2 model = grid.getModel();
		// Clearing to zero rows and columns first lets reload call initGrid again without rows
		// from an earlier fill being kept or duplicated.
		model.setRowColumnCount(0, 0);
		model.insertRow(-1, true); // 行
		model.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etTEXTBOX, null, null)); // 列
		// The single row inserted above becomes the fixed header, which is why data rows start at
		// index 1.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		// 设置单元格的类型
		grid.setCellType(actRow, 0, UnitFactory.getInstance().newUnitType2(
				EControlType.etLABEL, true, false));
		// 设置每列的标题
		grid.setCellValue(actRow, 0, "子操作标识");
		// Data rows are appended only after the header is in place, one per sub-operation in
		// iteration order.
		fillRows();
		grid.setColumnWidth(0, 300, false);
		grid.setSelectMode(1);
	}

	private void fillRows() {
		// The cast assumes the collection yields BillMetaOpt items; an empty collection leaves
		// only the header row.
		for (BillMetaOpt opt : (Iterable<BillMetaOpt>) subOpts) {
			int row = grid.insertRow(-1, true);
			fillRow(row, opt);
		}
	}

	/**
	 * Empty bodies like this one, and the overrides below that return null, give the corresponding
	 * grid and control events no effect on this panel.
	 */
	@Override
	public void fireGridColumnHide(int gridIndex, int column, boolean hide) {

	}

	@Override
	public void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {

	}

	@Override
	public void fireGridColumnResized(int gridIndex, int column, int width) {

	}

	@Override
	public void fireGridRightClick(int gridIndex, int row, int col, int x,
			int y) {

	}

	@Override
	public void fireGridResize(int gridIndex, int width, int height) {

	}

	@Override
	public void gridRowExpand(int gridIndex, int row, int col, boolean isExpand) {

	}

	@Override
	public void editButtonClick(String ctrlKey) {

	}

	@Override
	public void editButtonClick(int gridIndex, int row, int col) {

	}

	@Override
	public void editPicButtonClick(String ctrlKey) {

	}

	@Override
	public void editPicButtonClick(int gridIndex, int row, int col) {

	}

	@Override
	public void dicBrowseButtonClick(String ctrlKey, RefParameter refParam) {

	}

	@Override
	public Object popupDicBrowse(String ctrlKey, Integer[] path,
			String keyField, String value) {
		return null;
	}

	@Override
	public Object popupDicBrowse(int gridIndex, int row, int col,
			Integer[] path, String keyField, String value) {
		return null;
	}

	@Override
	public Integer[] blurQuery(int gridIndex, int row, int col,
			IBlurQuery blurQuery, String text) {
		return null;
	}

	@Override
	public Integer[] blurQuery(String ctrlKey, IBlurQuery blurQuery,
			String text) {
		return null;
	}

	@Override
	public void unitChanged(String ctrlKey) {

	}

	@Override
	public void unitChanging(String ctrlKey) {

	}

	@Override
	public void buttonClicked(int gridIndex, int row, int col) {

	}

	@Override
	public void buttonClicked(String ctrlKey) {

	}

	@Override
	public void checkBoxClicked(int gridIndex, int row, int col,
			boolean isSelected, boolean shiftDown) {

	}

	@Override
	public void cellDblClick(int gridIndex, int row, int col) {

	}

	@Override
	public void setGridValue(int row, int column, Object value) {
		grid.setCellValue(row, column, value);
	}

	@Override
	public void repainGrid() {
		grid.repaint();
	}

	@Override
	public void unitChanged(int gridIndex, int row, int col) {

	}

	@Override
	public void unitChanging(int gridIndex, int row, int col) {

	}

	@Override
	public void transferFocus(String ctrlKey) {

	}

	@Override
	public void isTransFocusCellAllowed(int gridIndex, int row, int col,
			RefParameter refParam) {

	}

	@Override
	public void keyChar(int gridIndex, int row, int col, char keyChar) {

	}

	@Override
	public void keyEnter(String ctrlKey) {

	}

	@Override
	public void cltDblClick(String ctrlKey) {

	}

	@Override
	public void cltRClick(String ctrlKey) {

	}

	@Override
	public void fireNeedOwnerData(String ctrlKey, Object ownerData,
			RefParameter refParam) {

	}

	@Override
	public void fireNeedOwnerData(int gridIndex, int row, int col,
			Object ownerData, RefParameter refParam) {

	}

	@Override
	public void needDicWhereClause(String ctrlKey, RefParameter refParam) {

	}

	@Override
	public void needDicFilter(String ctrlKey, RefParameter refParam) {

	}

	@Override
	public void needDicFilter(int gridIndex, int row, int col,
			RefParameter refParam) {

	}

	@Override
	public void fireRowCheckChanged(int row, int column, boolean isSelected) {

	}

	@Override
	public void fireTabItemChanged(String ctrlKey, String itemKey) {

	}

	@Override
	public void gotoPage(int gridIndex, int pageIndex, int pageCount) {

	}

	private void fillRow(int row, BillMetaOpt opt) {
		// Column 0 holds the key that getCurrRowOptKey, activeRowChange and searchNext read back,
		// and the cell is disabled so it is not edited in place.
		grid.setCellValue(row, 0, opt.Key);
		grid.setCellEnabled(row, 0, false);
	}

	@Override
	public void dicBrowseButtonClick(int gridIndex, int row, int col,
			RefParameter refParam) {

	}

	@Override
	public void needDicWhereClause(int gridIndex, int row, int col,
			RefParameter refParam) {

	}

	@Override
	public IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public void needDynamicData(int row) {

	}

	@Override
	public int insertRow(int index, Object rowData) {
		// Any index at or past the row count becomes -1, the value fillRows passes to append. For
		// example, with a header and three keys the count is 4, so index 4 or 9 appends while
		// index 2 inserts at position 2.
		int newIndex = (index >= grid.getRowCount()) ? -1 : index;
		int row = grid.insertRow(newIndex, false);
		fillRow(row, (BillMetaOpt) rowData);
		// The new row is selected and scrolled into view so the added sub-operation is visible at
		// once.
		grid.setSelectedRow(row);
		grid.ensureVisible(row, 0);
		return row;
	}

	@Override
	public void deleteRow(int row) {
		grid.removeRow(row);
	}

	@Override
	public int getManagerRowCount() {

		return grid.getRowCount();
	}

	@Override
	public String getCurrRowOptKey() {
		// With nothing selected the result is an empty string; otherwise the text in column 0 of
		// the selected row is returned.
		if (grid.getSelectedRow() < 0)
			return "";
		return (String) grid.getModel().getValueAt(grid.getSelectedRow(), 0);
	}

	@Override
	public void reload() {
		// Rebuilds from the subOpts already held; unlike resetManager, it does not fetch the list
		// again.
		initGrid();
	}

	@Override
	public void resetManager() {
		this.subOpts = this.optCallBack.getSubOpts();
		// Keeping one row preserves the header, so fillRows re-adds only the data rows before the
		// selection is cleared.
		grid.setRowCount(1);
		fillRows();
		grid.setSelectedRow(-1);
	}

	@Override
	public int getSelectRowIndex() {
		return selectedRow;
	}

	@Override
	public void setSelectRow(int row) {
		// Rows at or past the row count are ignored; for example, with a count of 4, rows up to 3
		// reach the grid and row 4 does nothing.
		if (grid.getRowCount() > row) {
			grid.setSelectedRow(row);
		}
	}

	@Override
	public void activeRowChange(int gridIndex, int oldRow, int newRow) {
		// Row 0 is the header and -1 means no row, so only data rows send their key to the
		// callback.
		if (newRow > 0) {
			String id = (String) grid.getModel().getValueAt(newRow, 0);
			if (manageCallBack != null)
				manageCallBack
						.selectTableChanged(id, 1);
		}
		// This is recorded even for 0 or -1, so getSelectRowIndex also reports header or empty
		// selections.
		selectedRow = newRow;
	}

	@Override
	public void fireGridRowResized(final int gridIndex, final int row,
			final int height) {

	}

	@Override
	public IDictionary needMultiDictionary(String key, RefParameter removeSegment) {
		return null;
	}

	@Override
	public IDictionary needMultiDictionary(int gridIndex, int row, int col,
			RefParameter removeSegment) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(int gridIndex, int row, int col,
			BillFormCell2 cell, RefParameter withHtml) {
		return null;
	}

	@Override
	public String fireNeedCustomToolTip(IBillFormControl control,
			RefParameter withHtml) {
		return null;
	}

	@Override
	public String getBlurQueryPropKeys(String key) {
		return null;
	}

	@Override
	public String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public void fireInternalError(int gridIndex, int row, int col, int errorType,
			String error) {
		
	}

	@Override
	public void removeInternalError(int gridIndex, int row, int col, int errorType) {
		
	}

	@Override
	public void fireInternalError(String key, int errorType, String error) {
		
	}

	@Override
	public void removeInternalError(String key, int errorType) {
		
	}

	@Override
	public void fireRestoreGridStatus(int gridIndex, int row) {
		
	}

	@Override
	public void dataChanged(int gridIndex, int row, int col, Object value) {
		
	}

	@Override
	public void fireNodeSelChanged(String treeName) {
		
	}

	@Override
	public void fireTransitionSelChanged(String transitionKey) {
		
	}

	@Override
	public void fireDiagramSelected(String diagramKey) {
		
	}

	@Override
	public void fireDoPropertyAction(String prop) {
		
	}

	@Override
	public void fireCalcDropItems(String name, List values, List captions,
			RefParameter alwaysCalcDropItems) {
		
	}

	@Override
	public Object fireNeedDynamicContent(String typeKey, Object inputStream) {
		return null;
	}

	@Override
	public IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public void needAllDynamicData(int gridIndex) {
		
	}

	@Override
	public void activeGridInPanel(int gridIndex) {
		
	}

	@Override
	public IDictionary needDictionary(int gridIndex, int row, int col,
			RefParameter removeSegment, boolean processNullItem) {
		return null;
	}

	@Override
	public IDictionary needDictionary(String key, RefParameter removeSegment,
			boolean processNullItem) {
		return null;
	}

	@Override
	public void fireTrigger(String triggerKey) {
		
	}

	@Override
	public JComponent getParentWnd() {
		return null;
	}

	// 从当前选中行向下循环查找（跳过标题行）以输入文本开头的子操作标识
	void searchNext() {
		// Lower-casing both the text and each key makes the prefix match case-insensitive; empty
		// text matches any key, so the next data row is chosen.
		String text = searchField.getText().toLowerCase();
		int selRow = grid.getSelectedRow();
		// With no selection the scan starts at the header row, so the first key tested is row 1.
		int row = selRow < 0 ? 0 : selRow;
		do {
			// The scan ends at the last row when it began at row 1 or earlier, and otherwise just
			// before it gets back to the selected row, which is never retested. For example, with
			// rows 0 to 4 and row 3 selected, rows 4, 1 and 2 are tested, then row+1 equals 3 and
			// it returns with the selection unchanged.
			if (row + 1 == grid.getRowCount() && selRow <= 1
					|| row + 1 == selRow) {
				return;
			}
			row++;
			// Stepping past the last row wraps to row 1, skipping the header.
			if (row == grid.getRowCount()) {
				row = 1;
			}
		} while (!VariantConvertor.toString(grid.getModel().getValueAt(row, 0))
				.toLowerCase().startsWith(text));
		// This is reached only on a match, and the found row is selected and scrolled into view.
		grid.setSelectedRow(row);
		grid.ensureVisibleRow(row);
	}
}
