/*
 * A table grid that is not itself a Swing component: it keeps scroll offsets, focus, editing
 * coordinates and six GridArea regions over a BillFormTableModel2, and hands most data and layout
 * calls on to that model. Mouse work is split across IGridState objects built in the constructor,
 * and hit testing walks the areas in areaList to turn a point into a row, column or cell.
 * Scrolling methods snap offsets to the edge of a row or column and report the result through
 * IGridScrollListener, while layout changes go out through notifyResize. Focus and data events fan
 * out to BillFormUnitListener and to the registered IGridActionListener list. Copy and paste move
 * tab-separated text between the model and either the web container or the desktop clipboard.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IHostComponentListener;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

import unnamed.RowResizeState;
import unnamed.ResizeGridState;
import unnamed.GridClickState;
import unnamed.GridSelectionModel;
import unnamed.FormulaDragState;
import unnamed.MultiTextUnitType;
import unnamed.UnitDataValue;
import unnamed.GridTreeClickState;
import unnamed.ColumnResizeListener;
import unnamed.GridIdleState;
import unnamed.ColumnDragGridState;
import unnamed.RowBroadcaster;
import unnamed.GridSelectState;
import unnamed.GridSelectionState;
import unnamed.HtmlEditorUnitType;
import unnamed.JavaSourceUnitType;
import unnamed.DoubleArrayHolder;
import unnamed.RichTextUnitType;
import unnamed.GridResizeTask;
import unnamed.ClipboardUtil;
import unnamed.GridArea;

public class JBillFormGrid implements IGridOptContext, IInternalGridListener, IHostComponent, IYIGOContainer,
		ClipboardOwner {

	/**
	 * Shared with the states and areas through getModel(). The constructor registers this grid as
	 * the model's internal listener and gives the model the column selection model.
	 */
	public BillFormTableModel2 tableModel = null;
	/**
	 * Selection model built with mode 1 over the same GridSelectDelegate as rowSelection;
	 * getSelectedColumn reads its minimum selected index.
	 */
	private GridSelectionModel columnSelection = null;
	/**
	 * Selection model built with mode 0; getSelectedRowIndex and setFocusCell(CellID, ...) use its
	 * minimum selected index as the current or previous active row.
	 */
	protected GridSelectionModel rowSelection = null;

	/**
	 * Taken from the model in the constructor. Row change, expand, check, resize, swap and hide
	 * events go to it, each time with -1 as the first argument.
	 */
	public BillFormUnitListener billFormListener = null;
	public IGridScrollListener scrollListener = null;

	public IUnitFocusListener unitFocusListener = null;
	private IHostComponentListener hostComponentListener = null;

	protected int rowLimit = 0;
	protected int columnLimit = 0;

	private boolean initFocusAllowed = true;
	private boolean initFocusEnabled = false;

	/**
	 * Horizontal offset in pixels past the frozen columns. scroll and the handle*Scroll* methods
	 * snap it to a column's left edge, while setXScrollPos stores any value unchanged.
	 */
	public int _xScrollPos = 0;
	/**
	 * Vertical offset in pixels past the frozen top rows, snapped to a row top by the scrolling
	 * methods and stored unchanged by setYScrollPos.
	 */
	public int _yScrollPos = 0;

	/**
	 * Filled by tableModel.getFreezeAreaSize in getVisibleSpan and restoreBackupFocus;
	 * calcVisibleSpan reads it as the pixel size of the frozen head and tail bands.
	 */
	protected Dimension viewFreezeHeadSize = new Dimension(0, 0);
	protected Dimension viewFreezeTailSize = new Dimension(0, 0);

	protected GridArea topLeftArea = null;
	protected GridArea leftArea = null;
	protected GridArea bottomLeftArea = null;
	protected GridArea topArea = null;
	protected GridArea centerArea = null;
	protected GridArea bottomArea = null;
	private boolean bottomFollowed = false;

	/**
	 * Rows and columns of the scrolling body that are on screen. It starts invalid (right and
	 * bottom are -1), is rebuilt by calcVisibleSpan on each getVisibleSpan call, and supplies the
	 * starting row or column for one-step scrolling and backupFocus.
	 */
	protected CellSpan2 visibleSpan = new CellSpan2(0, 0, -1, -1);

	public static JComponent DEFAULT_CELL_RENDERER = null;
	public static Color oddRowColor = new Color(250, 243, 226);

	public static Color whenFocusCellBackColor = new Color(202, 215, 214);
	protected static Color headBackColor = null;
	protected static Color headForeColor = null;

	protected boolean showData = true;
	/**
	 * Set by requestFocus and by every setFocusCellDele and setFocusCell path, cleared only by
	 * transferFocus; hasFocus returns it without asking any real component.
	 */
	private boolean focused;// 有焦点，是否控件有焦点

	private boolean rowResizingAllowed = true;
	private boolean columnResizingAllowed = true;

	private GridSelectionState header = new GridSelectionState(this);

	/**
	 * Updated in place by setPressedCell. getPressedCell returns this same object, so holders see
	 * later changes.
	 */
	private CellID pressedCell = new CellID(-1, -1);
	private IGridEmbeddable pressedEmbeddable = null;
	protected GridSelectDelegate selectDelegate = null;

	/**
	 * The mouse-handling state in force. It starts as _normalState and changes only through
	 * setState.
	 */
	private IGridState currentState = null;

	public IGridState _normalState = null;
	public IGridState _rowResizingState = null;
	public IGridState _columnResizingState = null;
	public IGridState _columnDragState = null;
	public IGridState _selectState = null;
	public IGridState _treeManageState = null;
	public IGridState _editState = null;
	public IGridState _dragState = null;
	public IGridState _embeddablePositionState = null;

	/**
	 * The six areas in hit-test order. hitTestArea, getCellRect and getCellRectInModel all take
	 * the first area that matches in this order.
	 */
	private ArrayList areaList = new ArrayList();

	/**
	 * Scratch cell returned by hitTestCell. Each call overwrites it, so a caller that keeps a
	 * result across calls must copy the indices.
	 */
	private CellID hitCell = new CellID(-1, -1);

	/**
	 * Characters per line used by getMultiLineToolTipText to break long tooltips.
	 */
	private static int multiLineWidth = 35;
	public final static int HORIZONTAL = 0;
	public final static int VERTICAL = 1;

	// 冻结实际像素值
	private Dimension freezeHeadSize = new Dimension(0, 0);
	private Dimension freezeTailSize = new Dimension(0, 0);

	protected int editingRow = -1;
	protected int editingColumn = -1;
	/**
	 * Reused holder refilled from editingRow and editingColumn on each getEditingCell call.
	 */
	protected CellID editingCell = new CellID(-1, -1);

	/**
	 * Set to true by setFocusCell(int, int, boolean) and cleared only through setFocusChanged.
	 */
	private boolean focusChanged = false;

	private IGridClipboardExtend clipboardExtend = null;
	private boolean embeddableRemovable = true;
	private boolean showVirtualLine = true;

	private ArrayList actionListeners = new ArrayList();

	/**
	 * Reused by hitTestEmbeddable to hold the point moved into scrolled content coordinates.
	 */
	private Point scrolledPoint = new Point();
	protected boolean spreadEnabled = false;
	protected boolean spreadKeepCaption = false;

	private IGridListener gridListener = null;
	protected Color lightGrayBackColor = new Color(241, 241, 241);
	protected Color backColor = Color.white;

	protected boolean alterColor = false;

	private boolean enableSwapColumn = false;
	private boolean enableHideColumn = false;

	private IInplaceComponent inplaceComponent = null;
	protected Color highlightColor = new Color(255, 199, 124);
	protected boolean highlightTitle = false;
	protected boolean cellDrawEnabled = true;

	protected boolean enableDragAnchor = false;

	/**
	 * Replaced with a new holder on every setColumnLayout call; the array itself is stored, not
	 * copied.
	 */
	protected DoubleArrayHolder columnLayout = null;

	private boolean fixedRowHeadEnabled = false;
	private boolean fixedColumnHeadEnabled = true;

	private boolean gridEditing = false;

	private boolean selectionEnabled = false;
	/**
	 * Focus cell saved by backupFocus and checked against the current row and column counts in
	 * restoreBackupFocus before it is reapplied.
	 */
	private int backupFocusRow = -1;
	private int backupFocusColumn = -1;
	/**
	 * Top-left of visibleSpan saved by backupFocus; these keep their old values when visibleSpan
	 * was invalid at backup time.
	 */
	private int backupSpanTop = -1;
	private int backupSpanLeft = -1;

	public JBillFormGrid(BillFormTableModel2 tableModel, IGridScrollListener scrollListener,
			IUnitFocusListener unitFocusListener) {
		super();

		this.tableModel = tableModel;
		// The model calls back into this grid, so it is registered first; tableModel must not be
		// null or this line throws.
		this.tableModel.setInternalGridListener(this);

		this.billFormListener = tableModel.getBillFormListener();
		this.scrollListener = scrollListener;
		this.unitFocusListener = unitFocusListener;

		// One state object per interaction mode, each bound to this grid. None is initialised
		// here, so a subclass must call initStates once the grid is ready to be used.
		_normalState = new GridIdleState(this);
		_rowResizingState = new RowResizeState(this);
		_columnResizingState = new ColumnResizeListener(this);
		_columnDragState = new ColumnDragGridState(this);
		_selectState = new GridSelectState(this);
		_treeManageState = new GridTreeClickState(this);
		_editState = new GridClickState(this);
		_dragState = new FormulaDragState(this);
		_embeddablePositionState = new ResizeGridState(this);

		// The number given to each area is its type code. It matches the switch in getArea and the
		// areaType check in getResizingRow, where codes 1 and 4 move with vertical scrolling.
		topLeftArea = new GridArea(this, 0);
		leftArea = new GridArea(this, 1);
		bottomLeftArea = new GridArea(this, 2);

		topArea = new GridArea(this, 3);
		centerArea = new GridArea(this, 4);
		bottomArea = new GridArea(this, 5);

		// 命中测试时各区域的检查顺序
		areaList.add(bottomLeftArea);
		areaList.add(topLeftArea);
		areaList.add(bottomArea);
		areaList.add(topArea);
		areaList.add(centerArea);
		areaList.add(leftArea);

		// Mouse handling starts in the idle state.
		currentState = _normalState;

		// The delegate holds the focus cell and the selected spans. Both selection models below
		// read and write it, so row and column selection follow the same focus.
		selectDelegate = new GridSelectDelegate(this.tableModel);

		rowSelection = new GridSelectionModel(selectDelegate, 0);
		columnSelection = new GridSelectionModel(selectDelegate, 1);

		// The model receives the column model only; the row model stays inside this grid.
		this.tableModel.setSelectionModel(columnSelection);
	}

	/**
	 * Initialises every state in a fixed order. The constructor does not call it, so subclasses
	 * must call it once after construction and before input arrives.
	 */
	protected final void initStates() {
		_normalState.init();
		_rowResizingState.init();
		_columnResizingState.init();
		_columnDragState.init();
		_selectState.init();
		_treeManageState.init();
		_editState.init();
		_dragState.init();
		_embeddablePositionState.init();
	}

	public Dimension getPreferredSize() {
		return this.tableModel.getScrollSize(getSize());
	}

	public void createBorder() {
	}

	/**
	 * Toggles one tree row. Collapsing fires no event. Expanding fires fireRowExpand before the
	 * model expands, so the listener runs while the row is still collapsed, and the model's
	 * undefined-tree flag for the row is passed as the all-nodes flag. A repaint is asked for only
	 * when the model reports that the row changed.
	 */
	public void setRowExpand(int rowIndex) {
		boolean needRepaint = false;

		if (this.tableModel.isRowExpand(rowIndex)) {
			if (collapseRow(rowIndex))
				needRepaint = true;
		} else {
			boolean isAllNodeExpend = this.tableModel.isUndefinedTree(rowIndex);
			fireRowExpand(rowIndex, this.tableModel.getTreeColumn(), isAllNodeExpend);
			if (expandRow(rowIndex))
				needRepaint = true;
		}
		if (needRepaint)
			redraw();
	}

	public void setCanInitFocus(boolean bool) {
		initFocusAllowed = bool;
	}

	public void setInitFocusEnabled(boolean bool) {
		initFocusEnabled = bool;
	}

	/*
	 * 第一次定位
	 */
	public void initFocus() {
		// Works only when both flags allow it and the model is not in cache mode; otherwise the
		// call does nothing.
		if (initFocusEnabled && this.initFocusAllowed && !tableModel.isUseCache()) {
			RefParameter jump = new RefParameter();

			int rowIndex = -1;
			int columnIndex = -1;

			CellID pt = selectDelegate.getFocusCell();
			if (pt != null) {
				rowIndex = pt.rowIndex;
				columnIndex = pt.columnIndex;
				// A focus already on the last traversal cell counts as no focus, so traversal
				// starts again from the beginning.
				if (this.tableModel.isLastTraversalCell(rowIndex, columnIndex))
					rowIndex = columnIndex = -1;
			}

			if (rowIndex == -1 || columnIndex == -1) {
				// Runs when the row or the column is -1. With both at -1 the model is asked for
				// the first traversal cell; setFocusCell then stops editing, fires events and
				// reports an active row change.
				pt = tableModel.getNextTraversalCell(rowIndex, columnIndex, false, jump);
				if (pt != null)
					setFocusCell(pt, true, true, true);
			}
		}
	}

	public boolean isNeedResizeLastColumn() {
		// True when the auto-resize mode is 3 or there is a tree column. With a tree column it
		// stays true only if no other visible column exists, so a grid showing just its tree
		// column stretches that column.
		boolean isNeedResize = (getAutoResizeMode() == 3) || (this.tableModel.getTreeColumn() != -1);
		if (isNeedResize && this.tableModel.getTreeColumn() != -1) {
			int realColumnCount = this.tableModel.getColumnCount();
			for (int i = 0; i < realColumnCount; i++) {
				BillFormColumn2 column = this.tableModel.getColumnByIndex(i);
				if (column.isVisible() && i != this.tableModel.getTreeColumn()) {
					isNeedResize = false;
					break;
				}
			}
		}
		return isNeedResize;
	}

	public void handleAutoResize(Dimension size) {
	}

	public Dimension getSize() {
		return this.tableModel.getFixedSize();
	}

	public Dimension getTotalSize() {
		return this.tableModel.getTotalSize();
	}

	@Override
	public int getXScrollPos() {
		return _xScrollPos;
	}

	public void setXScrollPos(int xpos) {
		_xScrollPos = xpos;
	}

	@Override
	public int getYScrollPos() {
		return _yScrollPos;
	}

	public void setYScrollPos(int ypos) {
		_yScrollPos = ypos;
	}

	/**
	 * Rebuilds parent, child, sibling and link-line data for every row of a tree grid. Nothing
	 * happens when there is no tree column or the model says the links are already valid. Each
	 * top-level branch is processed in turn, and the broadcaster's target lists are cleared
	 * between branches so children of one root are not shared with the next.
	 */
	public static void calcLinkLine(BillFormTableModel2 model) {
		if (model.getTreeColumn() != -1) {
			if (model.isLinkLineValid())
				return;

			model.clearAllLinkLine();
			int rowCount = model.getRowCount();

			int startRow = model.getFixedRowCount();
			RowBroadcaster broadcaster = new RowBroadcaster();
			int nextRow = buildLinkLineBranch(startRow, rowCount, broadcaster, model);
			while (nextRow != -1) {
				broadcaster.targetLists.clear();
				nextRow = buildLinkLineBranch(nextRow, rowCount, broadcaster, model);
			}
			model.setLinkLineValid(true);
		}
	}

	// 处理以startRow为根的分支，设置父子、兄弟与连接线关系，返回下一个待处理的行号
	private static int buildLinkLineBranch(int startRow, int rowCount, RowBroadcaster broadcaster, BillFormTableModel2 model) {
		// Walks the subtree under startRow by row level. It returns the first later row whose
		// level is the same or lower; if the loop reaches the end first, the starting value
		// startRow + 1 is returned. A call with startRow at or past rowCount returns -1, which is
		// what ends the loop in calcLinkLine.
		if (startRow >= rowCount) {
			return -1;
		}
		BillFormRow2 rowObj = model.getRowByIndex(startRow);
		int nextRow = startRow + 1;
		int nextRowObjLevel = rowObj.getLevel();

		// Every row the walk touches is marked as not fixed.
		rowObj.setIsFixed(false);

		ArrayList rowObjList = new ArrayList();
		boolean isFirstCall = true;
		int currentRow = nextRow;
		while (currentRow < rowCount) {
			BillFormRow2 nextRowObj = model.getRowByIndex(currentRow);
			nextRowObj.setIsFixed(false);

			// A deeper row is either a direct child (exactly one level down) or part of a
			// grandchild subtree. Direct children are linked to rowObj and collected, and the list
			// joins the broadcaster's targets on the first child only, so it is added once per
			// branch.
			if (nextRowObj.getLevel() > nextRowObjLevel) {
				if (nextRowObj.getLevel() == nextRowObjLevel + 1) {
					rowObj.setHasChildren(true);
					nextRowObj.setParentRow(rowObj);
					rowObjList.add(nextRowObj);
					broadcaster.broadcastRow(nextRowObj);
					if (isFirstCall) {
						broadcaster.targetLists.add(rowObjList);
						isFirstCall = false;
					}
					// The child's own subtree is walked next, and the walk resumes at the row that
					// call returns, skipping the rows it covered. Example: levels 0,1,2,2,1 from
					// row 0, the call for row 1 covers rows 2 and 3 and returns 4.
					currentRow = buildLinkLineBranch(currentRow, rowCount, broadcaster, model);
				} else {
					// A row more than one level deeper with no direct parent before it is skipped.
					currentRow++;
				}
				continue;
			}
			// A row at the same or a lower level ends this branch and becomes the return value.
			nextRow = currentRow;
			if (nextRowObj.getLevel() == nextRowObjLevel) {
				// A sibling at the same level means the tree line from rowObj goes on past its
				// subtree, so each collected child gets rowObj added as a link-line row.
				rowObj.setHasBrother(true);
				Iterator iter = rowObjList.iterator();
				while (iter.hasNext()) {
					BillFormRow2 objInList = (BillFormRow2) iter.next();
					objInList.addLinkLineRow(rowObj);
				}
			} else {
				rowObj.setHasBrother(false);
			}
			break;
		}
		return nextRow;
	}

	public void adpatRowHeight(int row, int column) {
	}

	public void calcMultiString(int row, int col) {
	}

	public void internalPaint(Graphics g) {
	}

	public GridArea getArea(int which) {
		GridArea area = null;
		switch (which) {
		case 0:
			area = topLeftArea;
			break;
		case 1:
			area = leftArea;
			break;
		case 2:
			area = bottomLeftArea;
			break;
		case 3:
			area = topArea;
			break;
		case 4:
			area = centerArea;
			break;
		case 5:
			area = bottomArea;
			break;
		default:
			break;
		}
		return area;
	}

	public void setBottomFollowed(boolean b) {
		this.bottomFollowed = b;
	}

	public boolean isBottomFollowed() {
		return this.bottomFollowed;
	}

	/**
	 * Finds the rows and columns that fit the scrolling body at the current offsets. The body is
	 * the fixed size minus the frozen head, and for height also minus the frozen tail; the results
	 * go into visibleSpan.
	 */
	public void calcVisibleSpan(Dimension viewFreezeHeadSize, Dimension viewFreezeTailSize) {
		Dimension size = getSize();
		Dimension scrollSize = tableModel.getScrollSize(size);
		Dimension bodySize = new Dimension(size.width - viewFreezeHeadSize.width, size.height - viewFreezeHeadSize.height
				- viewFreezeTailSize.height);

		int fixedRowCount = tableModel.getMaxFreezeTopRowCount();
		int fixedColumnCount = tableModel.getMaxFreezeLeftColumnCount();
		int freezeBottomRowCount = tableModel.getFreezeBottomRowCount();
		int rowCount = this.tableModel.getRowCount();
		int columnCount = this.tableModel.getColumnCount();

		// The search for the first row starts after the frozen top rows and uses the pixel at the
		// bottom of the frozen head plus the vertical offset.
		int startRow = tableModel.getRowIndex(fixedRowCount, rowCount - 1, viewFreezeHeadSize.height + _yScrollPos);
		int startRowTop = 0;
		if (startRow != -1)
			startRowTop = tableModel.getRowTop(startRow);

		int endRow = -1;
		// If the body reaches past the scrollable height, the last row is the one just above the
		// frozen bottom rows. Example: 30 rows with 2 frozen at the bottom gives endRow 27.
		if (startRowTop + bodySize.height >= scrollSize.height)
			endRow = rowCount - freezeBottomRowCount - 1;
		else
			endRow = tableModel.getRowIndex(fixedRowCount, rowCount - freezeBottomRowCount - 1, bodySize.height
					+ startRowTop);

		int startColumn = 0;
		int endColumn = 0;
		// With horizontal scrolling off, every column counts as visible and the column offset is
		// ignored.
		if (tableModel.isHorizontalScrollEnabled()) {
			startColumn = tableModel.getModelColumnIndex(fixedColumnCount, columnCount - 1, viewFreezeHeadSize.width
					+ _xScrollPos);
			int startColumnLeft = 0;
			if (startColumn != -1)
				startColumnLeft = tableModel.getColumnLeft(startColumn);

			if (startColumnLeft + bodySize.width >= scrollSize.width)
				endColumn = columnCount - 1;
			else
				endColumn = tableModel.getModelColumnIndex(fixedColumnCount, columnCount - 1, bodySize.width + startColumnLeft);
		} else {
			startColumn = 0;
			endColumn = tableModel.getColumnCount() - 1;
		}

		visibleSpan.setSpan(startColumn, startRow, endColumn, endRow);
		visibleSpan.calcValid(rowCount, columnCount);
		// Hidden rows and columns just before the first visible one are pulled into the span.
		// Example: rows 5 and 6 hidden and startRow 7 move the top to 5; the walk stops at the
		// first visible row or at index 0.
		if (visibleSpan.valid) {
			startColumn--;
			startRow--;

			if (startRow >= 0) {
				BillFormRow2 row = tableModel.getRowByIndex(startRow);
				while (startRow >= 0 && !row.isVisible()) {
					visibleSpan.setTop(startRow);
					startRow--;
					if (startRow >= 0)
						row = tableModel.getRowByIndex(startRow);
				}
			}
			if (startColumn >= 0) {
				BillFormColumn2 column = tableModel.getColumnByIndex(startColumn);
				while (startColumn >= 0 && !column._visible) {
					visibleSpan.setLeft(startColumn);
					startColumn--;
					if (startColumn >= 0)
						column = tableModel.getColumnByIndex(startColumn);
				}
			}
		}
	}

	/**
	 * Sets the two spans of each area. The full span covers all rows and columns the area can ever
	 * show, and the frozen span covers what is shown now, taken from visibleSpan for the scrolling
	 * axes. Example: 2 fixed rows, 1 fixed column, 20 rows and 3 frozen bottom rows give leftArea
	 * full rows 2 to 16 and bottomLeftArea rows 17 to 19. visibleSpan must be computed first.
	 */
	public void calcArea(Dimension viewFreezeHeadSize, Dimension viewFreezeTailSize, Dimension bodySize) {
		int fixedRowCount = tableModel.getMaxFreezeTopRowCount();
		int fixedColumnCount = tableModel.getMaxFreezeLeftColumnCount();
		int freezeBottomRowCount = tableModel.getFreezeBottomRowCount();
		int rowCount = this.tableModel.getRowCount();
		int columnCount = this.tableModel.getColumnCount();

		// The top-left corner never scrolls, so both spans are the fixed rows and fixed columns.
		topLeftArea.setFrozenSpan(0, 0, fixedColumnCount - 1, fixedRowCount - 1);
		topLeftArea.setFullSpan(0, 0, fixedColumnCount - 1, fixedRowCount - 1);
		topLeftArea.validateSpans(rowCount, columnCount);

		// The left band follows vertical scrolling only, so its shown rows come from visibleSpan
		// while its columns stay the fixed ones.
		leftArea.setFrozenSpan(0, visibleSpan.top, fixedColumnCount - 1, visibleSpan.bottom);
		leftArea.setFullSpan(0, fixedRowCount, fixedColumnCount - 1, rowCount - freezeBottomRowCount - 1);
		leftArea.validateSpans(rowCount, columnCount);

		// The bottom band rows are the last freezeBottomRowCount rows; with a count of 0 the span
		// is empty and validateSpans decides validity.
		bottomLeftArea.setFrozenSpan(0, rowCount - freezeBottomRowCount, fixedColumnCount - 1, rowCount - 1);
		bottomLeftArea.setFullSpan(0, rowCount - freezeBottomRowCount, fixedColumnCount - 1, rowCount - 1);
		bottomLeftArea.validateSpans(rowCount, columnCount);

		topArea.setFrozenSpan(visibleSpan.left, 0, visibleSpan.right, fixedRowCount - 1);
		topArea.setFullSpan(fixedColumnCount, 0, columnCount - 1, fixedRowCount - 1);
		topArea.validateSpans(rowCount, columnCount);

		centerArea.setFrozenSpan(visibleSpan.left, visibleSpan.top, visibleSpan.right, visibleSpan.bottom);
		centerArea.setFullSpan(fixedColumnCount, fixedRowCount, columnCount - 1, rowCount - freezeBottomRowCount - 1);
		centerArea.validateSpans(rowCount, columnCount);

		bottomArea.setFrozenSpan(visibleSpan.left, rowCount - freezeBottomRowCount, visibleSpan.right, rowCount - 1);
		bottomArea.setFullSpan(fixedColumnCount, rowCount - freezeBottomRowCount, columnCount - 1, rowCount - 1);
		bottomArea.validateSpans(rowCount, columnCount);
	}

	/**
	 * Tells whether the end cell is the anchor of a span for a drag that started at the given
	 * start cell. Above and left of the span, the anchor is the span's top-left cell; above only,
	 * it is the span top in the start column; otherwise it is the span's left column in the start
	 * row. Example: span top 3, left 2 and start (1,0) need end (3,2).
	 */
	protected static boolean isSpanAnchorCell(CellSpan2 span, int endRowIndex, int endColumnIndex, int startRowIndex,
			int startColumnIndex) {
		if (startRowIndex < span.top && startColumnIndex < span.left) {
			if (endRowIndex == span.top && endColumnIndex == span.left) {
				return true;
			} else {
				return false;
			}
		} else if (startRowIndex < span.top) {
			if (endRowIndex == span.top && endColumnIndex == startColumnIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			if ((endColumnIndex == span.left) && (endRowIndex == startRowIndex)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Shrinks the rectangle by one pixel on each side, in place. Example: (10,10,50,20) becomes
	 * (11,11,48,18).
	 */
	protected static void insetRectangle(Rectangle rect) {
		rect.x++;
		rect.y++;
		rect.width -= 2;
		rect.height -= 2;
	}

	/**
	 * Builds one shared empty JLabel on first use, checking under a lock on the class so two
	 * threads do not each create one.
	 */
	public JComponent getDefaultCellRenderer() {
		if (DEFAULT_CELL_RENDERER == null) {
			synchronized (JBillFormGrid.class) {
				if (DEFAULT_CELL_RENDERER == null)
					DEFAULT_CELL_RENDERER = new JLabel("");
			}
		}
		return DEFAULT_CELL_RENDERER;
	}

	public static Color getHeadBackColor() {
		return headBackColor;
	}

	public static void setHeadBackColor(Color aColor) {
		headBackColor = aColor;
	}

	public static Color getHeadForeColor() {
		return headForeColor;
	}

	public static void setHeadForeColor(Color aColor) {
		headForeColor = aColor;
	}

	public void setShowData(boolean b) {
		this.showData = b;
	}

	/**
	 * Returns a new 10-point plain font on every call.
	 */
	public Font getFont() {
		return new Font("宋体", Font.PLAIN, 10);
	}

	@Override
	public Color getBackground() {
		return null;
	}

	public Color getForeground() {
		return null;
	}

	public Color getSelectionBackground() {
		return null;
	}

	public Color getSelectionForeground() {
		return null;
	}

	public boolean hasFocus() {
		return focused;
	}

	/**
	 * View and model indices are the same here, so the check goes straight to the model.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		rowIndex = convertRowIndexToModel(rowIndex);
		columnIndex = convertColumnIndexToModel(columnIndex);
		return this.tableModel.isCellEditable(rowIndex, columnIndex);
	}

	public boolean isTreeGrid() {
		return this.tableModel.isTreeGrid();
	}

	/**
	 * True when the row lies inside the sole selected span's rows or the column lies inside its
	 * columns, so header cells of any selected row or column count. The span start is raised to
	 * the first non-fixed row and column. Example: span rows 0 to 4 with 2 fixed rows counts rows
	 * 2 to 4. With no sole span the result is false.
	 */
	public boolean isTitleCellInFocusRange(int rowIndex, int columnIndex) {
		CellSpan2 span = selectDelegate.getSoleCellSpan();
		if (span == null)
			return false;

		int startRow = span.top;
		int startColumn = span.left;

		if (startRow < tableModel.getFixedRowCount())
			startRow = tableModel.getFixedRowCount();
		if (startColumn < tableModel.getFixedColumnCount())
			startColumn = tableModel.getFixedColumnCount();

		return rowIndex >= startRow && rowIndex <= span.bottom || columnIndex >= startColumn && columnIndex <= span.right;
	}

	/**
	 * Builds an inplace editor for one cell from the cell's unit type and data. A missing column
	 * key becomes an empty string before being passed on.
	 */
	public IInplaceComponent prepareEditor2(int rowIndex, int modelColumnIndex, IUnitListener listener) {
		BillFormCell2 cell = this.tableModel.getCell(rowIndex, modelColumnIndex);

		this.tableModel.getColumnType(modelColumnIndex);
		IUnitType unitObj = this.tableModel.getCellUnitType(rowIndex, modelColumnIndex);
		IUnitData unitData = cell.getUnitData();

		String key = this.tableModel.getColumnKeyByRowColumnIndex(rowIndex, modelColumnIndex);
		if (key == null)
			key = "";
		return unitObj.newModelInplaceEditor(key, unitData, null, listener, null, unitFocusListener, true, false);
	}

	/**
	 * Asks the cell's unit type whether it is edited in one step.
	 */
	public boolean isOnceEditCell(int rowIndex, int columnIndex) {
		IUnitType type = this.tableModel.getCellUnitType(rowIndex, columnIndex);
		return type.isOnceEditType();
	}

	public void setRowResizingAllowed(boolean newValue) {
		this.rowResizingAllowed = newValue;
	}

	public boolean getRowResizingAllowed() {
		return this.rowResizingAllowed;
	}

	public void setColumnResizingAllowed(boolean newValue) {
		this.columnResizingAllowed = newValue;
	}

	public boolean getColumnResizingAllowed() {
		return this.columnResizingAllowed;
	}

	public Rectangle getModelFixedColumnRect(int index) {
		return this.tableModel.getModelFixedColumnRect(index);
	}

	public Rectangle getFixedRowRect(int index) {
		return this.tableModel.getFixedRowRect(index);
	}

	@Override
	public int columnAtPoint(Point p) {
		return hitTestColumn(p, -1, true);
	}

	@Override
	public int rowAtPoint(Point p) {
		return hitTestRow(p, true);
	}

	@Override
	public BillFormRow2 getRowByIndex(int index) {
		return tableModel.getRowByIndex(index);
	}

	@Override
	public BillFormColumn2 getColumnByIndex(int index) {
		return tableModel.getColumnByIndex(index);
	}

	@Override
	public BillFormTableModel2 getModel() {
		return this.tableModel;
	}

	/**
	 * A column can be resized only when it is given, resizing is allowed on the grid, and its own
	 * sizable flag is set.
	 */
	@Override
	public boolean columnCanResize(BillFormColumn2 resizingColumn) {
		if (resizingColumn != null && getColumnResizingAllowed()) {
			return resizingColumn.sizable;
		}
		return false;
	}

	@Override
	public boolean rowCanResize(BillFormRow2 row) {
		if (row == null || !getRowResizingAllowed()) {
			return false;
		}
		return row.isResizabel();
	}

	/**
	 * Returns -1 when the point is outside every area; otherwise the row under the point is
	 * checked for a nearby border.
	 */
	public int getResizingRow(Point p) {
		GridArea area = hitTestArea(p, true);
		int resizingRowIndex = -1;
		if (area != null) {
			int rowIndex = rowAtPoint(p);
			resizingRowIndex = getResizingRow(area, p, rowIndex);
		}
		return resizingRowIndex;
	}

	public int getResizingColumn(Point p) {
		GridArea area = hitTestArea(p, true);
		int resizingColIndex = -1;
		if (area != null) {
			int colIndex = columnAtPoint(p);
			resizingColIndex = getResizingColumn(area, p, colIndex);
		}
		return resizingColIndex;
	}

	/**
	 * Finds which row border the point is on, for row resizing. The point must be inside the left
	 * band and within 3 pixels of the row's top or bottom edge. Near the top edge the border
	 * belongs to the row above; near the bottom it belongs to this row.
	 */
	@Override
	public int getResizingRow(GridArea area, Point p, int row) {
		if (!this.tableModel.isRowValid(row)) {
			return -1;
		}

		// 处于隐藏行的区域内，返回-1
		Rectangle leftBand = this.tableModel.getLeftBandRect();
		// Only the left band, where row numbers sit, allows row resizing.
		if (!leftBand.contains(p)) {
			return -1;
		}

		// 处于行中间，返回-1
		Rectangle r = getFixedRowRect(row);
		// 左侧与中间区域随纵向滚动
		switch (area.areaType) {
		case 1:
		case 4:
			r.y -= area.grid.getYScrollPos();
			break;
		default:
			break;
		}
		// Cutting 3 pixels from the top and bottom leaves the middle of the row; a point there is
		// not on a border.
		r.grow(0, -3);

		if (r.contains(p)) {
			return -1;
		}

		// 处于行上半部分，取上一行，否则取当前这一行
		int pMidRow = r.y + r.height / 2;

		// Example: a row rectangle at y 100, height 20 shrinks to y 103, height 14, so the middle
		// is 110; a point at y 101 gives row - 1 and one at y 119 gives row.
		int resizingRow = -1;
		if (p.y < pMidRow) {
			resizingRow = row - 1;
		} else {
			resizingRow = row;
		}
		if (resizingRow == -1) {
			return resizingRow;
		}

		// 限制：当前，上一行不是隐藏行
		BillFormRow2 targetRow = getRowByIndex(resizingRow);
		// If the chosen row is hidden, the row just above it is tried once; -1 comes back when
		// that row is hidden too.
		if (!targetRow.isVisible()) {
			targetRow = null;
			resizingRow--;
			while (resizingRow >= 0) {
				targetRow = getRowByIndex(resizingRow);
				if (targetRow.isVisible()) {
					break;
				}
				targetRow = null;
				resizingRow = -1;
				resizingRow--;
			}
		}

		return targetRow == null ? -1 : resizingRow;
	}

	/**
	 * Without a row layout, columns are resized from the header; otherwise the row layout decides.
	 */
	@Override
	public int getResizingColumn(GridArea area, Point pt, int columnIndex) {
		if (this.tableModel.ROW_LAYOUT == null) {
			return getResizingColumn_col(area, pt, columnIndex);
		} else {
			return this.tableModel.ROW_LAYOUT.getResizingColumn(area, pt, columnIndex);
		}
	}

	/**
	 * Works like getResizingRow but across the x axis and inside the header rectangle. A point
	 * within 3 pixels of a column's left edge picks the column before it, and one near the right
	 * edge picks this column.
	 */
	private int getResizingColumn_col(GridArea area, Point pt, int columnIndex) {
		if (!this.tableModel.isColumnValid(columnIndex)) {
			return -1;
		}

		// 不在表头区域内，返回-1
		Rectangle leftBand = this.tableModel.getHeaderRect();
		if (!leftBand.contains(pt)) {
			return -1;
		}

		// 处于表头中间，返回-1
		Rectangle r = getModelFixedColumnRect(columnIndex);
		// The area moves the rectangle by its own scroll offset, so frozen columns and scrolling
		// columns are both tested in screen coordinates.
		area.adjustForScroll(r);
		r.grow(-3, 0);
		if (r.contains(pt)) {
			return -1;
		}

		// 处于列头半部分，取上一列，否则取当前这一列
		int pMidCol = r.x + r.width / 2;
		int resizingCol = -1;
		if (pt.x < pMidCol) {
			resizingCol = columnIndex - 1;
		} else {
			resizingCol = columnIndex;
		}
		if (resizingCol == -1) {
			return resizingCol;
		}

		// 限制：当前，上一列不是隐藏列
		BillFormColumn2 targetCol = getColumnByIndex(resizingCol);
		// If the chosen column is hidden, the column just before it is tried once; -1 comes back
		// when that column is hidden too.
		if (!targetCol._visible) {
			targetCol = null;
			resizingCol--;
			while (resizingCol >= 0) {
				targetCol = getColumnByIndex(resizingCol);
				if (targetCol._visible) {
					break;
				}
				targetCol = null;
				resizingCol = -1;
				resizingCol--;
			}
		}

		return targetCol == null ? -1 : resizingCol;
	}

	// DragDrop
	@Override
	public int getDragColumn(GridArea area, Point pt, int columnIndex) {
		// Without a row layout, drag targets are found in the header; otherwise the row layout
		// decides.
		if (this.tableModel.ROW_LAYOUT == null) {
			return getDragColumn_col(area, pt, columnIndex);
		} else {
			return this.tableModel.ROW_LAYOUT.getDragColumn(area, pt, columnIndex);
		}
	}

	/**
	 * The opposite test to getResizingColumn_col: the point must be in the middle of the header
	 * cell, at least 3 pixels from both edges, so a drag never starts on a resize border.
	 */
	private int getDragColumn_col(GridArea area, Point pt, int columnIndex) {
		if (!this.tableModel.isColumnValid(columnIndex)) {
			return -1;
		}

		// 不在表头区域内，返回-1
		Rectangle leftBand = this.tableModel.getHeaderRect();
		if (!leftBand.contains(pt)) {
			return -1;
		}

		// 不在表头中间，返回-1
		Rectangle r = getModelFixedColumnRect(columnIndex);
		area.adjustForScroll(r);
		r.grow(-3, 0);
		if (!r.contains(pt)) {
			return -1;
		}

		return columnIndex;
	}

	@Override
	public GridSelectionState getHeader() {
		return this.header;
	}

	@Override
	public Container getParentContainer() {
		return getParentContainerInternal();
	}

	protected Container getParentContainerInternal() {
		return null;
	}

	@Override
	public void fireResized() {
	}

	/**
	 * Finds the row by identity with a linear scan; -1 when the row is not in the model.
	 */
	@Override
	public int viewIndexForRow(BillFormRow2 row) {
		int count = tableModel.getRowCount();
		for (int i = 0; i < count; i++) {
			BillFormRow2 aRow = tableModel.getRowByIndex(i);
			if (aRow == row)
				return i;
		}
		return -1;
	}

	@Override
	public int viewIndexForColumn(BillFormColumn2 column) {
		int count = tableModel.getColumnCount();
		for (int i = 0; i < count; i++) {
			BillFormColumn2 aColumn = tableModel.getColumnByIndex(i);
			if (aColumn == column)
				return i;
		}
		return -1;
	}

	@Override
	public boolean isFocusCell(int rowIndex, int columnIndex) {
		return selectDelegate.isFocusCell(rowIndex, columnIndex);
	}

	@Override
	public ITreeNodeProfile getTreeNodeProfile() {
		return null;
	}

	@Override
	public void fireAutoFitColumnWidth(int column) {
	}

	@Override
	public void setPressedCell(int rowIndex, int columnIndex) {
		this.pressedCell.setCellID(rowIndex, columnIndex);
	}

	@Override
	public CellID getPressedCell() {
		return this.pressedCell;
	}

	@Override
	public IGridEmbeddable getPressedEmbeddable() {
		return pressedEmbeddable;
	}

	@Override
	public void setPressedEmbeddable(IGridEmbeddable embeddable) {
		pressedEmbeddable = embeddable;
	}

	@Override
	public GridSelectDelegate getSelectDelegate() {
		return this.selectDelegate;
	}

	/**
	 * Only swaps the current state object; the new state's init is not called here.
	 */
	@Override
	public void setState(IGridState aState) {
		currentState = aState;
	}

	@Override
	public IGridState getCurrentState() {
		return currentState;
	}

	@Override
	public IGridState getNormalState() {
		return _normalState;
	}

	public IGridState getRowResizingState() {
		return _rowResizingState;
	}

	@Override
	public IGridState getColumnResizingState() {
		return _columnResizingState;
	}

	@Override
	public IGridState getColumnDragState() {
		return _columnDragState;
	}

	@Override
	public IGridState getSelectState() {
		return _selectState;
	}

	@Override
	public IGridState getTreeManageState() {
		return _treeManageState;
	}

	@Override
	public IGridState getEditState() {
		return _editState;
	}

	@Override
	public IGridState getEmbeddablePositionState() {
		return _embeddablePositionState;
	}

	/**
	 * Mouse mode tests each area's areaBounds, the other mode tests its virtualLineBounds. The
	 * first area in areaList that contains the point wins, and null comes back when none does.
	 */
	public GridArea hitTestArea(Point point, boolean employMouseMode) {
		GridArea hitArea = null;

		Iterator iterator = areaList.iterator();
		while (iterator.hasNext()) {
			GridArea tempArea = (GridArea) iterator.next();

			if (employMouseMode) {
				if (tempArea.areaBounds.contains(point)) {
					hitArea = tempArea;
					break;
				}
			} else {
				if (tempArea.virtualLineBounds.contains(point)) {
					hitArea = tempArea;
					break;
				}
			}
		}
		return hitArea;
	}

	@Override
	public int hitTestRow(Point point, boolean employMouseMode) {
		int rowIndex = -1;
		GridArea hitArea = hitTestArea(point, employMouseMode);
		if (hitArea != null) {
			rowIndex = hitArea.getRowAt(point);
		}
		return rowIndex;
	}

	@Override
	public int hitTestColumn(Point point, int rowIndex, boolean employMouseMode) {
		int columnIndex = -1;
		GridArea hitArea = hitTestArea(point, employMouseMode);
		if (hitArea != null) {
			columnIndex = hitArea.getColumnAt(point, rowIndex);
		}
		return columnIndex;
	}

	/**
	 * Returns null when no area contains the point; otherwise the shared hitCell, moved to the
	 * head of a merged block when the hit cell is inside one.
	 */
	@Override
	public CellID hitTestCell(Point point, boolean employMouseMode) {
		CellID hitCell = null;
		GridArea hitArea = hitTestArea(point, employMouseMode);
		if (hitArea != null) {
			int rowIndex = hitArea.getRowAt(point);
			this.hitCell.setCellID(rowIndex, hitArea.getColumnAt(point, rowIndex));
			hitCell = this.hitCell;

			if (hitCell.isValid()) {
				BillFormCell2 cell = this.tableModel.getCell(hitCell.rowIndex, hitCell.columnIndex);
				BillFormMergeInfo mergeObject = cell.getMergeInfo();
				// A merged cell stores its offsets from the head cell. Example: a hit at (5,3)
				// with row offset 1 and column offset 2 becomes (4,1).
				if (mergeObject != null && !mergeObject.isMergedHead()) {
					rowIndex = hitCell.rowIndex - mergeObject.getMergedRowFlag();
					int colIndex = hitCell.columnIndex - mergeObject.getMergedColumnFlag();
					hitCell.setCellID(rowIndex, colIndex);
				}
			}
		}
		return hitCell;
	}

	public BillFormCell2 getMergeHeadCell(int rowIndex, int columnIndex) {
		return this.tableModel.getMergeHeadCell(rowIndex, columnIndex);
	}

	/**
	 * Looks the cell up in each area's full span, so the rectangle is found even for rows or
	 * columns scrolled out of view. A zero rectangle at the origin is returned instead of null
	 * when the cell is invalid or outside every area.
	 */
	@Override
	public Rectangle getCellRectInModel(int rowIndex, int columnIndex) {
		Rectangle rect = null;
		if (isValidCell(rowIndex, columnIndex)) {
			GridArea area = null;
			for (Iterator it = this.areaList.iterator(); it.hasNext();) {
				GridArea candidate = (GridArea) it.next();
				boolean match = false;

				if (candidate.fullSpan.valid) {
					match = rowIndex >= candidate.fullSpan.top && rowIndex <= candidate.fullSpan.bottom
							&& columnIndex >= candidate.fullSpan.left && columnIndex <= candidate.fullSpan.right;
				}

				if (match) {
					area = candidate;
					break;
				}
			}
			if (area != null)
				rect = area.getCellRect(rowIndex, columnIndex);
		}
		if (rect == null)
			rect = new Rectangle(0, 0, 0, 0);
		return rect;
	}

	/**
	 * Same as getCellRectInModel but uses each area's frozen span, so only cells on screen get a
	 * real rectangle; all others get a zero rectangle at the origin.
	 */
	@Override
	public Rectangle getCellRect(int rowIndex, int columnIndex) {
		Rectangle rect = null;
		if (isValidCell(rowIndex, columnIndex)) {
			GridArea area = null;
			for (Iterator it = this.areaList.iterator(); it.hasNext();) {
				GridArea candidate = (GridArea) it.next();
				boolean match = false;

				if (candidate.frozenSpan.valid) {
					match = rowIndex >= candidate.frozenSpan.top && rowIndex <= candidate.frozenSpan.bottom
							&& columnIndex >= candidate.frozenSpan.left && columnIndex <= candidate.frozenSpan.right;
				}

				if (match) {
					area = candidate;
					break;
				}
			}
			if (area != null)
				rect = area.getCellRect(rowIndex, columnIndex);
		}
		if (rect == null)
			rect = new Rectangle(0, 0, 0, 0);
		return rect;
	}

	/**
	 * Without spacing, the rectangle shrinks one pixel on each side through insetRectangle.
	 */
	public Rectangle getCellRect(int rowIndex, int columnIndex, boolean includeSpacing) {
		Rectangle cellRect = getCellRect(rowIndex, columnIndex);
		if ((!includeSpacing) && (cellRect != null))
			insetRectangle(cellRect);
		return cellRect;
	}

	/**
	 * Both getters read the delegate's focus cell directly and fail if it has none.
	 */
	public int getInternalFocusRow() {
		return selectDelegate.getFocusCell().rowIndex;
	}

	public int getInternalFocusColumn() {
		return selectDelegate.getFocusCell().columnIndex;
	}

	/**
	 * Moves focus only when row or column differ, then marks the grid focused and asks for a
	 * repaint. No active row event is fired here, and the method always returns true.
	 */
	@Override
	public boolean setFocusCell(int rowIndex, int columnIndex, boolean fired, boolean editingStopped) {
		CellID focusCell = selectDelegate.getFocusCell();

		// editCellAt only clears the editing coordinates; unlike endEditing it does not call
		// editingStopped.
		if (editingStopped && isEditing()) {
			// 焦点移出时，stop编辑
			this.editCellAt(-1, -1);
		}

		// 判断是否有变化
		if (focusCell.rowIndex != rowIndex || focusCell.columnIndex != columnIndex) {
			setFocusCellDele(rowIndex, columnIndex, fired);

			requestFocus();
			redraw();
		}

		return true;
	}

	public void setFocusCell(int row, int column) {
		setFocusCell(row, column, true);
	}

	/**
	 * Moves focus and reports it. Any edit in progress is ended first. The active row event fires
	 * only when fired is true and the row changed, or when there was no focus cell before; the
	 * span change for the single new cell always fires.
	 */
	public void setFocusCell(int rowIndex, int columnIndex, boolean fired) {
		if (isEditing()) {
			// 焦点移出时，stop编辑
			endEditing();
		}

		CellID focusCell = selectDelegate.getFocusCell();

		int oldFocusRow = -1;
		boolean isFireRowChange;
		if (focusCell == null) {
			isFireRowChange = true;
		} else {
			oldFocusRow = focusCell.rowIndex;
			isFireRowChange = oldFocusRow != rowIndex;
		}

		// The delegate is always called with fired set to true, whatever the caller passed.
		setFocusCellDele(rowIndex, columnIndex, true);

		if (isFireRowChange && fired) {
			fireActiveRowChanged(oldFocusRow, rowIndex);
		}

		fireCellSpanChanged(columnIndex, rowIndex, columnIndex, rowIndex);

		redraw();
		focusChanged = true;
	}

	/**
	 * Stores the focus on the delegate, fires a cell change only when row or column moved, and
	 * marks the grid focused. The other two overloads follow the same pattern.
	 */
	@Override
	public void setFocusCellDele(CellID focusCell) {
		int oldRow = selectDelegate.getFocusRow();
		int oldColumn = selectDelegate.getFocusColumn();
		int row = focusCell.rowIndex;
		int column = focusCell.columnIndex;
		selectDelegate.setFocusCell(focusCell);

		if (oldColumn != column || oldRow != row) {
			fireCellChanged(oldRow, oldColumn, row, column);
		}

		focused = true;
	}

	@Override
	public void setFocusCellDele(int rowIndex, int columnIndex, boolean fired) {
		int oldRow = selectDelegate.getFocusRow();
		int oldColumn = selectDelegate.getFocusColumn();
		selectDelegate.setFocusCell(rowIndex, columnIndex, fired);

		if (oldColumn != columnIndex || oldRow != rowIndex) {
			fireCellChanged(oldRow, oldColumn, rowIndex, columnIndex);
		}

		focused = true;
	}

	@Override
	public void setFocusCellDele(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2, boolean fired) {
		int oldRow = selectDelegate.getFocusRow();
		int oldColumn = selectDelegate.getFocusColumn();

		selectDelegate.setFocusCell(rowIndex1, columnIndex1, rowIndex2, columnIndex2, fired);

		// The delegate reads the arguments as left, top, right, bottom (UICommand passes the column
		// first), so the new focus is row columnIndex1, column rowIndex1.
		if (oldColumn != rowIndex1 || oldRow != columnIndex1) {
			fireCellChanged(oldRow, oldColumn, columnIndex1, rowIndex1);
		}

		focused = true;
	}

	/**
	 * Reads the previous active row from the row selection model before moving focus, because the
	 * move changes it. An active row event fires afterwards only when isActive is set and the row
	 * differs.
	 */
	public void setFocusCell(CellID focusPoint, boolean fired, boolean editingStopped, boolean isActive) {
		int oldFocusedRowIndex = this.rowSelection.getMinSelectionIndex();

		setFocusCell(focusPoint.rowIndex, focusPoint.columnIndex, fired, editingStopped);

		if (oldFocusedRowIndex != focusPoint.rowIndex) {
			if (isActive)
				fireActiveRowChanged(oldFocusedRowIndex, focusPoint.rowIndex);
		}

		focused = true;
	}

	// 取活动行的Index
	public final int getSelectedRowIndex() {
		return this.rowSelection.getMinSelectionIndex();
	}

	// 取活动列的Index
	public int getSelectedColumn() {
		return this.columnSelection.getMinSelectionIndex();
	}

	/**
	 * Splits text into lines of multiLineWidth characters joined by <br> inside an html tag. Text
	 * of 35 characters or fewer is returned as it is. Example: 80 characters give 3 lines, 0 to
	 * 35, 35 to 70 and 70 to 80. A null argument throws a NullPointerException.
	 */
	public String getMultiLineToolTipText(String fullstr) {
		int length = fullstr.length();
		if (length <= multiLineWidth) {
			return fullstr;
		}

		int rowCount = length / multiLineWidth;
		if (length % multiLineWidth > 0) {
			rowCount += 1;
		}

		String tip = "<html>";

		int j = 0;
		for (j = 0; j < rowCount - 1; j++) {
			tip += fullstr.substring(j * multiLineWidth, j * multiLineWidth + multiLineWidth) + "<br>";
		}
		tip += fullstr.substring(j * multiLineWidth, length);
		tip += "</html>";
		return tip;
	}

	// cell合并方法
	public void mergeCell(int startRowIndex, int startColumnIndex, int endRowIndex, int endColumnIndex) {
		// Every merge, unmerge, group and ungroup call changes the model first and then asks for a
		// repaint.
		this.tableModel.mergeCell(startRowIndex, startColumnIndex, endRowIndex, endColumnIndex);
		redraw();
	}

	public void mergeCell2(int startRowIndex, int startColumnIndex, int endRowIndex, int endColumnIndex) {
		this.tableModel.mergeCell2(startRowIndex, startColumnIndex, endRowIndex, endColumnIndex);
		redraw();
	}

	public void unmergeCell(int rowIndex, int columnIndex) {
		this.tableModel.unmergeCell(rowIndex, columnIndex);
		redraw();
	}

	public void unmergeCells(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2) {
		this.tableModel.unmergeCells(rowIndex1, columnIndex1, rowIndex2, columnIndex2);
		redraw();
	}

	// cell group方法
	public void groupCell(int startRowIndex, int startColumnIndex, int endRowIndex, int endColumnIndex) {
		this.tableModel.groupCell(startRowIndex, startColumnIndex, endRowIndex, endColumnIndex);
		redraw();
	}

	public void unGroupCell(int rowIndex, int columnIndex) {
		this.tableModel.unGroupCell(rowIndex, columnIndex);
		redraw();
	}

	public void unGroupCells(int rowIndex1, int columnIndex1, int rowIndex2, int columnIndex2) {
		this.tableModel.unGroupCells(rowIndex1, columnIndex1, rowIndex2, columnIndex2);
		redraw();
	}

	// 导致重绘
	public int scroll(int orientation, int newScrollPos) {
		// Scrolls one axis to a new pixel position. The position is snapped to the nearest row top
		// or column left edge before it is stored, and the value as passed in, not the snapped
		// one, is returned.
		Dimension size = getSize();
		Dimension totalObjSize = new Dimension(0, 0);
		Dimension viewFreezeHeadSize = new Dimension(0, 0);
		Dimension viewFreezeTailSize = new Dimension(0, 0);
		fillScrollInfo(size, totalObjSize, viewFreezeHeadSize, viewFreezeTailSize);

		int viewScrollPos = newScrollPos;
		boolean isChanged = false;
		if (orientation == HORIZONTAL) {
			newScrollPos = this.getAdjustedXScrollPos(viewScrollPos);
			if (_xScrollPos != newScrollPos) {
				_xScrollPos = newScrollPos;
				isChanged = true;
				redraw();
			}
		} else {
			newScrollPos = this.getAdjustedYScrollPos(viewScrollPos);
			if (_yScrollPos != newScrollPos) {
				_yScrollPos = newScrollPos;
				isChanged = true;

				redraw();
			}
		}

		// Only a real change ends editing and notifies the scroll listener, so scrolling to the
		// current position is silent.
		if (isChanged) {
			// 关闭编辑器
			endEditing();

			scrollListener.fireScrollPosChanged(_xScrollPos, _yScrollPos);
		}

		return viewScrollPos;
	}

	// 得到scrollPosition
	public void fillScrollInfo(Dimension objSize, Dimension totalObjSize, Dimension viewFreezeHeadSize, Dimension viewFreezeTailSize) {
		// Argument order differs from the model's method: the first Dimension here goes last
		// there.
		tableModel.fillScrollInfo(totalObjSize, viewFreezeHeadSize, viewFreezeTailSize, objSize);
	}

	/**
	 * Snaps a horizontal offset to the left edge of the column the model finds at pixel
	 * frozen-width plus offset. Example: a frozen width of 50 and a found column with _defLeft 130
	 * give 80. The offset is returned unchanged when no column is found. freezeHeadSize and
	 * freezeTailSize are refreshed as a side effect.
	 */
	public int getAdjustedXScrollPos(int newScrollPos) {
		tableModel.getFreezeAreaSize(freezeHeadSize, freezeTailSize);

		int fixedColumnCount = tableModel.getMaxFreezeLeftColumnCount();
		int realColumnCount = this.tableModel.getColumnCount();

		int modelCol = tableModel.getModelColumnIndex(fixedColumnCount, realColumnCount - 1, freezeHeadSize.width + newScrollPos);
		if (modelCol != -1) {
			BillFormColumn2 column = tableModel.getColumnByIndex(modelCol);
			newScrollPos = column._defLeft - freezeHeadSize.width;
		}
		return newScrollPos;
	}

	/**
	 * Vertical twin of getAdjustedXScrollPos, searching only rows between the frozen top and
	 * frozen bottom rows and snapping to the found row's _top.
	 */
	public int getAdjustedYScrollPos(int newScrollPos) {
		tableModel.getFreezeAreaSize(freezeHeadSize, freezeTailSize);

		int fixedRowCount = tableModel.getMaxFreezeTopRowCount();
		int freezeBottomRowCount = tableModel.getFreezeBottomRowCount();
		int rowCount = this.tableModel.getRowCount();

		int modelRow = tableModel.getRowIndex(fixedRowCount, rowCount - freezeBottomRowCount - 1, freezeHeadSize.height
				+ newScrollPos);

		if (modelRow != -1) {
			BillFormRow2 row = tableModel.getRowByIndex(modelRow);
			newScrollPos = row._top - freezeHeadSize.height;
		}

		return newScrollPos;
	}

	public void configCellNavigationPolicy(Action hitPolicy, Action subtractPolicy) {
	}

	public void configCellFreeTransferPolicy(Action newRowPolicy, Action newColumnPolicy, Action removeRowPolicy,
			Action removeColumnPolicy) {
	}

	public void removeBatchOptPolicy() {
	}

	public void configBatchOptPolicy(Action cutPolicy, Action pastePolicy, Action deletePolicy) {
	}

	public void configOptPolicy(Action operatePolicy, String policyId, KeyStroke key) {
	}

	public void deleteDefaultOptPolicy() {
	}

	/**
	 * Delegates to ensureVisible, which in this class returns true without scrolling.
	 */
	public void ensureVisibleRow(int rowIndex) {
		ensureVisible(rowIndex, 0, false, true);
	}

	public void ensureVisible(CellID cellIndex) {
		ensureVisible(cellIndex.rowIndex, cellIndex.columnIndex, false, true);
	}

	public void resetScrollPos() {
		_xScrollPos = 0;
		_yScrollPos = 0;
	}

	@Override
	public boolean ensureVisible(int rowIndex, int columnIndex, boolean allowSelect, boolean setFocus) {
		return true;
	}

	/**
	 * Returns the first column at or after the index that is visible with width above zero, or -1.
	 * The row and backward variants below follow the same rule.
	 */
	private int findVisibleColumnForward(int columnIndex, int realColumnCount) {
		int column = columnIndex;
		int i;
		for (i = column; i < realColumnCount; i++) {
			BillFormColumn2 colObj = tableModel.getColumnByIndex(i);
			if (colObj.isVisible() && colObj.getWidth() > 0) {
				return i;
			}
		}
		return -1;
	}

	private int findVisibleColumnBackward(int columnIndex) {
		int i;
		for (i = columnIndex; i >= 0; i--) {
			BillFormColumn2 colObj = tableModel.getColumnByIndex(i);
			if (colObj.isVisible() && colObj.getWidth() > 0) {
				return i;
			}
		}
		return -1;
	}

	private int findVisibleRowForward(int rowIndex, int rowCount) {
		int i;
		for (i = rowIndex; i < rowCount; i++) {
			BillFormRow2 row = tableModel.getRowByIndex(i);
			if (row.isVisible() && row.getLayoutHeight() > 0) {
				return i;
			}
		}
		return -1;
	}

	private int findVisibleRowBackward(int rowIndex) {
		int i;
		for (i = rowIndex; i >= 0; i--) {
			BillFormRow2 row = tableModel.getRowByIndex(i);
			if (row.isVisible() && row.getLayoutHeight() > 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Offset 1 moves forward by visible.width, capped at totalObjSize.width minus visible.width;
	 * any other offset moves back by the same width, not below 0. The result is snapped through
	 * getAdjustedXScrollPos, and editing ends and the listener hears only when the position
	 * changed.
	 */
	public void handleHorizontalScrollBlockOffset(int offset) {
		int scrollPos = this._xScrollPos;
		Dimension size = new Dimension(0, 0);
		Dimension totalObjSize = new Dimension(0, 0);
		Dimension visible = new Dimension(0, 0);

		fillScrollInfo(getSize(), size, totalObjSize, visible);

		int newScrollPos = scrollPos;
		if (offset == 1) {
			newScrollPos += visible.width;
			if (newScrollPos > totalObjSize.width - visible.width) {
				newScrollPos = totalObjSize.width - visible.width;
			}
		} else {
			newScrollPos -= visible.width;
			int minScrollLimit = 0;
			if (newScrollPos < minScrollLimit) {
				newScrollPos = minScrollLimit;
			}
		}

		newScrollPos = getAdjustedXScrollPos(newScrollPos);
		if (newScrollPos != _xScrollPos) {
			this.endEditing();
			_xScrollPos = newScrollPos;
			scrollListener.fireScrollPosChanged(_xScrollPos, _yScrollPos);

			redraw();
		}
	}

	/**
	 * Scrolls by one column, starting from visibleSpan.left, so getVisibleSpan must have run for
	 * that field to be current. Forward adds the width of the first visible column at or after it;
	 * backward subtracts the width of the nearest visible column before it. Nothing happens when
	 * horizontal scrolling is off.
	 */
	public void handleHorizontalScrollOffset(int offset) {
		if (this.tableModel.isHorizontalScrollEnabled()) {
			Dimension size = new Dimension(0, 0);
			Dimension totalObjSize = new Dimension(0, 0);
			Dimension visible = new Dimension(0, 0);
			fillScrollInfo(getSize(), size, totalObjSize, visible);
			BillFormColumn2 targetColumn = null;

			int fixedColumnCount = tableModel.getMaxFreezeLeftColumnCount();
			int realColumnCount = this.tableModel.getColumnCount();

			boolean canScroll = false;
			int scrollPos = this._xScrollPos;

			int columnIndex = visibleSpan.left;

			if (offset == 1) {
				// 可滚动
				if (columnIndex >= 0 && columnIndex < realColumnCount - fixedColumnCount - 1) {
					// Forward scrolling stops being possible once the left column reaches the
					// column count minus the fixed columns minus one.
					int index = findVisibleColumnForward(columnIndex, realColumnCount);
					if (index != -1) {
						targetColumn = tableModel.getColumnByIndex(index);
					}
				}

				if (targetColumn != null) {
					scrollPos += targetColumn._width;
					if (scrollPos > totalObjSize.width - visible.width) {
						scrollPos = totalObjSize.width - visible.width;
					}
					canScroll = true;
				}
			} else {
				// Backward scrolling needs a left column past the fixed columns, so the body never
				// scrolls into the frozen columns.
				if (columnIndex > fixedColumnCount && columnIndex < realColumnCount) {
					int index = findVisibleColumnBackward(columnIndex - 1);
					if (index != -1) {
						targetColumn = tableModel.getColumnByIndex(index);
					}
				}

				if (targetColumn != null) {
					scrollPos -= targetColumn._width;
					canScroll = true;
				}
			}

			// The result is floored at 0 and snapped to a column edge; an unchanged snapped
			// position leaves offset and listener alone.
			if (canScroll) {
				this.endEditing();

				int minScrollLimit = 0;
				if (scrollPos < minScrollLimit) {
					scrollPos = minScrollLimit;
				}

				scrollPos = getAdjustedXScrollPos(scrollPos);
				if (scrollPos != _xScrollPos) {
					_xScrollPos = scrollPos;
					scrollListener.fireScrollPosChanged(_xScrollPos, this._yScrollPos);
					redraw();
				}
			}
		}
	}

	/**
	 * Vertical twin of handleHorizontalScrollBlockOffset, stepping by visible.height and notifying
	 * the listener with the new vertical position.
	 */
	public void handleVerticalScrollBlockOffset(int offset) {
		int scrollPos = this._yScrollPos;
		Dimension size = new Dimension(0, 0);
		Dimension totalObjSize = new Dimension(0, 0);
		Dimension visible = new Dimension(0, 0);
		fillScrollInfo(getSize(), size, totalObjSize, visible);

		int newScrollPos = scrollPos;
		if (offset == 1) {
			newScrollPos += visible.height;
			if (newScrollPos > totalObjSize.height - visible.height) {
				newScrollPos = totalObjSize.height - visible.height;
			}
		} else {
			newScrollPos -= visible.height;
			int minScrollLimit = 0;
			if (newScrollPos < minScrollLimit) {
				newScrollPos = minScrollLimit;
			}
		}

		newScrollPos = getAdjustedYScrollPos(newScrollPos);
		if (newScrollPos != _yScrollPos) {
			this.endEditing();

			_yScrollPos = newScrollPos;
			scrollListener.fireScrollPosChanged(_xScrollPos, newScrollPos);

			redraw();
		}
	}

	/**
	 * Vertical twin of handleHorizontalScrollOffset, stepping by the layout height of the next or
	 * previous visible row from visibleSpan.top.
	 */
	public void handleVerticalScrollOffset(int offset) {
		Dimension size = new Dimension(0, 0);
		Dimension totalObjSize = new Dimension(0, 0);
		Dimension visible = new Dimension(0, 0);
		fillScrollInfo(getSize(), size, totalObjSize, visible);

		BillFormRow2 targetRow = null;

		int fixedRowCount = tableModel.getMaxFreezeTopRowCount();
		int freezeBottomRowCount = tableModel.getFreezeBottomRowCount();
		int realRowCount = this.tableModel.getRowCount();

		boolean canScroll = false;
		int scrollPos = this._yScrollPos;

		int rowIndex = visibleSpan.top;
		if (offset == 1) {
			// 可滚动
			if (rowIndex >= 0 && rowIndex < realRowCount - freezeBottomRowCount - 1) {
				int index = findVisibleRowForward(rowIndex, realRowCount);
				if (index != -1) {
					targetRow = tableModel.getRowByIndex(index);
				}
			}

			if (targetRow != null) {
				scrollPos += targetRow.getLayoutHeight();
				if (scrollPos > totalObjSize.height - visible.height) {
					scrollPos = totalObjSize.height - visible.height;
				}
				canScroll = true;
			}
		} else {
			if (rowIndex > fixedRowCount && rowIndex < realRowCount) {
				int index = findVisibleRowBackward(rowIndex - 1);
				if (index != -1) {
					targetRow = tableModel.getRowByIndex(index);
				}
			}

			if (targetRow != null) {
				scrollPos -= targetRow.getLayoutHeight();
				canScroll = true;
			}
		}

		if (canScroll) {
			this.endEditing();

			int minScrollLimit = 0;
			if (scrollPos < minScrollLimit) {
				scrollPos = minScrollLimit;
			}

			scrollPos = getAdjustedYScrollPos(scrollPos);
			if (scrollPos != _yScrollPos) {
				_yScrollPos = scrollPos;
				scrollListener.fireScrollPosChanged(_xScrollPos, scrollPos);

				redraw();
			}
		}
	}

	/**
	 * Copies the cells of the first selected span into a new array whose index 0 is the span's
	 * top-left. Example: rows 3 to 4 and columns 2 to 5 give a 2 by 4 array, with [0][0] holding
	 * cell (3,2). Returns null when nothing is selected.
	 */
	public BillFormCell2[][] getSelectedCells() {
		ArrayList spanList = selectDelegate.getCellSpans();
		if (spanList.isEmpty()) {
			return null;
		}
		CellSpan2 span = (CellSpan2) spanList.get(0);// 只按照选择的一个
		BillFormCell2[][] cellArray = new BillFormCell2[span.getRowCount()][span.getColumnCount()];

		int RowStartIndex = 0;
		for (int rowIndex = span.top; rowIndex <= span.bottom; rowIndex++) {
			int ColumnStartIndex = 0;
			for (int columnIndex = span.left; columnIndex <= span.right; columnIndex++) {
				cellArray[RowStartIndex][ColumnStartIndex] = tableModel.getCell(rowIndex, columnIndex);
				ColumnStartIndex++;
			}
			RowStartIndex++;
		}
		return cellArray;
	}

	/**
	 * Same as getSelectedCells but returns the rows of the first span, top to bottom.
	 */
	public BillFormRow2[] getSelectedRows2() {
		ArrayList spanList = selectDelegate.getCellSpans();
		if (spanList.isEmpty()) {
			return null;
		}
		CellSpan2 span = (CellSpan2) spanList.get(0);// 只按照选择的一个
		BillFormRow2[] row = new BillFormRow2[span.getRowCount()];

		int num = 0;
		for (int rowIndex = span.top; rowIndex <= span.bottom; rowIndex++) {
			row[num] = tableModel.getRowByIndex(rowIndex);
			num++;
		}
		return row;
	}

	/**
	 * The scroll listener hears about the size change only when asked; the repaint request always
	 * happens.
	 */
	public void setRowVisible(int rowIndex, boolean visible, boolean needRecorveScrollBar) {
		this.tableModel.setRowVisible(rowIndex, visible);
		if (needRecorveScrollBar) {
			notifyResize();
		}
		redraw();
	}

	public void setColumnEnable(int columnIndex, boolean enable) {
		this.tableModel.setColumnEnabled(columnIndex, enable);
	}

	public void setColumnVisible(int columnIndex, boolean visible, boolean needRecorveScrollBar) {
		this.tableModel.setColumnVisible(columnIndex, visible);
		if (needRecorveScrollBar) {
			notifyResize();
		}
		redraw();
	}

	public void forceFireResize() {
		notifyResize();
	}

	public void setRealRowCount(int newRowCount) {
		this.tableModel.setRowCount(newRowCount);
	}

	public void setRowCount(int newRowCount) {
		int realColumnCount = this.tableModel.getColumnCount();
		this.tableModel.setRowColumnCount(newRowCount, realColumnCount);
		notifyResize();
		redraw();
	}

	/**
	 * In the new designer the resize runs as a GridResizeTask through
	 * DesignerUtil.runInDispatchThread; otherwise the scroll listener is told at once on the
	 * calling thread.
	 */
	private void notifyResize() {
		if (DataConstant.isNewDesigner) {
			DesignerUtil.runInDispatchThread(new GridResizeTask(this));
		} else {
			scrollListener.fireResize();
		}
	}

	public void setRowColumnCount(int rowCount, int columnCount) {
		this.tableModel.setRowColumnCount(rowCount, columnCount);
		notifyResize();
		redraw();
	}

	public void setFixedRowCount(int fixedRowCount) {
		this.tableModel.setFixedRowCount(fixedRowCount);
		notifyResize();
		redraw();
	}

	/**
	 * Nothing happens, not even a repaint, when the height is already the same.
	 */
	public void setDefRowHeight(int rowIndex, int rowHeight) {
		int originalRowHeight = this.tableModel.getDefRowHeight(rowIndex);
		if (originalRowHeight != rowHeight) {
			this.tableModel.setDefRowHeight(rowIndex, rowHeight);
			notifyResize();
			redraw();
		}
	}

	/**
	 * Row and column inserts notify a resize but ask for no repaint here.
	 */
	public int insertRow(int index, int count, boolean recalcLabel) {
		int ret = this.tableModel.insertRow(index, count, recalcLabel);
		notifyResize();
		return ret;
	}

	public int insertRow(int rowIndex, boolean refresh) {
		int index = this.tableModel.insertRow(rowIndex, refresh);
		notifyResize();
		return index;
	}

	/**
	 * Moves focus back inside the grid after rows or columns were removed. A row past the end goes
	 * to the last row, or to -1 when only fixed rows remain; a column past the end goes to the
	 * last column. Example: 10 rows, 2 fixed, focus row 12 moves to row 9.
	 */
	private void restoreFocusAfterRemove() {
		CellID focusCell = selectDelegate.getFocusCell();

		int firstFreezeRowCount = tableModel.getRowCount();
		int freezeRowCount = tableModel.getFixedRowCount();

		if (focusCell == null) {
			return;
		}

		int row = focusCell.rowIndex;
		// The name firstFreezeRowCount holds the total row count, so this compares against the end
		// of the grid.
		if (focusCell.rowIndex >= firstFreezeRowCount) {
			row = firstFreezeRowCount - 1;
			if (row < freezeRowCount) {
				row = -1;
			}
		}
		int column = focusCell.columnIndex;
		if (column >= tableModel.getColumnCount()) {
			column = tableModel.getColumnCount() - 1;
		}

		// If the target falls in a fixed row or column whose header focus is disabled, focus is
		// cleared to (-1,-1) instead. A row of -1 always counts as fixed here.
		if (!isFixedColumnHeadEnabled() && column < tableModel.getFixedColumnCount()) {
			setFocusCell(-1, -1, true);
			return;
		}

		if (!isFixedRowHeadEnabled() && row < tableModel.getFixedRowCount()) {
			setFocusCell(-1, -1, true);
			return;
		}

		setFocusCell(row, column, true);
	}

	/**
	 * Focus is restored before the resize notice, and editing coordinates are cleared after it.
	 */
	public void removeRow(int index, boolean restoreFocus) {
		this.tableModel.removeRow(index);

		if (restoreFocus) {
			restoreFocusAfterRemove();
		}

		notifyResize();
		editCellAt(-1,-1);
		redraw();
	}

	public int insertColumn(int index, BillFormColInfo colInfo, int count) {
		int _index = this.tableModel.insertColumn(index, colInfo, count);
		notifyResize();
		return _index;
	}

	public int insertColumn(int index, BillFormColInfo colInfo) {
		int _index = this.tableModel.insertColumn(index, colInfo);
		notifyResize();
		return _index;
	}

	public int insertColumn(int index, BillFormColInfo colInfo, boolean refresh) {
		int _index = this.tableModel.insertColumn(index, colInfo, refresh);
		notifyResize();
		return _index;
	}

	// 设置活动焦点
	public void setSelectedRow(int rowIndex) {
		setSelectedRow(rowIndex, false, false);
	}

	public void setSelectedRow(int rowIndex, boolean fired) {
		setSelectedRow(rowIndex, fired, false);
	}

	/**
	 * Keeps the focus row and changes only the column. With no focus row the first non-fixed row
	 * is used, and a row past the end becomes -1.
	 */
	public void setSelectedColumn(int columnIndex, boolean fired, boolean canScrollVisible) {
		int currentRowIndex = selectDelegate.getFocusCell().rowIndex;
		if (currentRowIndex == -1)
			currentRowIndex = tableModel.getFixedRowCount();
		if (currentRowIndex >= this.getRowCount())
			currentRowIndex = -1;

		setFocusCell(currentRowIndex, columnIndex, fired);

		if (canScrollVisible) {
			if (currentRowIndex < 0) {
				currentRowIndex = tableModel.getFixedRowCount();
			}
			ensureVisible(currentRowIndex, columnIndex, false, true);
		}

		redraw();
	}

	@Override
	public void setEditingCell(int rowIndex, int columnIndex) {
		this.editingRow = rowIndex;
		this.editingColumn = columnIndex;
	}

	/**
	 * Fills the reused editingCell from the two int fields, so the returned object changes on the
	 * next call.
	 */
	@Override
	public CellID getEditingCell() {
		this.editingCell.setCellID(editingRow, editingColumn);
		return this.editingCell;
	}

	public int getRowCount() {
		return this.tableModel.getRowCount();
	}

	/**
	 * Keeps the focus column and changes only the row. With no focus column the first non-fixed
	 * column is used, and a column past the end becomes -1; canScrollVisible then calls
	 * ensureVisible with a valid column.
	 */
	public void setSelectedRow(int rowIndex, boolean fired, boolean canScrollVisible) {
		int currentColIndex = selectDelegate.getFocusCell().columnIndex;
		if (currentColIndex == -1)
			currentColIndex = getFixedColumnCount();
		if (currentColIndex >= getColumnTotal())
			currentColIndex = -1;

		setFocusCell(rowIndex, currentColIndex, fired);

		if (canScrollVisible) {
			if (currentColIndex < 0) {
				currentColIndex = tableModel.getFixedColumnCount();
			}
			ensureVisible(rowIndex, currentColIndex, false, true);
		}

		redraw();
	}

	final int getColumnTotal() {
		return this.tableModel.getColumnCount();
	}

	public void setColumnHAlignment(int columnIndex, EnumAlignment alignment) {
		BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
		IUnitType unitType = column.getInternalType();
		if (unitType != null)
			unitType.setEnumHorizontalAlignment(alignment);
	}

	public void setColumnForeColor(int columnIndex, Color foreColor) {
		BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
		column.headerBackColor = foreColor;
	}

	public void setColumnBackColor(int columnIndex, Color backColor) {
		BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
		column.headerForeColor = backColor;
	}

	public void setCellHAlignment(int rowIndex, int columnIndex, EnumAlignment alignment) {
		this.tableModel.setCellHAlignment(rowIndex, columnIndex, alignment);
	}

	/**
	 * Asks the model to create the cell's own unit type so the setting applies to this cell alone;
	 * nothing is set when the model gives back null.
	 */
	public void setCellVAlignment(int rowIndex, int columnIndex, EnumAlignment alignment) {
		IUnitType unitType = this.tableModel.createCellInternalType(rowIndex, columnIndex);
		if (unitType != null)
			unitType.setEnumVerticalAlignment(alignment);
	}

	public void setCellVerticalText(int rowIndex, int columnIndex, boolean b) {
		IUnitType unitType = this.tableModel.createCellInternalType(rowIndex, columnIndex);
		if (unitType != null)
			unitType.setVerticalText(b);
	}

	// 是否焦点促使改变的标识
	public boolean isFocusChanged() {
		return this.focusChanged;
	}

	public void setFocusChanged(boolean focusChanged) {
		this.focusChanged = focusChanged;
	}

	public int getParentRowIndex(int rowIndex) {
		return this.tableModel.getParentRowIndex(rowIndex);
	}

	public void setRowLevel(int rowIndex, int level) {
		this.tableModel.setRowLevel(rowIndex, level);
	}

	public int getRowLevel(int rowIndex) {
		return this.tableModel.getRowLevel(rowIndex);
	}

	public int getChildrenCount(int rowIndex) {
		return this.tableModel.getChildrenCount(rowIndex);
	}

	public boolean expandRow(int rowIndex) {
		return this.tableModel.expandRow(rowIndex);
	}

	public boolean collapseRow(int rowIndex) {
		return this.tableModel.collapseRow(rowIndex);
	}

	public void setTreeColumn(int column) {
		setTreeColumn(column, true);
	}

	public void setTreeHasCheck(boolean hasCheck) {
		this.tableModel.setTreeHasCheck(hasCheck);
	}

	/**
	 * Setting a tree column also puts the selection delegate into mode 1, unless
	 * changeSelectStrenth is false.
	 */
	public void setTreeColumn(int column, boolean changeSelectStrenth) {
		this.tableModel.setTreeColumn(column);
		if (changeSelectStrenth) {
			selectDelegate.setSelectMode(1);
		}
	}

	public void removeAllChildrenRow(int parentRowIndex, boolean restoreFocus) {
		this.tableModel.removeAllChildrenRow(parentRowIndex);

		if (restoreFocus) {
			restoreFocusAfterRemove();
		}

		notifyResize();
		redraw();
	}

	/**
	 * Sizes each column to its widest text, in web mid-tier mode only. Rich text, multi-line, HTML
	 * and Java source columns are capped at 400 pixels. Exactly one entry is added to
	 * columnWithList per column, in order, so its index always matches the column index.
	 */
	public void autoFitColumnWidth() {
		if (App.isWebMid()) {
			int realColumnCount = this.tableModel.getColumnCount();
			ArrayList columnWithList = new ArrayList();
			// 合并单元格列索引
			RefParameter refValue = new RefParameter();
			for (int i = 0; i < realColumnCount; i++) {
				// Reset before each column so only a merge found in this column is carried into
				// the hidden-column case below.
				refValue.refValue = -1;
				int calcWidth = calcColumnWidth(columnWithList, i, refValue);

				BillFormColumn2 columnObj = this.tableModel.getColumnByIndex(i);

				// 多行文本等类型的最大列宽为400px
				IUnitType cellUnitType = columnObj.getInternalType();
				if (cellUnitType != null) {
					boolean isSpecialWidth = cellUnitType instanceof RichTextUnitType
							|| cellUnitType instanceof MultiTextUnitType || cellUnitType instanceof HtmlEditorUnitType
							|| cellUnitType instanceof HtmlEditorUnitType || cellUnitType instanceof JavaSourceUnitType;
					if (isSpecialWidth) {
						calcWidth = Math.min(400, calcWidth);
					}
				}

				// A hidden or tree column gets width 0 in the list and is not resized. If its
				// cells end a merge, its share of the text width is added to the nearest visible
				// column to its left, but not before the merge's first column.
				if (!columnObj.isVisible() || i == this.tableModel.getTreeColumn()) {
					columnWithList.add(0);
					int mergeColIndex = ((Integer) refValue.refValue).intValue();
					if (mergeColIndex == -1) {
						continue;
					}

					// Example: hidden column 4 ends a merge from column 2 with width 30; column 3,
					// if visible and listed at 60, is set to 90.
					for (int k = i - 1; k >= mergeColIndex; k--) {
						BillFormColumn2 columnObject = this.tableModel.getColumnByIndex(k);
						if (columnObject.isVisible()) {
							int singleCalcWidth = calcWidth + ((Integer) columnWithList.get(k)).intValue();
							setColumnWidth(k, singleCalcWidth, false);
							columnWithList.set(k, singleCalcWidth);
							break;
						}
					}
				} else {
					columnWithList.add(calcWidth);
					setColumnWidth(i, calcWidth, false);
				}
			}
		}
	}

	public void setColumnWidth(int columnIndex, int columnWidth, boolean needResize) {
		this.tableModel.setColumnWidth(columnIndex, columnWidth);
		if (needResize) {
			notifyResize();
		}
		redraw();
	}

	public void removeColumn(int index, boolean restoreFocus) {
		this.tableModel.removeColumn(index);

		if (restoreFocus) {
			restoreFocusAfterRemove();
		}

		notifyResize();
		redraw();
	}

	/**
	 * Returns the widest text width in the column plus 10 pixels. A cell that ends a merged block
	 * spanning columns adds only what its head's text needs beyond the widths already given to the
	 * earlier columns; other non-head cells of such a merge add nothing. refValue receives the
	 * smallest head column of those merges.
	 */
	private int calcColumnWidth(ArrayList columnWithList, int columnIndex, RefParameter refValue) {
		int calcColWidth = 0;

		int realRowCount = getRowCount();
		BillFormMergeInfo mergeObject = null;
		BillFormColumn2 columnObj = this.tableModel.getColumnByIndex(columnIndex);

		for (int i = 0; i < realRowCount; i++) {
			int tempCalcWidth = 0;

			BillFormCell2 cell = this.tableModel.getCell(i, columnIndex);
			BillFormRow2 row = this.tableModel.getRowByIndex(i);

			boolean isMerged = false;
			boolean isMergeRootCell = false;
			if (cell.isMerged()) {
				isMerged = true;
				isMergeRootCell = cell.isMergedHead();
				mergeObject = getMergeHeadCell(i, columnIndex).getMergeInfo();
			}

			// Only merges whose column offset is not 1 are handled as spanning; any other cell,
			// merged or not, is measured on its own.
			if (isMerged && mergeObject.getMergedColumnFlag() != 1) {
				if (!isMergeRootCell && cell.isMergedTail(this.tableModel, row, columnObj)) {
					int mergeRow = cell.getMergedRowOffset(row);
					int mergeCol = cell.getMergedColumnOffset(columnObj);
					BillFormCell2 rootCell = this.tableModel.getCell(mergeRow, mergeCol);

					int mergeColIndex = mergeCol;
					int parentColWidth = rootCell.getColumnSpan();

					tempCalcWidth = calcCellTextWidth(mergeRow, mergeCol);

					if (columnWithList != null) {
						// Example: head text 200 wide spanning 3 columns, with the two earlier
						// columns at 60 and 70, leaves 70 for this column. It reads earlier
						// entries of columnWithList, so those columns must already be listed.
						for (int j = 0; j < parentColWidth - 1; j++) {
							int singleWidth = ((Integer) columnWithList.get(columnIndex - j - 1)).intValue();
							tempCalcWidth -= singleWidth;
						}
					}

					if (refValue != null) {
						if (((Integer) refValue.refValue).intValue() == -1) {
							refValue.refValue = mergeColIndex;
						} else {
							if (mergeColIndex < ((Integer) refValue.refValue).intValue()) {
								refValue.refValue = mergeColIndex;
							}
						}
					}
				}
			} else {
				tempCalcWidth = calcCellTextWidth(i, columnIndex);
			}

			if (tempCalcWidth > calcColWidth)
				calcColWidth = tempCalcWidth;
		}

		// A column of empty cells still gets 10 pixels.
		calcColWidth += 10;

		return calcColWidth;
	}

	/**
	 * Estimates text width as the caption's byte count in the platform default charset times 6, so
	 * characters taking more bytes count wider. Example: "abc" in a one-byte charset gives 18. A
	 * cell with no data or caption gives 0.
	 */
	private int calcCellTextWidth(int rowIndex, int columnIndex) {
		int tempColWidth = 0;

		BillFormCell2 thisCell = this.tableModel.getCell(rowIndex, columnIndex);

		String content = null;
		if (thisCell.getUnitData() != null) {
			content = thisCell.getUnitData().getCaption();
		}

		if (content != null) {
			int count = content.getBytes().length;
			tempColWidth = count * 6;// 乘以一个经验值6，一般够宽了
		}

		return tempColWidth;
	}

	public void setValueAt(Object aValue, int row, int column) {
		this.tableModel.setValueAt(aValue, convertRowIndexToModel(row), convertColumnIndexToModel(column));
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.tableModel.getValueAt(convertRowIndexToModel(rowIndex), convertColumnIndexToModel(columnIndex));
	}

	public Object getCustomValueAt(int rindex, int cindex) {
		return this.tableModel.getCustomValueAt(rindex, cindex);
	}

	/**
	 * The bill form listener hears first, then each action listener through fireRowChanged.
	 */
	@Override
	public void fireActiveRowChanged(int oldFocusedRowIndex, int newFocusedRowIndex) {
		billFormListener.activeRowChange(-1, oldFocusedRowIndex, newFocusedRowIndex);
		fireRowChanged(oldFocusedRowIndex, newFocusedRowIndex);
	}

	/**
	 * Listeners are called in the order they were added, and null entries in the list are skipped;
	 * the other fire methods below behave the same way.
	 */
	public void fireRowChanged(int oldFocusedRowIndex, int newFocusedRowIndex) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.rowChanged(oldFocusedRowIndex, newFocusedRowIndex);
			}
		}
	}

	@Override
	public void fireCellChanged(int oldFocusedRowIndex, int oldFocusedColumnIndex, int newFocusedRowIndex,
			int newFocusedColumnIndex) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.cellChanged(oldFocusedRowIndex, oldFocusedColumnIndex, newFocusedRowIndex, newFocusedColumnIndex);
			}
		}
	}

	@Override
	public void fireCellSpanChanged(int startColumnIndex, int startRowIndex, int endColumnIndex, int endRowIndex) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.cellSpanChanged(startColumnIndex, startRowIndex, endColumnIndex, endRowIndex);
			}
		}
	}

	public void fireCellButtonClick(int row, int column) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.fireButtonClick(row, column);
			}
		}
	}

	public void fireCellTextButtonClick(int row, int column) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.fireTextButtonClick(row, column);
			}
		}
	}

	/**
	 * WEB版粘贴板取数
	 */
	public String getClipboardText(String MRUParamOperate, String MRUParamKey) {
		// Used in web mid-tier mode; the two parameters pass straight to the container.
		String text = WebBillViewerContainer.getClipboardString(MRUParamOperate, MRUParamKey, this);
		return text;
	}

	/**
	 * 粘贴
	 * 
	 * @throws Throwable
	 */
	public void paste(String MRUParamOperate, String MRUParamKey) throws Throwable {
		// 取第一单元格起始坐标
		CellID focusCell = selectDelegate.getFocusCell();
		// Nothing is pasted without a full focus cell.
		if ((focusCell.rowIndex == -1) || (focusCell.columnIndex == -1))
			return;

		int startRow = focusCell.rowIndex;
		int startColumn = focusCell.columnIndex;

		// Web mid-tier mode reads text from the container, otherwise from the desktop clipboard
		// through the host component.
		String text = null;
		if (App.isWebMid()) {
			text = getClipboardText(MRUParamOperate, MRUParamKey);
		} else {
			text = ClipboardUtil.getClipboardText(this.toHostComponent());
		}

		// 粘贴板是否有数据
		if (text.isEmpty())
			return;

		// 拆分数据
		String spiString = "\nSPI\nSPI'";
		// Text after the separator is extra data for clipboardExtend; text before it is the cell
		// data. With no separator, all of it is cell data.
		int splitIndex = text.indexOf(spiString);
		String dataStr = null;
		String extDataStr = null;
		if (splitIndex != -1) {
			dataStr = text.substring(0, splitIndex);
			extDataStr = text.substring(splitIndex + spiString.length());
		} else {
			dataStr = text;
		}

		if (dataStr == null)
			return;

		boolean isShowSlider = false;
		boolean is_overSize = false;
		// 拆分行
		String[] rows = dataStr.split("\n|\\\\n");
		// Rows split on a newline or on a literal backslash followed by n, and columns below split
		// on a tab or on a literal backslash followed by t.
		int rowcount = rows.length;
		// The slider settings come from the Grid section: PasteShowSlider turns it on and
		// PasteShowSliderRows sets the row threshold, which is 50 when not set.
		String showSlider_str = LoginUIIni.getValue("Grid", "PasteShowSlider");// 获取单元格粘贴是否显示进度条参数
		int max_SS_Value = 50;
		if (!StringUtil.isBlankOrNull(showSlider_str)) {
			// 如果配置了，就检查是否需要在表格粘贴的时候显示滚动条
			is_overSize = VariantConvertor.toBool(showSlider_str);
			String sliderRows_str = LoginUIIni.getValue("Grid", "PasteShowSliderRows");
			if (!StringUtil.isBlankOrNull(sliderRows_str)) {
				max_SS_Value = VariantConvertor.toInt(sliderRows_str);
			}
		}
		// Example: with the flag on and no row setting, 120 pasted rows show the slider and 40 do
		// not.
		if (is_overSize && rowcount > max_SS_Value) {
			// 数据量大的时候显示progressBar
			isShowSlider = true;
			billFormListener.getExpEvaluate().evaluate("showSlider({\u6b63\u5728\u7c98\u8d34\u64cd\u4f5c,\u8bf7\u7a0d\u7b49.})",
					"\u6267\u884c\u8868\u683c\u7c98\u8d34,\u663e\u793a\u6eda\u52a8\u6761.");
		}
		for (int i = 0; i < rowcount; i++) {
			String row = rows[i];
			// Each value lands at focus row plus line index and focus column plus field index.
			String colData[] = row.split("\t|\\\\t");
			int colcount = colData.length;
			for (int cols = 0; cols < colcount; cols++) {
				String strValue = colData[cols];
				strValue = strValue.trim();
				// Values are trimmed, and blank ones are skipped, so pasting never empties a cell.
				if (strValue.isEmpty())
					continue;

				int rowIndex = startRow + i;
				int columnIndex = startColumn + cols;

				// Values falling outside the grid or on cells that are not editable are dropped.
				if (!isValidCell(rowIndex, columnIndex))
					continue;

				boolean isEditable = tableModel.isCellEditable(rowIndex, columnIndex);
				if (isEditable) {
					BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);

					// A failure on one cell is logged and the paste goes on with the next value.
					try {
						BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
						this.tableModel.changeAndSetData(rowIndex, columnIndex, cell, column, strValue, null);
					} catch (Throwable e) {
						DebugUtil.error(e);
					}
				}
			}
		}

		if (isShowSlider) {
			// 如果显示了sliderBar, 就恢复
			billFormListener.getExpEvaluate().evaluate("hideSlider()", "\u8868\u683c\u7c98\u8d34\u5b8c\u6210,\u9690\u85cf\u6eda\u52a8\u6761.");
		}

		// The extension receives the original focus cell and the extra data, which is null when
		// the text had no separator.
		if (clipboardExtend != null) {
			clipboardExtend.paste(focusCell, extDataStr);
		}
		redraw();
	}

	/**
	 * 粘帖剪贴板
	 */
	public final void pasteFromClipboard() {
		// Desktop entry point: failures are logged, not thrown.
		try {
			paste(null, null);
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	// 单元格坐标是否有效
	protected final boolean isValidCell(int rowIndex, int columnIndex) {
		// Shared bounds check used by paste, copy, isMouseOnAnchor and restoreBackupFocus.
		return tableModel.isValid(rowIndex, columnIndex);
	}

	/**
	 * WEB版粘贴板复制
	 */
	public String copy(String MRUParamOperate, String MRUParamKey) {
		// 一次仅允许一块连续复制
		CellSpan2 span = selectDelegate.getSoleCellSpan();
		// Only a single selected block can be copied; with none, or an invalid one, an empty
		// string comes back and the clipboard is left alone.
		if (span != null) {
			span.calcValid(tableModel.getRowCount(), tableModel.getColumnCount());
			if (span.valid) {

				int startColumn = span.left;
				int startRow = span.top;
				int endColumn = span.right;
				int endRow = span.bottom;

				StringBuilder sb = new StringBuilder("");
				// Builds tab-separated text, one line per row, with no newline after the last row.
				// Cells without data or unit type give an empty field.
				for (int i = startRow; i <= endRow; i++) {
					for (int j = startColumn; j <= endColumn; j++) {
						BillFormCell2 cell = this.tableModel.getCell(i, j);
						BillFormColumn2 column = this.tableModel.getColumnByIndex(j);
						IUnitData data = cell.getUnitData();
						IUnitType unitObj = tableModel.getCellUnitType(cell, column);
						if (data != null && unitObj != null) {
							// 字典框单选的时，取remark值来做为复制
							if (j != endColumn) {
								// A single-selection dictionary cell (type value 8) copies its
								// caption, preceded by the remark and a space when the dictionary
								// owns its data.
								if (unitObj.getTypeEnumValue() == 8) {
									UnitDict dict = (UnitDict) unitObj;
									if (dict.isSingleSelection()) {
										UnitDataValue ol = (UnitDataValue) data;
										if (dict.ownerData) {
											sb.append(ol.remark + " " + ol.getCaption() + "\t");
										} else {
											sb.append(ol.getCaption() + "\t");
										}
									} else {
										sb.append(data.getCaption() + "\t");
									}
								} else {
									sb.append(data.getCaption() + "\t");
								}
							} else {
								if (unitObj.getTypeEnumValue() == 8) {
									UnitDict dict = (UnitDict) unitObj;
									if (dict.isSingleSelection()) {
										UnitDataValue ol = (UnitDataValue) data;
										if (dict.ownerData) {
											sb.append(ol.remark + " " + ol.getCaption() + "\t");
										} else {
											sb.append(ol.getCaption() + "\t");
										}
									} else {
										sb.append(data.getCaption());
									}
								} else {
									sb.append(data.getCaption());
								}
							}
						} else if (j != endColumn)
							sb.append("\t");
					}

					if (i != endRow)
						sb.append("\n");
				}
				if (sb.length() > 0) {
					// The extension gets the builder itself before it is turned into text, so
					// anything it appends is part of the copied contents.
					if (clipboardExtend != null) {
						clipboardExtend.copy(span, sb);
					}
					String contents = sb.toString();

					// Web mid-tier mode stores the text in the container, otherwise on the desktop
					// clipboard.
					if (App.isWebMid()) {
						WebBillViewerContainer.setClipboardString(MRUParamOperate, MRUParamKey, this, contents);
					} else {
						ClipboardUtil.setClipboardText(this, contents);
					}

					return contents;
				}
			}
		}
		return "";
	}

	public String copy() {
		return this.copy(null, null);
	}

	public void setGridClipboardExtend(IGridClipboardExtend clipboardExtend) {
		this.clipboardExtend = clipboardExtend;
	}

	public void setEmbeddableRemovable(boolean removable) {
		this.embeddableRemovable = removable;
	}

	// 删除单元格数据或Embeddable
	public void delete() {
		// A selected embeddable takes priority: it is removed when removal is allowed, and cell
		// data is left alone either way.
		IGridEmbeddable embeddable = this.tableModel.getSelectedEmbeddable();

		if (embeddable != null) {
			if (embeddableRemovable) {
				tableModel.removeEmbeddable(embeddable);
				redraw();
			}
		} else {
			// Otherwise every editable cell in the single selected block is set to null and
			// reported through fireCellDataChanged; a failure is logged and the loop goes on.
			CellSpan2 span = selectDelegate.getSoleCellSpan();
			if (span != null) {
				span.calcValid(tableModel.getRowCount(), tableModel.getColumnCount());
				if (span.valid) {
					int startColumn = span.left;
					int startRow = span.top;
					int endColumn = span.right;
					int endRow = span.bottom;

					for (int i = startRow; i <= endRow; i++) {
						for (int j = startColumn; j <= endColumn; j++) {
							boolean isEditable = tableModel.isCellEditable(i, j);
							if (isEditable) {
								BillFormCell2 cell = this.tableModel.getCell(i, j);
								BillFormColumn2 column = this.tableModel.getColumnByIndex(j);
								try {
									this.tableModel.changeAndSetData(i, j, cell, column, null, null);
									fireCellDataChanged(i, j);
								} catch (Throwable e) {
									DebugUtil.error(e);
								}
							}
						}
					}
					redraw();
				}
			}
		}
	}

	/**
	 * Recomputes the span from the current scroll offsets each time and returns the shared
	 * visibleSpan object, which later calls overwrite.
	 */
	public CellSpan2 getVisibleSpan() {
		tableModel.getFreezeAreaSize(viewFreezeHeadSize, viewFreezeTailSize);
		calcVisibleSpan(viewFreezeHeadSize, viewFreezeTailSize);

		return visibleSpan;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	@Override
	public void fireRowExpand(int rowIndex, int treeColumn, boolean isAllNodeExpend) {
		this.billFormListener.gridRowExpand(-1, rowIndex, treeColumn, isAllNodeExpend);// 展开、折叠表格行时调用
	}

	@Override
	public boolean isForGrid() {
		return false;
	}

	public CellSpan2 getSelectedCellSpan() {
		return selectDelegate.getSoleCellSpan();
	}

	/**
	 * The model first creates the cell's own unit type so the font applies to this cell only.
	 */
	public void setCellFont(int rowIndex, int columnIndex, Font font) {
		this.tableModel.createCellInternalType(rowIndex, columnIndex);
		this.tableModel.getCell(rowIndex, columnIndex).setFont(tableModel, font);
	}

	public Font getCellFont(int rowIndex, int columnIndex) {
		return this.tableModel.getCell(rowIndex, columnIndex).getFont(tableModel.getColumnByIndex(columnIndex), getFont());
	}

	public Font getCellFont(BillFormColumn2 column, BillFormCell2 cell) {
		if (cell == null)
			return null;
		return cell.getFont(column, getFont());
	}

	public void setColumnFont(int columnIndex, Font font) {
		BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
		column.font = font;
	}

	public Font getColumnFont(int columnIndex) {
		return this.tableModel.getColumnByIndex(columnIndex).font;
	}

	public boolean isShowVirtualLine() {
		return showVirtualLine;
	}

	public void setShowVirtualLine(boolean showVirtualLine) {
		this.showVirtualLine = showVirtualLine;

		redraw();
	}

	public void setDrawShowVirtualLine(boolean drawVirtualLine) {
	}

	public void addGridActionListener(IGridActionListener listener) {
		actionListeners.add(listener);
	}

	/**
	 * Moves the point into content coordinates by adding both scroll offsets, then returns the
	 * first embeddable in index order whose bounds contain it. The selected one is tested with its
	 * expanded bounds, so its outer handles can be hit too.
	 */
	public IGridEmbeddable hitTestEmbeddable(Point point) {
		scrolledPoint.x = point.x + _xScrollPos;
		scrolledPoint.y = point.y + _yScrollPos;

		int count = tableModel.getEmbeddableCount();
		IGridEmbeddable hitElement = null;
		IGridEmbeddable selectedElement = tableModel.getSelectedEmbeddable();
		for (int i = 0; i < count; i++) {
			IGridEmbeddable tempElement = tableModel.getEmbeddable(i);
			if (tempElement == selectedElement) {
				if (tempElement.getExpandedBounds().contains(scrolledPoint)) {
					hitElement = tempElement;
					break;
				}
			} else {
				if (tempElement.getBounds().contains(scrolledPoint)) {
					hitElement = tempElement;
					break;
				}
			}
		}

		return hitElement;
	}

	/**
	 * Kept here and also passed to the model.
	 */
	public void setSpreadInfo(boolean spreadEnabled, boolean spreadKeepCaption) {
		this.spreadEnabled = spreadEnabled;
		this.spreadKeepCaption = spreadKeepCaption;
		this.tableModel.setSpreadInfo(spreadEnabled, spreadKeepCaption);
	}

	/**
	 * 将列索引从View转换为model.
	 */
	public int convertColumnIndexToModel(int viewColumnIndex) {
		// Every view and model index conversion here returns its argument unchanged.
		return viewColumnIndex;
	}

	public int convertColumnIndexToView(int viewColumnIndex) {
		return viewColumnIndex;
	}

	/**
	 * 将返回行 index转换为 model.
	 */
	public int convertRowIndexToView(int modelRowIndex) {
		return modelRowIndex;
	}

	/**
	 * 将index转换为 model.
	 */
	public int convertRowIndexToModel(int viewRowIndex) {
		return viewRowIndex;
	}

	/**
	 * Each listener is told only when it is set.
	 */
	@Override
	public void fireRowCheckChanged(int rowIndex, boolean checked) {
		if (billFormListener != null) {
			this.billFormListener.fireRowCheckChanged(-1, rowIndex, checked);
		}
		if (gridListener != null) {
			this.gridListener.fireRowCheckChanged(rowIndex, checked);
		}
	}

	public void setGridListener(IGridListener listener) {
		this.gridListener = listener;
	}

	public IGridListener getGridListener() {
		return this.gridListener;
	}

	public void setRowIcon(int rowIndex, Icon icon) {
		this.tableModel.setRowIcon(rowIndex, icon);
	}

	public void setRowIcon(int rowIndex, int iconType) {
		this.tableModel.setRowIcon(rowIndex, iconType);
	}

	public void setAlterColor(boolean isAlterColor) {

		this.alterColor = isAlterColor;
		redraw();
	}

	public boolean isAlterColor() {
		return this.alterColor;
	}

	public void setEnableSwapColumn(boolean enable) {
		this.enableSwapColumn = enable;
	}

	@Override
	public boolean isEnableSwapColumn() {
		return this.enableSwapColumn;
	}

	public void setEnableHideColumn(boolean enable) {
		this.enableHideColumn = enable;
	}

	public boolean isEnableHideColumn() {
		return this.enableHideColumn;
	}

	public void setInplaceComponent(IInplaceComponent component) {
		this.inplaceComponent = component;
	}

	@Override
	public IInplaceComponent getInplaceComponent() {
		return this.inplaceComponent;
	}

	// 结束编辑
	public void endEditing() {
		// editCellAt clears the editing coordinates before editingStopped reads them, so
		// editingStopped sees row and column -1.
		if (isEditing()) {
			this.editCellAt(-1, -1);
			this.editingStopped();
		}
	}

	public boolean isFocusOwner() {
		return false;
	}

	// 强制Grid取得焦点
	public void requestFocus() {
		// Only sets the flag; no real component is asked for focus.
		focused = true;
	}

	// 放弃焦点
	public void transferFocus() {
		focused = false;
	}

	public Component getEditorComponent() {
		return null;
	}

	public TableCellEditor getCellEditor() {
		return null;
	}

	public TableCellEditor getCellEditor(int row, int column) {
		return null;
	}

	/**
	 * Clears the focus cell and then every selected span on the delegate.
	 */
	public void clearAllSelection() {
		selectDelegate.resetFocusCell();
		selectDelegate.clear();
	}

	public void drawCellSpan(int rowIndex, Graphics g, CellSpan2 span, int translateX, int translateY) {
	}

	public void setAutoResizeMode(int mode) {
	}

	/**
	 * The resize, swap and hide handlers pass straight to the bill form listener when one is set.
	 */
	public void handleColumnResized(int columnIndex, int newColumnWidth) {
		if (billFormListener != null)
			this.billFormListener.fireGridColumnResized(-1, columnIndex, newColumnWidth);
	}

	public void handleRowResized(int rowIndex, int newRowHeight) {
		if (billFormListener != null)
			this.billFormListener.fireGridRowResized(-1, rowIndex, newRowHeight);
	}

	public void handleColumnSwap(int columnSwapFrom, int columnSwapTo) {
		if (billFormListener != null)
			this.billFormListener.fireGridColumnSwap(-1, columnSwapFrom, columnSwapTo);
	}

	public void handleColumnHide(int columnIndex, boolean hide) {
		if (billFormListener != null)
			this.billFormListener.fireGridColumnHide(-1, columnIndex, hide);
	}

	public void setCursor(Cursor cursor) {
	}

	@Override
	public void setVisible(boolean aFlag) {
	}

	public boolean isAncestorOf(Component c) {
		return false;
	}

	public BillFormUnitListener getBillFormListener() {
		return billFormListener;
	}

	public IHostComponentListener getHostComponentListener() {
		return hostComponentListener;
	}

	public void setHighlightTitle(boolean b) {
		highlightTitle = b;
	}

	/**
	 * Listeners hear first. Then an editable column in a non-fixed row gets its height adapted;
	 * otherwise, if the cell's type is multi-line text, its string is recalculated.
	 */
	@Override
	public void fireCellDataChanged(int rowIndex, int columnIndex) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.cellDataChanged(rowIndex, columnIndex);
			}
		}

		BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
		BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
		IUnitType type = this.tableModel.getCellUnitType(cell, column);

		if (column.editable && rowIndex >= this.tableModel.getFixedRowCount()) {
			this.adpatRowHeight(rowIndex, columnIndex);
		} else if (type instanceof MultiTextUnitType) {
			calcMultiString(rowIndex, columnIndex);
		}
	}

	public void revalidateRowLayout() {
		tableModel.revalidateRowLayout();
		this.fireResized();
	}

	public void adaptRowHeightByColumn(int columnIndex) {
	}

	/**
	 * The old width is read before the change, so row heights are adapted only when the width
	 * really moved.
	 */
	@Override
	public void setResizeColumnWidth(BillFormColumn2 column, int columnIndex, int width, boolean fireResized) {
		int oldWidth = column.getWidth();
		if (this.tableModel.ROW_LAYOUT == null) {
			setResizeColumnWidth_col(column, width, fireResized);
		} else {
			this.tableModel.ROW_LAYOUT.setColumnWidth(column, width, fireResized);
		}
		if (oldWidth != width) {
			adaptRowHeightByColumn(columnIndex);
		}
	}

	private void setResizeColumnWidth_col(BillFormColumn2 column, int aWidth, boolean fireResized) {
		column.setWidth(aWidth, fireResized);
	}

	@Override
	public int getResizeColumnWidth(BillFormColumn2 column) {
		if (this.tableModel.ROW_LAYOUT == null) {
			return getResizeColumnWidth_col(column);
		} else {
			return this.tableModel.ROW_LAYOUT.getResizeColumnWidth(column);
		}
	}

	private int getResizeColumnWidth_col(BillFormColumn2 column) {
		return column.getWidth();
	}

	public void setHostComponentListener(IHostComponentListener hostComponentListener) {
		this.hostComponentListener = hostComponentListener;
	}

	public void setEnableDragAnchor(boolean enableDragAnchor) {
		this.enableDragAnchor = enableDragAnchor;
	}

	public boolean isEnableDragAnchor() {
		return this.enableDragAnchor;
	}

	/**
	 * True when the point is inside an 8 by 8 square centred on the bottom-right corner of the
	 * single selected block's last cell, where a drag handle is drawn.
	 */
	public boolean isMouseOnAnchor(Point point) {
		CellSpan2 span = selectDelegate.getSoleCellSpan(); // 如果没有，为null
		if (span == null)
			return false;

		int row = span.bottom;
		int column = span.right;
		if (!isValidCell(row, column))
			return false;

		Rectangle rect = getCellRect(row, column);
		// Example: a cell rectangle at (100,40) sized 60 by 20 gives the square (156,56,8,8).
		rect.x = rect.x + rect.width - 4;
		rect.y = rect.y + rect.height - 4;
		rect.width = 8;
		rect.height = 8;

		if (rect.contains(point))
			return true;

		return false;
	}

	public IGridState getDragState() {
		return this._dragState;
	}

	@Override
	public void fireFormulaCellDraged(int startRowIndex, int startColumnIndex, int endRowIndex, int endColumnIndex,
			boolean isDrop) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.formulaCellDraged(startRowIndex, startColumnIndex, endRowIndex, endColumnIndex, isDrop);
			}
		}
	}

	@Override
	public JComponent getTopParent() {
		return null;
	}

	@Override
	public void setShouldIgnoreFocus(boolean shouldIgnoreFocus) {
	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	@Override
	public JComponent toFocusComponent() {
		return null;
	}

	@Override
	public JComponent toHostComponent() {
		return null;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ke, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	@Override
	public void setEditorEnable(boolean isEnable) {
		System.out.println(isEnable);
	}

	@Override
	public void selectAllContext() {
	}

	@Override
	public void setError(String error) {
	}

	/**
	 * Wraps the given array as is, without copying it.
	 */
	public void setColumnLayout(double[] columnLayout) {
		this.columnLayout = new DoubleArrayHolder();
		this.columnLayout.values = columnLayout;
	}

	public void setFixedRowHeadEnabled(boolean enabled) {
		this.fixedRowHeadEnabled = enabled;
	}

	public void setFixedColumnHeadEnabled(boolean enabled) {
		this.fixedColumnHeadEnabled = enabled;
	}

	public void setFixedAreaHeadEnabled(boolean enabled) {
		this.setFixedRowHeadEnabled(enabled);
		this.setFixedColumnHeadEnabled(enabled);
	}

	@Override
	public boolean isFixedRowHeadEnabled() {
		return this.fixedRowHeadEnabled;
	}

	@Override
	public boolean isFixedColumnHeadEnabled() {
		return this.fixedColumnHeadEnabled;
	}

	@Override
	public void fireColumnResized(int columnIndex) {
		adaptRowHeightByColumn(columnIndex);
	}

	public void setGridEditing(boolean gridEditing) {
		this.gridEditing = gridEditing;
	}

	public boolean isGridEditing() {
		return this.gridEditing;
	}

	/**
	 * Numbers rows from 1 at the first non-fixed row. Example: with 2 fixed rows, row 2 gets "1"
	 * and row 5 gets "4".
	 */
	protected final void setRowCaption(IUnitData data, int r) {
		data.setCaption(Integer.toString(r - tableModel.getFixedRowCount() + 1));
	}

	// 排序后重新填写行号列
	private void refreshRowNumbers() {
		// Rewrites the caption of each cell in a non-fixed row and column whose column has its
		// selected flag and a unit type, so the numbers follow the new order. Nothing is written
		// while showData is false.
		for (int r = getFixedRowCount(); r < getRowCount(); r++) {
			for (int c = getFixedColumnCount(); c < tableModel.getColumnCount(); c++) {
				BillFormCell2 cell = getCell(r, c);
				BillFormColumn2 column = getColumnByIndex(c);
				if (column.selected && tableModel.getCellUnitType(cell, column) != null && showData) {
					setRowCaption(cell.getUnitData(), r);
				}
			}
		}
	}

	/**
	 * The model sorts first so the row numbers are rebuilt on the new row order.
	 */
	@Override
	public void sortByColumn(int columnIndex, boolean desc) {
		this.tableModel.sortByColumn(columnIndex, desc);
		redraw();
		refreshRowNumbers();
	}

	@Override
	public void resetSort() {
		this.tableModel.resetSort();
		redraw();
		refreshRowNumbers();
	}

	@Override
	public int getSortColumnIndex() {
		return this.tableModel.getSortColumnIndex();
	}

	@Override
	public boolean isDesc() {
		return this.tableModel.isDesc();
	}

	/**
	 * Clicking the current sort column flips the order; any other sortable column sorts ascending.
	 * Clicks are ignored while the grid is editing.
	 */
	@Override
	public void fireColumnClicked(int column) {
		if (!isGridEditing() && this.tableModel.isSortColumn(column)) {
			int col = this.getSortColumnIndex();
			boolean desc = (col == column) ? !this.isDesc() : false;
			this.sortByColumn(column, desc);
		}
	}

	/**
	 * The model swaps first, then the bill form listener hears about it, then a repaint is asked
	 * for.
	 */
	public void fireDragSwapColumn(int columnSwapFrom, int columnSwapTo) {
		this.tableModel.swapColumn(columnSwapFrom, columnSwapTo);
		handleColumnSwap(columnSwapFrom, columnSwapTo);
		redraw();
	}

	public boolean isHideColumnEnabled() {
		return false;
	}

	@Override
	public void release() {
	}

	public void clearSelection() {
	}

	@Override
	public void fireEmbeddableChanged(IGridEmbeddable oldElement, IGridEmbeddable element) {
		Iterator it = actionListeners.iterator();
		while (it.hasNext()) {
			IGridActionListener listener = (IGridActionListener) it.next();
			if (listener != null) {
				listener.fireEmbeddableChanged(oldElement, element);
			}
		}
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	public void backupSortInfo(boolean clear) {
		this.tableModel.backupSortInfo(clear);
	}

	public void restoreSortInfo() {
		this.tableModel.restoreSortInfo();
	}

	public int getBackupFocusRowIndex() {
		return this.backupFocusRow;
	}

	public int getBackupFocusColumnIndex() {
		return this.backupFocusColumn;
	}

	/**
	 * Saves the focus cell and, when visibleSpan is valid, its top-left row and column so
	 * restoreBackupFocus can scroll back.
	 */
	public void backupFocus() {
		this.backupFocusRow = this.getSelectedRowIndex();
		this.backupFocusColumn = this.getSelectedColumn();
		if (visibleSpan.valid) {
			backupSpanTop = visibleSpan.top;
			backupSpanLeft = visibleSpan.left;
		}
	}

	/**
	 * Puts the saved focus back without firing events, if it still lies inside the grid. When the
	 * saved span corner is still valid, both axes scroll so that row and column sit just past the
	 * frozen head; scroll snaps each offset and tells the listener on change, and the listener is
	 * told once more at the end.
	 */
	public void restoreBackupFocus() {
		int rowCount = tableModel.getRowCount();
		int columnCount = tableModel.getColumnCount();
		if (this.backupFocusRow >= 0 && this.backupFocusRow < rowCount && this.backupFocusColumn >= 0
				&& this.backupFocusColumn < columnCount) {
			this.setFocusCell(this.backupFocusRow, this.backupFocusColumn, false);
			if (isValidCell(backupSpanTop, backupSpanLeft)) {
				int top = backupSpanTop;
				int left = backupSpanLeft;

				tableModel.getFreezeAreaSize(viewFreezeHeadSize, viewFreezeTailSize);

				BillFormRow2 row = tableModel.getRowByIndex(top);
				BillFormColumn2 column = tableModel.getColumnByIndex(left);
				// Example: saved row _top 300 with a frozen head 40 high gives a vertical target
				// of 260.
				int newYPos = row._top - viewFreezeHeadSize.height;
				int newXPos = column._defLeft - viewFreezeHeadSize.width;

				scroll(HORIZONTAL, newXPos);
				scroll(VERTICAL, newYPos);

				scrollListener.fireScrollPosChanged(_xScrollPos, _yScrollPos);
			}
		}
	}

	/**
	 * Clears the row and then the column of the focus, each through the matching setter.
	 */
	public void clearBackupFocus() {
		this.setSelectedRow(-1);
		this.setSelectedColumn(-1, false, false);
	}

	public void sortByColumnSet(int[] columns, boolean[] desc) {
		this.tableModel.sortByColumnSet(columns, desc);
		redraw();
	}

	/**
	 * Only children whose check state differs are changed and reported, so no event fires for rows
	 * already in the wanted state.
	 */
	@Override
	public void selectChildren(int rowIndex, boolean checked) {
		Integer[] children = this.tableModel.getChildrenRowIndex(rowIndex, true);
		if (children != null) {
			for (int row : children) {
				BillFormRow2 r = tableModel.getRowByIndex(row);
				if (r.isChecked() != checked) {
					r.setChecked(checked);
					this.fireRowCheckChanged(row, checked);
				}
			}
		}
	}

	public boolean getRowCheck(int rowIndex) {
		return tableModel.getRowByIndex(rowIndex).isChecked();
	}

	/**
	 * Unlike selectChildren, no check-change event fires here.
	 */
	public void setRowCheck(int rowIndex, boolean checked) {
		tableModel.getRowByIndex(rowIndex).setChecked(checked);
		this.repaint();
	}

	@Override
	public void redraw() {
		repaint();
	}

	@Override
	public void redrawImm() {
	}

	public void repaint() {
	}

	@Override
	public Graphics getGraphics() {
		return null;
	}

	@Override
	public int getAutoResizeMode() {
		return -1;
	}

	@Override
	public int getEditingRow() {
		return editingRow;
	}

	@Override
	public int getEditingColumn() {
		return editingColumn;
	}

	/**
	 * Only records the coordinates and always returns true; no editor is created.
	 */
	@Override
	public boolean editCellAt(int row, int column) {
		this.editingRow = row;
		this.editingColumn = column;

		return true;
	}

	protected void resetEditingCell() {
		this.editingRow = -1;
		this.editingColumn = -1;
	}

	/**
	 * Reads and clears the editing coordinates. A repaint is asked for only when the old cell was
	 * invalid or the model is in designer mode.
	 */
	public void editingStopped() {
		int row = this.editingRow;
		int column = this.editingColumn;

		boolean isHandled = false;
		if (tableModel.isValid(row, column) && !tableModel.is4Designer()) {
			isHandled = true;
		}

		resetEditingCell();

		if (!isHandled) {
			redraw();
		}
	}

	/**
	 * Uses the gridEditing flag, not the editing coordinates.
	 */
	@Override
	public boolean isEditing() {
		return isGridEditing();
	}

	public void setRowHeight(int row, int h) {
	}

	public void addMouseListener(MouseListener listener) {
	}

	public void addFocusListener(FocusListener listener) {
	}

	/**
	 * Acts only when the active cell is the last traversal cell. It restarts traversal from the
	 * beginning and moves there only when both the row and the column differ from the current
	 * ones, then fires a span change and asks for the cell to be shown.
	 */
	public void correctFocus() {
		int currentRow = getSelectedRowIndex(); // 当前活动行号（但非焦点）
		int currentCol = getSelectedColumn(); // 当前活动列号（但非焦点）

		if (!tableModel.isLastTraversalCell(currentRow, currentCol)) {
			return;
		}

		RefParameter jump = new RefParameter();
		CellID pt = tableModel.getNextTraversalCell(-1, -1, false, jump);
		if (pt != null && pt.rowIndex != currentRow && pt.columnIndex != currentCol) {
			this.clearSelection();

			setFocusCell(pt, true, true, true);
			fireCellSpanChanged(pt.columnIndex, pt.rowIndex, 1, 1);
			ensureVisible(pt);
		}

	}

	public void setExtendData(Object data) {
		this.tableModel.setExtendData(data);
	}

	public Object getExtendData() {
		return this.tableModel.getExtendData();
	}

	public void setRowType(int rowIndex, int rowType) {
		this.tableModel.setRowType(rowIndex, rowType);
	}

	public int getRowType(int rowIndex) {
		return this.tableModel.getRowType(rowIndex);
	}

	public Object getCellMetaData(int rowIndex, int columnIndex) {
		return this.tableModel.getCellMetaData(rowIndex, columnIndex);
	}

	public Object getColumnMetaData(int columnIndex) {
		return this.tableModel.getColumnMetaData(columnIndex);
	}

	public Object getOtherColumnMetaData(int rowIndex, int columnIndex) {
		return this.tableModel.getOtherColumnMetaData(rowIndex, columnIndex);
	}

	/**
	 * Bounds of the embeddable at that index, in content coordinates, as used by
	 * hitTestEmbeddable.
	 */
	public Rectangle getEmbeddablePos(int index) {
		IGridEmbeddable embeddable = this.tableModel.getEmbeddable(index);
		return embeddable.getBounds();
	}

	public void clearRef() {
		this.tableModel.clearRef();
	}

	public void adjustColumnOrder(ArrayList columnOrder) {
		this.tableModel.adjustColumnOrder(columnOrder);
	}

	public boolean isHorizontalScrollEnabled() {
		return this.tableModel.isHorizontalScrollEnabled();
	}

	public boolean isUseCache() {
		return this.tableModel.isUseCache();
	}

	public void fireCacheEvent(int startRow, int endRow) {
		this.tableModel.fireCacheEvent(startRow, endRow);
	}

	public int getChildRow(int rowIndex, int childIndex) {
		return this.tableModel.getChildRow(rowIndex, childIndex);
	}

	public void setCellBackColor(int rowIndex, int columnIndex, Color color) {
		this.tableModel.getCell(rowIndex, columnIndex).setBackColor(tableModel, color);
	}

	public void setCellForeColor(int rowIndex, int columnIndex, Color color) {
		this.tableModel.getCell(rowIndex, columnIndex).setForeColor(tableModel, color);
	}

	public int getColumnWidth(int columnIndex) {
		return this.tableModel.getColumnByIndex(columnIndex).getWidth();
	}

	public boolean isRowExpand(int rowIndex) {
		return this.tableModel.isRowExpand(rowIndex);
	}

	public boolean isRowHasToggle(int rowIndex) {
		return this.tableModel.isRowHasToggle(rowIndex);
	}

	public void setRowHasToggle(int rowIndex, boolean hasToggle) {
		this.tableModel.setRowHasToggle(rowIndex, hasToggle);
	}

	public int getTreeColumn() {
		return this.tableModel.getTreeColumn();
	}

	public int getFixedRowCount() {
		return this.tableModel.getFixedRowCount();
	}

	public void setDataLoaded(int rowIndex, boolean loaded) {
		this.tableModel.setDataLoaded(rowIndex, loaded);
	}

	public boolean isDataLoaded(int rowIndex) {
		return this.tableModel.isDataLoaded(rowIndex);
	}

	public void setCellName(int rowIndex, int columnIndex, String name) {
		this.tableModel.setCellName(rowIndex, columnIndex, name);
	}

	public String getCellName(int rowIndex, int columnIndex) {
		return this.tableModel.getCellName(rowIndex, columnIndex);
	}

	public void setRowBackColor(int rowIndex, Color color) {
		this.tableModel.setRowBackColor(rowIndex, color);
	}

	public void setRowForeColor(int rowIndex, Color color) {
		this.tableModel.setRowForeColor(rowIndex, color);
	}

	public void fillFixedColumnLabel() {
		this.tableModel.fillFixedColumnLabel();
	}

	public void fillFixedRowLabel() {
		this.tableModel.fillFixedRowLabel();
	}

	public void addEmbeddable(IGridEmbeddable embeddable) {
		this.tableModel.addEmbeddable(embeddable);
	}

	public void removeEmbeddable(IGridEmbeddable embeddable) {
		this.tableModel.removeEmbeddable(embeddable);
	}

	public int getEmbeddableCount() {
		return this.tableModel.getEmbeddableCount();
	}

	public IGridEmbeddable getEmbeddable(int index) {
		return this.tableModel.getEmbeddable(index);
	}

	public void setSelectedEmbeddable(IGridEmbeddable embeddable) {
		this.tableModel.setSelectedEmbeddable(embeddable);
	}

	public IGridEmbeddable getSelectedEmbeddable() {
		return this.tableModel.getSelectedEmbeddable();
	}

	public void setUndefinedTree(int rowIndex, boolean undefined) {
		this.tableModel.setUndefinedTree(rowIndex, undefined);
	}

	public boolean isUndefinedTree(int rowIndex) {
		return this.tableModel.isUndefinedTree(rowIndex);
	}

	public void setExtendedData(Object data, int rowIndex, int columnIndex) {
		this.tableModel.setExtendedData(data, rowIndex, columnIndex);
	}

	public Object getExtendedData(int rowIndex, int columnIndex) {
		return this.tableModel.getExtendedData(rowIndex, columnIndex);
	}

	public BillFormCell2 getCell(int rowIndex, int columnIndex) {
		return this.tableModel.getCell(rowIndex, columnIndex);
	}

	public boolean isReverseShiftSelect() {
		return this.tableModel.isReverseShiftSelect();
	}

	public void changeAndSetData(int rowIndex, int columnIndex, Object value, String caption) {
		this.tableModel.changeAndSetData(rowIndex, columnIndex, value, caption);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.tableModel.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return this.tableModel.isEnabled();
	}

	public void setEditable(boolean editable) {
		this.tableModel.setEditable(editable);
	}

	public boolean isEditable() {
		return this.tableModel.isEditable();
	}

	@Override
	public void setModifiedFlag(boolean modified) {
		this.tableModel.setModifiedFlag(modified);
	}

	public boolean isModified() {
		return this.tableModel.isModified();
	}

	public int getFixedColumnCount() {
		return this.tableModel.getFixedColumnCount();
	}

	public int getRowHeight(int rowIndex) {
		return this.tableModel.getRowHeight(rowIndex);
	}

	public void putType(String key, IUnitType type) {
		this.tableModel.putType(key, type);
	}

	public IUnitType getType(String key) {
		return this.tableModel.getType(key);
	}

	public void setCellInternalType(int rowIndex, int columnIndex, IUnitType type) {
		this.tableModel.setCellInternalType(rowIndex, columnIndex, type);
	}

	public IUnitType getCellInternalType(int rowIndex, int columnIndex) {
		return this.tableModel.getCellInternalUnitType(rowIndex, columnIndex);
	}

	public void addCellSpan(int left, int top, int right, int bottom, int rowSpan, int columnSpan) {
	}

	@Override
	public void setEditorCaption(String caption) {
	}

	@Override
	public IBillViewer getIBillViewer() {
		return billFormListener.getIBillViewer();
	}
}
