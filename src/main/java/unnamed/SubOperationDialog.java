/*
 * Modal dialog for editing a list of sub-operations. Each grid row pairs a name in column 1 with a
 * sub-operation object in column 3, and the list is read from and written to SubOpData as strings
 * separated by ';'. Row 0 is a fixed, disabled header, so data rows start at 1. The static helpers
 * take the dialog as an argument and work on its package-visible grid and subOpData fields.
 * confirm checks the names against the bill metadata's operation collection before it replaces
 * subOpData, and cancel clears it, so getResult reports how the dialog was closed.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SubOperationDialog extends JCentererDialog implements BillFormUnitListener {
	/**
	 * Parent window for the message boxes that confirm shows.
	 */
	Frame owner = null;
	/**
	 * Holds the input on entry. confirm replaces it with the edited lists, and cancel sets it to
	 * null.
	 */
	SubOpData subOpData = null;
	/**
	 * Created by initGrid; every later step reads it, so initGrid must run first.
	 */
	BillFormGrid2 grid = null;
	/**
	 * Column indexes, in the order initGrid inserts the columns: sequence, name, formula button,
	 * object.
	 */
	private static int COL_SEQ = 0;
	static int COL_NAME = 1;
	private static int COL_FORMULA = 2;
	static int COL_OBJECT = 3;
	JTextField subOpNameField = null;
	
	public SubOperationDialog(Frame owner, SubOpData subOpData) {
		super(owner, "子操作输入", true);
		this.owner = owner;
		this.subOpData = subOpData;
		// One column that grows, with 5px margins. The rows are the 30px name bar at 2, the
		// growing grid at 4 and the button bar at 6, with 5px gaps between them.
		this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none", 
				"fill:5px:none,fill:30px:none,fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		
		JPanel pnlTop = new JPanel();
		// The label goes in column 2 and the growing text field in column 4, with the button in
		// column 6; the two outer columns are 60 wide.
		pnlTop.setLayout(new FormLayout("fill:5px:none,fill:60:none,fill:5px:none,fill:pref:grow,fill:5px:none,fill:60:none", "fill:pref:none,fill:5px:none"));
		pnlTop.add(new JLabel("子操作:"), new CellConstraints(2, 1, 1, 1));
		subOpNameField = new JTextField();
		pnlTop.add(subOpNameField, new CellConstraints(4, 1, 1, 1));
		JButton btnApplyText = new JButton("确定");
		btnApplyText.addActionListener(new ApplyTextActionListener(this));
		pnlTop.add(btnApplyText, new CellConstraints(6, 1, 1, 1));
		this.add(pnlTop, new CellConstraints(2, 2, 1, 1));
		
		// The order matters: the grid must exist before rows are loaded, and the rows must exist
		// before refreshRowNumbers can fill their sequence and caption cells.
		this.initGrid();
		this.loadSubOps();
		this.refreshRowNumbers();
		this.add(grid.toHostComponent(), new CellConstraints(2, 4, 1, 1));
		
		JPanel pnlBetton = new JPanel();
		// The leading growing column pushes the six buttons to the right; they sit in the even
		// columns 2 to 12, with 5px gaps between them.
		pnlBetton.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none", "fill:pref:none,fill:5px:none"));
		JButton btnAdd = new JButton("新增");
		btnAdd.addActionListener(new AddRowActionListener(this));
		pnlBetton.add(btnAdd, new CellConstraints(2, 1, 1, 1));
		JButton btnRemove = new JButton("删行");
		btnRemove.addActionListener(new DeleteRowActionListener(this));
		pnlBetton.add(btnRemove, new CellConstraints(4, 1, 1, 1));
		JButton btnInsert = new JButton("上移");
		btnInsert.addActionListener(new InsertRowActionListener(this));
		pnlBetton.add(btnInsert, new CellConstraints(6, 1, 1, 1));
		JButton btnRefresh = new JButton("下移");
		btnRefresh.addActionListener(new RefreshRowActionListener(this));
		pnlBetton.add(btnRefresh, new CellConstraints(8, 1, 1, 1));
		JButton btnOk = new JButton("确定");
		btnOk.addActionListener(new RemoveRowActionListener(this));
		pnlBetton.add(btnOk, new CellConstraints(10, 1, 1, 1));
		JButton btnEsc = new JButton("取消");
		btnEsc.addActionListener(new EditorActionListener(this));
		pnlBetton.add(btnEsc, new CellConstraints(12, 1, 1, 1));
		this.add(pnlBetton, new CellConstraints(2, 6, 1, 1));
		this.setSize(800, 400);
		// Closing the window this way runs neither confirm nor cancel, so getResult still returns
		// the input SubOpData.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Builds a four-column grid with one disabled header row. The same textBoxInfo is inserted
	 * twice: its columnType is set to multi-line before the name column is inserted and set back
	 * to single-line before the object column is inserted.
	 */
	private void initGrid() {
		ControlGrid2 oCtrlGrid = new NAControlGrid2(null, null, this, null);
		NAControlGrid2 ctrlGrid = (NAControlGrid2)oCtrlGrid;
		oCtrlGrid.gridIndex = 0;
		BillFormTableModel2 model = oCtrlGrid.getGrid().getModel();
		// Inserted before any column, so that it becomes header row 0.
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		BillFormColInfo textBoxInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
		BillFormColInfo buttonInfo = new BillFormColInfo("", "", EControlType.etBUTTON, null, null);
		textBoxInfo.columnType = EControlType.etMULTITEXTBOX;
		// The name column uses a bold fixed-width font, and its rows grow in height to fit
		// multi-line text.
		int nColIndex = model.insertColumn(-1, textBoxInfo);
		BillFormColumn2 column = model.getColumnByIndex(nColIndex);
		column.font = new Font("Fixedsys", Font.BOLD, 14);
		model.setColumnAdaptRowHeight(nColIndex, true);
		model.insertColumn(-1, buttonInfo);
		textBoxInfo.columnType = EControlType.etTEXTBOX;
		model.insertColumn(-1, textBoxInfo);
		grid = oCtrlGrid.getGrid();

		// Any header cell without a type gets the empty label type, and every header cell is
		// disabled so it cannot be edited.
		for(int nCol = 0; nCol < 4; ++nCol) {
			IUnitType iColumnType = grid.getCellInternalType(0, nCol);
			if (iColumnType == null) {
				grid.setCellType(0, nCol, model.getEmptyLabelType());
			}

			grid.setCellEnabled(0, nCol, false);
		}

		// Row 0 stays fixed while scrolling; no column is fixed.
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		grid.setColumnWidth(COL_SEQ, 30, false);
		grid.setColumnWidth(COL_NAME, 600, false);
		grid.setColumnWidth(COL_FORMULA, 60, false);
		grid.setColumnWidth(COL_OBJECT, 80, false);
		// The formula column's header is left blank; refreshRowNumbers puts its caption in each
		// data row instead.
		grid.setCellValue(0, COL_SEQ, "序号");
		grid.setCellValue(0, COL_NAME, "子操作");
		grid.setCellValue(0, COL_OBJECT, "子操作对象");
		grid.setSelectMode(1);
		grid.setEnableEnterTraversal(false);
	}

	/**
	 * Adds one row for each ';'-separated entry of subOptKeys and pairs it by position with
	 * subOptDataIdxes. For example, keys "A;B" with indexes "1;2" give the rows (A,1) and (B,2).
	 * Nothing is added when the key string is null or empty. When it is not, subOptDataIdxes must
	 * be non-null and hold at least as many entries as subOptKeys.
	 */
	private void loadSubOps() {
		if(subOpData != null && subOpData.subOptKeys != null && subOpData.subOptKeys.length() > 0) {
			BillFormTableModel2 model = grid.getModel();
			String[] names = subOpData.subOptKeys.split(";");
			String[] runnables = subOpData.subOptDataIdxes.split(";");

			for(int nIndex = 0; nIndex < names.length; ++nIndex) {
				int row = model.insertRow(-1, true);
				model.setValueAt(names[nIndex], row, COL_NAME);
				model.setValueAt(runnables[nIndex], row, COL_OBJECT);
			}
		}
	}
	
	/**
	 * Stores 1, 2, 3… in the sequence column of each data row and puts the button caption in the
	 * formula column, skipping header row 0. Because these values are stored in cells, this must
	 * be rerun after rows are added or moved.
	 */
	final void refreshRowNumbers() {
		int rowCount = grid.getRowCount();

		for(int nRow = 1; nRow < rowCount; ++nRow) {
			grid.setCellValue(nRow, COL_SEQ, nRow);
			grid.setCellValue(nRow, COL_FORMULA, "公式输入");
		}
	}

	/**
	 * Returns the edited data after confirm, null after cancel, and the original input after any
	 * other kind of close.
	 */
	public final SubOpData getResult() {
		return subOpData;
	}

	/**
	 * Looks up each name in the current bill metadata's operation collection. It returns one error
	 * line for each unknown name, or an empty string when every name exists. Before the lookup,
	 * text from the first '(' onward is cut off, and then a trailing "-R" is dropped: "Save-R(x)"
	 * becomes "Save-R" and then "Save".
	 */
	static String validateSubOps(String[] subOps) {
		String errors = "";
		BillMetaOptCollection optCollection = BillUIHelp.getBillMetaData().getOptCollection();
		if(!StringUtil.isBlankOrNull(subOps)) {
			for(int nIndex = 0; nIndex < subOps.length; ++nIndex) {
				String subOp = null;
				int bracketPos = (subOp = subOps[nIndex]).indexOf("(");
				// A name that starts with '(' has bracketPos 0 and is kept whole.
				if(bracketPos > 0) {
					subOp = subOp.substring(0, bracketPos);
				}

				if(subOp.endsWith("-R")) {
					subOp = subOp.substring(0, subOp.length() - 2);
				}

				BillMetaOpt opt;
				if((opt = optCollection.Item(subOp)) == null) {
					errors = errors + "不存在子操作  " + subOp + " \r\n";
				}
			}
		}

		return errors;
	}

	/**
	 * Swaps the row's block (the row plus getChildrenCount rows) with the next block at the same
	 * level. It copies the first block after the second, then deletes the originals. It does
	 * nothing when the row is last or the next block has a different level. For example, a row at
	 * 2 with one child and a sibling at 4 with two children gives nChildrenCount 1 and
	 * nSiblingCount 2. After rows 2 and 3 are removed, the selection goes to 2+2+1 = 5, just past
	 * the sibling's three rows.
	 */
	final void moveSubtree(int row) {
		if(row + 1 < this.grid.getRowCount()) {
			int nChildrenCount = 0;
			int nSiblingCount = 0;
			if(this.grid.getModel().rowHasChildren(row)) {
				nChildrenCount = this.grid.getChildrenCount(row);
			}

			if(this.grid.getModel().rowHasChildren(row + nChildrenCount + 1)) {
				nSiblingCount = this.grid.getChildrenCount(row + nChildrenCount + 1);
			}

			if(this.grid.getRowLevel(row) != this.grid.getRowLevel(row + nChildrenCount + 1)) {
				return;
			}

			int nCol;
			for(int nSubj = 0; nSubj <= nChildrenCount; ++nSubj) {
				// Adding nSubj to each insert position keeps the copied rows in their original
				// order after the sibling block.
				int newRowIndex = this.grid.insertRow(row + nChildrenCount + 1 + nSiblingCount + nSubj, true);

				for(nCol = 0; nCol < this.grid.getModel().getColumnCount(); ++nCol) {
					Object oValue = this.grid.getModel().getValueAt(row + nSubj, nCol);
					this.grid.setCellValue(newRowIndex, nCol, oValue);
					// Copying the row level keeps the moved rows in the same tree shape.
					this.grid.setRowLevel(newRowIndex, this.grid.getRowLevel(row + nSubj));
				}
			}

			// nCol serves only as a counter here. Each removal at the same index shifts the next
			// original row up, so nChildrenCount+1 removals delete exactly the original block.
			for(nCol = 0; nCol <= nChildrenCount; ++nCol) {
				this.grid.removeRow(row);
			}

			this.grid.setSelectedRow(row + nSiblingCount + 1);
			this.grid.repaint();
		}

	}

	/**
	 * This and the listener methods below, up to buttonClicked, ignore the event or return null.
	 */
	@Override
	public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
	}

	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
		return null;
	}

	@Override
	public final void buttonClicked(String key) {
	}

	@Override
	public final void buttonClicked(int gridIndex, int row, int col) {
		// Reads the cell to the left of the clicked button; for the button in column 2, that is
		// the name column.
		String previous = VariantConvertor.toString(this.grid.getModel().getValueAt(row, col - 1));
		IFormulaEdit2 edit = CommonImplements.getFormulaEdit2();
		edit.show(DesignerUtil.getWindowOf(this), "", null, null, null, previous);
		String formula = previous;
		if(edit.isAffirm()) {
			formula = edit.getFormula();
		}
		
		// The cell is rewritten only when the user confirmed and the text actually changed.
		if (!previous.equals(formula)) {
			grid.setCellValue(row, col - 1, formula);
		}
		
		grid.repaint();
	}

	/**
	 * The remaining listener callbacks ignore the event or return null; the grid only uses this
	 * dialog to react to the formula button.
	 */
	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean oldChecked) {
	}

	@Override
	public final void cltDblClick(String key) {
	}

	@Override
	public final void cltRClick(String key) {
	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter param) {
	}

	@Override
	public final void dicBrowseButtonClick(String key, RefParameter param) {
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
	public final void fireNeedOwnerData(String key, Object data, RefParameter param) {
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object data, RefParameter param) {
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
	}

	@Override
	public final void fireTabItemChanged(String key, String item) {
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
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter param) {
	}

	@Override
	public final void keyChar(int gridIndex, int row, int col, char ch) {
	}

	@Override
	public final void keyEnter(String key) {
	}

	@Override
	public final void needDicFilter(String key, RefParameter param) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col, RefParameter param) {
	}

	@Override
	public final void needDynamicData(int gridIndex) {
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] ids, String itemKey, String filter) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(String key, Integer[] ids, String itemKey, String filter) {
		return null;
	}

	@Override
	public final void transferFocus(String key) {
	}

	@Override
	public final void unitChanged(String key) {
	}

	@Override
	public final void unitChanged(int gridIndex, int row, int col) {
	}

	@Override
	public final void unitChanging(String key) {
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public final void fireInternalError(String key, int errorCode, String message) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorCode, String message) {
	}

	@Override
	public final void removeInternalError(String key, int errorCode) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorCode) {
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int fromCol, int toCol) {
	}

	@Override
	public final void needAllDynamicData(int gridIndex) {
	}

	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter param) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter param) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter param) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter param) {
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
	public final void fireRestoreGridStatus(int gridIndex, int status) {
	}

	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object value) {
	}

	@Override
	public final void fireNodeSelChanged(String key) {
	}

	@Override
	public final void fireTransitionSelChanged(String key) {
	}

	@Override
	public final void fireDiagramSelected(String key) {
	}

	@Override
	public final void fireDoPropertyAction(String key) {
	}

	@Override
	public final void fireCalcDropItems(String key, List values, List captions, RefParameter param) {
	}

	@Override
	public final Object fireNeedDynamicContent(String key, Object value) {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public final void needDicWhereClause(String key, RefParameter param) {
	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter param) {
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {
	}

	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter param, boolean refresh) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String key, RefParameter param, boolean refresh) {
		return null;
	}

	// 用分号分隔的子操作文本重建表格, 子操作对象默认为 "0"
	static void applySubOpText(SubOperationDialog dialog, String text) {
		// setRowCount(1) keeps only the header, so blank text leaves no data rows. This method
		// does not renumber rows; refreshRowNumbers fills the sequence and caption cells.
		dialog.grid.setRowCount(1);
		if(!StringUtil.isBlankOrNull(text)) {
			BillFormTableModel2 model = dialog.grid.getModel();
			String[] names = text.split(";");

			for(int nIndex = 0; nIndex < names.length; ++nIndex) {
				int row = model.insertRow(-1, true);
				model.setValueAt(names[nIndex], row, COL_NAME);
				model.setValueAt("0", row, COL_OBJECT);
			}
		}
	}

	/**
	 * Moves a row up one place; the row - 1 > 0 check stops at row 1, because row 0 is the header.
	 * When the previous row is deeper, it is the end of the previous sibling's block, so that
	 * sibling (its parent) is moved down. When it is shallower, it is the parent, so the row is
	 * copied above it. Otherwise the two sibling blocks are swapped.
	 */
	static void moveUp(SubOperationDialog dialog, int row) {
		if(row - 1 > 0) {
			if(dialog.grid.getRowLevel(row - 1) > dialog.grid.getRowLevel(row)) {
				int parentRow = dialog.grid.getParentRowIndex(row - 1);
				dialog.moveSubtree(parentRow);
				// Overrides the selection made by moveSubtree, because the block now at parentRow
				// is the row that moved up.
				dialog.grid.setSelectedRow(parentRow);
				return;
			}

			if(dialog.grid.getRowLevel(row - 1) < dialog.grid.getRowLevel(row)) {
				// After this insert, the original row has shifted to row + 1, so its values are
				// copied from there and that row is then removed.
				int newRowIndex = dialog.grid.insertRow(row - 1, false);

				for(int nCol = 0; nCol < dialog.grid.getModel().getColumnCount(); ++nCol) {
					Object oValue = dialog.grid.getModel().getValueAt(row + 1, nCol);
					dialog.grid.setCellValue(newRowIndex, nCol, oValue);
				}

				dialog.grid.removeRow(row + 1);
				dialog.grid.setSelectedRow(newRowIndex);
				dialog.grid.repaint();
				return;
			}

			dialog.moveSubtree(row - 1);
			dialog.grid.setSelectedRow(row - 1);
		}
	}

	/**
	 * Joins the non-blank names and objects with ';'. Each row must have both a name and an
	 * object, or neither. The names are then validated and the two counts compared. Only when
	 * every check passes is new SubOpData stored and the dialog disposed; any failure shows a
	 * message and leaves the dialog open with subOpData unchanged.
	 */
	static void confirm(SubOperationDialog dialog) {
		String names = "";
		String objects = "";
		String[] nameArray = new String[0];
		String[] objectArray = new String[0];
		BillFormTableModel2 model = dialog.grid.getModel();
		int rowCount = dialog.grid.getRowCount();

		for(int nRow = 1; nRow < rowCount; ++nRow) {
			Object name = model.getValueAt(nRow, COL_NAME);
			if(!StringUtil.isBlankOrNull(name)) {
				// Each entry is added with a leading ';', which substring(1) removes later: A and
				// B give ";A;B", then "A;B".
				names = names + ";" + name;
			}

			Object object = model.getValueAt(nRow, COL_OBJECT);
			// Rejects a row that has only one of its two values, such as a name with a blank
			// object.
			if(StringUtil.isBlankOrNull(name) != StringUtil.isBlankOrNull(object)) {
				JOptionPane.showMessageDialog(dialog.owner, "子操作和子操作对象数目不一致");
				return;
			}

			if(!StringUtil.isBlankOrNull(object)) {
				objects = objects + ";" + object;
			}
		}

		if(names.length() > 0) {
			names = names.substring(1);
			nameArray = names.split(";");
			String errors = validateSubOps(nameArray);
			if(!StringUtil.isBlankOrNull(errors)) {
				JOptionPane.showMessageDialog(dialog.owner, errors);
				return;
			}
		}

		if(objects.length() > 0) {
			objects = objects.substring(1);
			objectArray = objects.split(";");
		}

		// The counts can still differ when a value itself contains ';'. For example, the name
		// "A;B" with the object "1" splits into two names but one object.
		if(nameArray.length != objectArray.length) {
			JOptionPane.showMessageDialog(dialog.owner, "子操作和子操作对象数目不一致");
			return;
		}

		// Stores the joined strings in the same ';'-separated form that loadSubOps splits.
		dialog.subOpData = new SubOpData(names, objects);
		dialog.dispose();
	}

	/**
	 * Clearing subOpData makes getResult return null, which marks the dialog as cancelled.
	 */
	static void cancel(SubOperationDialog dialog) {
		dialog.subOpData = null;
		dialog.dispose();
	}
}
