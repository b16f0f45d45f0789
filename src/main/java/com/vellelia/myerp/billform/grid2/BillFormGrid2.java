/*
 * Presents a grid of bill-form cells to the host framework by wrapping a JBillFormGrid built from
 * a BillFormTableModel2 together with a PageNavigator, and forwards nearly every call to that
 * inner grid, its selection delegate or its model. The constructor must run in order: the focus
 * listener is stored, the grid is built with it, the pager is built, and the model's bill-form
 * listener is handed to the pager. Besides delegation, the wrapper keeps a little state of its
 * own: visibility, bounds and position values, a key, the anchor of the last checkbox click,
 * values recorded for multi-header report display, and web paging counters. The web paging methods
 * count only rows the model reports as visible to turn a rows-per-page setting into a page count,
 * the current page and the first and end row of that page.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IHostComponentListener;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import unnamed.PageNavigator;

/**
 * Adapter that meets IHostComponent and IGridScrollListener by delegating to innerGrid; it is not
 * itself a Swing component, so toHostComponent returns null and the real widget is innerGrid's
 * host component.
 */
public class BillFormGrid2 implements IGridScrollListener, IHostComponent {
	protected boolean visibleFlagA=true;

	protected IUnitFocusListener focusListener=null;

	protected BillFormUnitListener billFormListener = null;

	/**
	 * Created by createPager in the constructor; getCurrentPage, setCurrentPage and getPageCount
	 * return 0 or do nothing when it is null, while setPageInfo and resetPagePane call it
	 * directly.
	 */
	protected PageNavigator pager = null;

	/**
	 * Assigned once by createGrid during construction; almost every method dereferences it, so no
	 * other method can run before the constructor has built it.
	 */
	public JBillFormGrid innerGrid = null;
	
	/**
	 * 多表头的报表显示,用来记录数据集的行数；
	 */
	private int rowCount4NoTbl = -1;
	
	/**
	 * 多表头的报表显示,总页数；
	 */
	private int pageCount4NoTbl = -1;

	/**
	 * 多表头的报表显示,用来记录数据集；
	 */
	private BKRowSet gridRowSet = null;
	
	/**
	 * 多表头的报表显示-行过滤；
	 */
	private String gridFilterNoTbl=null;
	
	public String getGridFilterNoTbl() {
		return gridFilterNoTbl;
	}

	public void setGridFilterNoTbl(String gridFilterNoTbl) {
		this.gridFilterNoTbl = gridFilterNoTbl;
	}

	public BKRowSet getGridRowSet() {
		return gridRowSet;
	}

	public void setGridRowSet(BKRowSet gridRowSet) {
		this.gridRowSet = gridRowSet;
	}

	public int getRowCount4NoTbl() {
		return rowCount4NoTbl;
	}

	public void setRowCount4NoTbl(int rowCount4NoTbl) {
		this.rowCount4NoTbl = rowCount4NoTbl;
	}

	public int getPageCount4NoTbl() {
		return pageCount4NoTbl;
	}

	public void setPageCount4NoTbl(int pageCount4NoTbl) {
		this.pageCount4NoTbl = pageCount4NoTbl;
	}
	
	/**
	 * Because this returns null and isPartComposite rejects a null component first, its comparison
	 * against this value never matches.
	 */
	@Override
	public JComponent toHostComponent() {
		return null;
	}

	/**
	 * Focus requests go to the inner grid's host component, the widget that actually receives
	 * keyboard input.
	 */
	@Override
	public JComponent toFocusComponent() {
		return innerGrid.toHostComponent();
	}
	
	public JBillFormGrid getInnerGrid() {
		return innerGrid;
	}

	@Override
	public JComponent getTopParent() {
		return null;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	/**
	 * 处理Grid上的Key事件
	 * 
	 * @param ks
	 * @param e
	 * @param condition
	 * @param pressed
	 * @return
	 */
	public boolean gridProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	public void revalidate() {
	}

	/**
	 * 标准的构造函数
	 * 
	 * @param model
	 */
	public BillFormGrid2(BillFormTableModel2 model, IUnitFocusListener focusListener) {
		this.focusListener = focusListener;
		createGrid(model);
		createPager();
		billFormListener = model.getBillFormListener();
		pager.listener = billFormListener;
	}

	/**
	 * Replaces only this field; the inner grid keeps the listener reference it was given at
	 * construction, so this call does not change it.
	 */
	public void setUnitFocusListener(IUnitFocusListener listener) {
		this.focusListener = listener;
	}

	public void setShowTitle(boolean b) {
	}

	/**
	 * 设置是否触发NeedDynamicData事件
	 * 
	 * @param b
	 */
	public void setEnableNeedDataEvent(boolean b) {
		needDataEventEnabled = b;
	}

	public void setEnableEnterTraversal(boolean b) {
	}

	/**
	 * Runs in two stages: when the inner grid uses its cache and the visible span is valid, a
	 * cache event for rows top to bottom of that span is fired first; then, if need-data events
	 * are enabled, needDynamicData(-1) goes to the inner grid's own listener, which may differ
	 * from the billFormListener field.
	 */
	public void fireNeedDataEvent() {
		// 用户通过调用此函数来触发needData事件，目的是实现手动加载数据
		// 在触发事件前，先触发cacheEvent，(内部会判断是否需要处理该事件)
		if (innerGrid.isUseCache()) {
			CellSpan2 span = innerGrid.getVisibleSpan();
			if (span.valid) {
				innerGrid.fireCacheEvent(span.top, span.bottom);
			}
		}

		BillFormUnitListener bfl = null;

		if (needDataEventEnabled) {
			bfl = innerGrid.getBillFormListener();
			if (bfl != null)
				bfl.needDynamicData(-1);
		}
	}

	/**
	 * Defaults to true and gates only the needDynamicData call in fireNeedDataEvent; the cache
	 * event is fired regardless.
	 */
	protected boolean needDataEventEnabled = true;

	/**
	 * Overridable hook called from the constructor; an override can rely on focusListener already
	 * being set but must assign innerGrid, since the rest of the class dereferences it.
	 */
	protected void createGrid(BillFormTableModel2 model) {
		innerGrid = new JBillFormGrid(model, this, focusListener);
	}

	/**
	 * Overridable hook called from the constructor; the constructor writes pager.listener
	 * immediately afterwards, so an override must leave pager non-null.
	 */
	protected void createPager() {
		pager = new PageNavigator();
	}

	public int getCurrentPage() {
		if (pager != null)
			return pager.getPage();
		else
			return 0;
	}

	public void setCurrentPage(int page) {
		if (pager != null) {
			pager.setPage(page);
		}
	}

	public int getPageCount() {
		if (pager != null) {
			return pager.getPageCount();
		} else {
			return 0;
		}
	}

	@Override
	public void fireResize() {
	}

	@Override
	public void fireScrollPosChanged(int scrollCol, int scrollRow) {
	}

	@Override
	public boolean isHorzontalScrollVisible() {
		return true;
	}

	@Override
	public boolean isVerticalScrollVisible() {
		return true;
	}

	protected Dimension minimumSize = new Dimension(0, 0);

	protected Dimension preferredSize = new Dimension(0, 0);

	protected Dimension maximumSize = new Dimension(0, 0);

	/**
	 * Calls the pager with no null check, so it needs the pager built in the constructor.
	 */
	public void setPageInfo(int pageNum, int pageCount) {
		pager.setPageInfo(pageNum, pageCount);
	}

	public void resetPagePane() {
		pager.reset();
	}

	public void setGridLock(boolean lock) {
	}

	@Override
	public void setEnabled(boolean b) {
		innerGrid.setEnabled(b);
	}

	public boolean isEnabled() {
		return innerGrid.isEnabled();
	}

	public void setEditable(boolean b) {
		innerGrid.setEditable(b);
	}

	public boolean isEditable() {
		return innerGrid.isEditable();
	}

	public void doLayout() {
	}

	public Font getFont() {
		return null;
	}

	public Graphics getGraphics() {
		return null;
	}

	public void update(Graphics g) {
	}

	public void updateUI() {
	}

	/**
	 * Reports the inner grid's preferred size, not the bounds recorded by setBounds.
	 */
	public Dimension getSize() {
		return innerGrid.getPreferredSize();
	}

	public Point getMousePosition() {
		return null;
	}

	public void requestFocus() {
	}

	/**
	 * A local flag only; setVisible does not forward it to innerGrid, and isCompVisible reads this
	 * value.
	 */
	private boolean visible = false;

	@Override
	public void setVisible(boolean aFlag) {
		visible = aFlag;
	}

	public boolean isVisible() {
		return visible;
	}

	private boolean autoscrolls;

	public void setAutoscrolls(boolean b) {
		autoscrolls = b;
	}

	public boolean getAutoscrolls() {
		return autoscrolls;
	}

	/**
	 * setBounds mutates this one Rectangle and getBounds returns the same instance, so a caller
	 * that edits the returned Rectangle changes the stored bounds.
	 */
	private Rectangle bounds = new Rectangle();

	public void setBounds(int x, int y, int width, int height) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	@Override
	public void setEditorEnable(boolean enable) {
	}

	public boolean isFocusOwner() {
		return false;
	}

	/**
	 * Casts the component directly; a component of another class raises ClassCastException, and a
	 * null component passes the cast and then fails on the getGrid call.
	 */
	public static final BillFormGrid2 getBillFormGrid(Component component) {
		BillFormGrid2Impl d = (BillFormGrid2Impl) component;
		return d.getGrid();
	}

	public void setModifiedFlag(boolean b) {
		innerGrid.setModifiedFlag(b);
	}

	public boolean isModified() {
		return innerGrid.isModified();
	}

	public BillFormTableModel2 getModel() {
		return innerGrid.getModel();
	}

	/**
	 * The row is clamped only for the bookmark lookup: with 10 rows and row 12, the bookmark comes
	 * from row 9. If that bookmark marks a fixed row, the cell-specific metadata is read with the
	 * original row; otherwise the column's metadata applies. The result is cast to BillMetaField
	 * and a null lookup stays null.
	 */
	public BillMetaField getCellField(int row, int column) {
		int adjRow = row;
		if(row>=innerGrid.getRowCount()){
			adjRow = innerGrid.getRowCount()-1;
		}
		BKBookmark bookmark = innerGrid.getRowByIndex(adjRow).bookmark;
		Object obj = null;
		if (bookmark != null && bookmark.isFixRow()) {
			obj = innerGrid.getOtherColumnMetaData(row, column);
		} else {
			obj = innerGrid.getColumnMetaData(column);
		}
		if (obj != null) {
			return (BillMetaField) obj;
		} else {
			return null;
		}
	}

	/**
	 * Tries three tests in order and stops at the first match: an IHostComponent whose top parent
	 * is the grid's host component; identity with this wrapper's or the grid's host component;
	 * and, only for IHostComponent instances, whether the grid is an ancestor. A plain component
	 * therefore matches only when it is the grid's host component itself.
	 */
	public boolean isPartComposite(java.awt.Component comp) {
		if (comp == null) {
			return false;
		}
		JBillFormGrid grid = innerGrid;

		boolean result = false;

		IHostComponent hostComp = null;

		if (comp instanceof IHostComponent) {
			hostComp = (IHostComponent) comp;
			if (hostComp.getTopParent() == grid.toHostComponent()) {
				result = true;
			}
		}
		if (result == false) {
			result = comp == this.toHostComponent() || comp == grid.toHostComponent();
		}

		if (result == false && hostComp != null) {
			result = grid.isAncestorOf(comp);
		}

		return result;
	}

	/**
	 * Does nothing unless a cell is being edited; otherwise it first moves editing to the (-1, -1)
	 * position and then calls editingStopped on the inner grid.
	 */
	public void gridEndEdit() {
		if (innerGrid.isEditing()) {
			innerGrid.editCellAt(-1, -1);
			innerGrid.editingStopped();
		}
	}

	public void setDelegate(IBillFormControl aDelegate) {
		delegate = aDelegate;
	}

	/**
	 * Stored and returned only; nothing in this class calls it.
	 */
	private IBillFormControl delegate;

	public IBillFormControl getDelegate() {
		return delegate;
	}

	private Component ownerComponent = null;

	public Component getOwnerComponent() {
		return ownerComponent;
	}

	/**
	 * @param component
	 */
	public void setOwnerComponent(Component component) {
		ownerComponent = component;
	}

	/**
	 * Same result as getEditorComponent; both return the inner grid's current editor component.
	 */
	public Component getEditingComponent() {
		return innerGrid.getEditorComponent();
	}

	/**
	 * Focus is acceptable exactly when the inner grid is enabled; editability is not considered.
	 */
	public boolean isFocusAcceptable() {
		return innerGrid.isEnabled();
	}

	public void selectAllContent() {
	}

	/**
	 * 获取当前格的选择的行号
	 * 
	 * @return
	 */
	public int getSelectedRow() {
		return innerGrid.getSelectedRowIndex();
	}

	/**
	 * 获取当前格的选择的列号
	 * 
	 * @return
	 */
	public int getSelectedColumn() {
		return innerGrid.getSelectedColumn();
	}

	public BillFormCell2[][] getSelectedCells() {
		return innerGrid.getSelectedCells();
	}
	
	public void setRowVisible(int row, boolean visible, boolean isFilter) {
		innerGrid.setRowVisible(row, visible,isFilter);
	}

	public boolean isRowVisible(int row) {
		BillFormRow2 brow = innerGrid.getRowByIndex(row);
		return brow.isVisible();
	}

	/**
	 * 设置某列的可见性
	 * 
	 * @param col
	 * @param visible
	 */
	public void setColumnVisible(int col, boolean visible, boolean fireDataChanged) {
		innerGrid.setColumnVisible(col, visible, fireDataChanged);
	}

	public void setColumnEnable(int col, boolean enable) {
		innerGrid.setColumnEnable(col, enable);
	}

	/**
	 * 设置行数
	 * 
	 * @param rowCount
	 */
	public void setRowCount(int rowCount) {
		innerGrid.setRowCount(rowCount);
	}

	/**
	 * 设置行列数
	 * 
	 * @param rowCount
	 * @param colCount
	 */
	public void setRowColumnCount(int rowCount, int colCount) {
		innerGrid.setRowColumnCount(rowCount, colCount);
	}

	/**
	 * 设置固定的行数量
	 * 
	 * @param fixedRows
	 */
	public void setFixedRowCount(int fixedRows) {
		innerGrid.setFixedRowCount(fixedRows);
	}

	/**
	 * 设置行高
	 * 
	 * @param row
	 * @param height
	 */
	public void setRowHeight(int row, int height) {
		// Forwards to the inner grid's default-row-height setter for that row.
		innerGrid.setDefRowHeight(row, height);
	}

	/**
	 * 在某行前插入若干行
	 * 
	 * @param row
	 *            行号
	 * @param count
	 *            插入行的数量
	 * @return 插入行的第一行行号
	 */
	public int insertRow(int row, int count, boolean fireDataChanged) {
		return innerGrid.insertRow(row, count, fireDataChanged);
	}

	/**
	 * 在某行前插入1行数据
	 * 
	 * @param row
	 *            行号
	 * @return 插入行的行号
	 */
	public int insertRow(int row, boolean fireDataChanged) {
		return innerGrid.insertRow(row, fireDataChanged);
	}

	public void removeRow(int row, boolean fireDataChanged) {
		innerGrid.removeRow(row, fireDataChanged);
	}

	/**
	 * Convenience form that always fires the data-changed notification.
	 */
	public void removeRow(int row) {
		boolean fireDataChanged = true;
		removeRow(row, fireDataChanged);
	}

	/**
	 * 插入数列
	 * 
	 * @param column
	 *            插入列的索引
	 * @param columnInfo
	 *            插入列详细信息
	 * @param count
	 *            插入列的个数
	 * @return 插入列的第一列列号
	 */
	public int insertColumn(int column, BillFormColInfo columnInfo, int count) {
		return innerGrid.insertColumn(column, columnInfo, count);
	}

	/**
	 * 插入一列
	 * 
	 * @param column
	 *            插入列的索引
	 * @param columnInfo
	 *            插入列详细信息
	 * @return 插入列的列号
	 */
	public int insertColumn(int column, BillFormColInfo columnInfo) {
		return innerGrid.insertColumn(column, columnInfo);
	}

	/**
	 * 设置列选中状态
	 * 
	 * @param column
	 * @param selected
	 */
	public void setSelectedColumn(int column, boolean selected) {
		// Always passes false as the third argument to the inner grid.
		innerGrid.setSelectedColumn(column, selected, false);
	}

	/**
	 * 设置行选中状态
	 * 
	 * @param row
	 * @param append
	 */
	public void setSelectedRow(int row, boolean append) {
		// Two-argument form passes ensureVisible as false, so the selected row is not scrolled
		// into view.
		innerGrid.setSelectedRow(row, append, false);
	}

	/**
	 * 设置行选中状态
	 * 
	 * @param row
	 * @param append
	 * @param ensureVisible
	 */
	public void setSelectedRow(int row, boolean append, boolean ensureVisible) {
		innerGrid.setSelectedRow(row, append, ensureVisible);
	}

	/**
	 * Single-argument form passes append as true, so the row is added to the existing selection
	 * instead of replacing it.
	 */
	public void setSelectedRow(int row) {
		setSelectedRow(row, true);
	}

	/**
	 * 设置某列在单元格中的显示水平对齐方式
	 * 
	 * @param column
	 * @param oValue
	 */
	public void setColumnHAlignment(int column, EnumAlignment oValue) {
		innerGrid.setColumnHAlignment(column, oValue);
	}

	/**
	 * 设置某列在单元格中的显示前景色
	 * 
	 * @param column
	 * @param color
	 */
	public void setColumnForeColor(int column, java.awt.Color color) {
		innerGrid.setColumnForeColor(column, color);
	}

	/**
	 * 设置某列在单元格中的显示背景色
	 * 
	 * @param column
	 * @param color
	 */
	public void setColumnBackColor(int column, java.awt.Color color) {
		innerGrid.setColumnBackColor(column, color);
	}

	/**
	 * 设置某列在单元格中的显示字体
	 * 
	 * @param column
	 * @param font
	 */
	public void setColumnFont(int column, java.awt.Font font) {
		innerGrid.setColumnFont(column, font);
	}

	/**
	 * 设置某单元格内值的水平对齐方式
	 * 
	 * @param row
	 * @param column
	 * @param oValue
	 */
	public void setCellHAlignment(int row, int column, EnumAlignment oValue) {
		innerGrid.setCellHAlignment(row, column, oValue);
	}

	/**
	 * 设置某单元格内值的垂直对齐方式
	 * 
	 * @param row
	 * @param column
	 * @param oValue
	 */
	public void setCellVAlignment(int row, int column, EnumAlignment oValue) {
		innerGrid.setCellVAlignment(row, column, oValue);
	}

	/**
	 * 标记某单元格内字符是否垂直显示
	 * 
	 * @param row
	 * @param column
	 * @param oValue
	 */
	public void setCellVerticalText(int row, int column, boolean oValue) {
		innerGrid.setCellVerticalText(row, column, oValue);
	}

	/**
	 * 设置焦点
	 * 
	 * @param row
	 * @param column
	 */
	public void setFocusCell(int row, int column) {
		innerGrid.setFocusCell(row, column);
	}

	public void setFocusCellDele(int startRow, int startCol, boolean constRow) {
		innerGrid.setFocusCellDele(startRow, startCol, constRow);
	}

	public void setFocusCellDele(int startRow, int startCol, int endRow, int EndCol, boolean constRow) {
		innerGrid.setFocusCellDele(startRow, startCol, endRow, EndCol, constRow);
	}

	public int getRowCount() {
		return innerGrid.getRowCount();
	}

	/**
	 * 获取指定行父行索引
	 * 
	 * @return
	 */
	public int getParentRowIndex(int row) {
		return innerGrid.getParentRowIndex(row);
	}

	/**
	 * 设置某行所在树级层次
	 * 
	 * @param row
	 * @param level
	 */
	public void setRowLevel(int row, int level) {
		innerGrid.setRowLevel(row, level);
	}

	/**
	 * 获取某行所在树级层次
	 * 
	 * @param row
	 * @return
	 */
	public int getRowLevel(int row) {
		return innerGrid.getRowLevel(row);
	}

	/**
	 * 获取某行的子结点（直接）数量
	 * 
	 * @param row
	 * @return
	 */
	public int getChildrenCount(int row) {
		return innerGrid.getChildrenCount(row);
	}

	/**
	 * 展开某行
	 * 
	 * @param row
	 */
	public void expandRow(int row) {
		innerGrid.expandRow(row);
	}

	/**
	 * 折叠某行
	 * 
	 * @param row
	 */
	public void collapseRow(int row) {
		innerGrid.collapseRow(row);
	}

	/**
	 * 获取某行的第col个子结点（直接）的行号
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public int getChildRow(int row, int col) {
		return innerGrid.getChildRow(row, col);
	}

	/**
	 * 设置某列为树列
	 * 
	 * @param column
	 */
	public void setTreeColumn(int column, boolean hasToggleAtLeaf) {
		innerGrid.setTreeColumn(column, hasToggleAtLeaf);
	}

	public void setTreeColumn(int column) {
		innerGrid.setTreeColumn(column);
	}

	public void setTreeHasCheck(boolean hasChk) {
		innerGrid.setTreeHasCheck(hasChk);
	}

	public void setAutoResizeMode(int mode) {
		innerGrid.setAutoResizeMode(mode);
	}

	public boolean isRowExpand(int row) {
		return innerGrid.isRowExpand(row);
	}

	public boolean isRowHasToggle(int row) {
		return innerGrid.isRowHasToggle(row);
	}

	public void setRowHasToggle(int row, boolean hasToggle) {
		innerGrid.setRowHasToggle(row, hasToggle);
	}

	public void removeAllChildrenRow(int row, boolean fireDataChanged) {
		innerGrid.removeAllChildrenRow(row, fireDataChanged);
	}

	/**
	 * Convenience form that always fires the data-changed notification.
	 */
	public void removeAllChildrenRow(int row) {
		removeAllChildrenRow(row, true);
	}

	public int getTreeColumn() {
		return this.innerGrid.getTreeColumn();
	}

	public boolean isTreeGrid() {
		return this.innerGrid.isTreeGrid();
	}

	/**
	 * 自动设置所有列的列宽
	 */
	public void autoFitColumnWidth() {
		innerGrid.autoFitColumnWidth();
	}

	/**
	 * 设置列宽
	 * 
	 * @param column
	 * @param width
	 * @param disable
	 */
	public void setColumnWidth(int column, int width, boolean disable) {
		innerGrid.setColumnWidth(column, width, disable);
	}

	/**
	 * 删除列
	 * 
	 * @param col
	 */
	public void removeColumn(int col) {
		// Always passes true as the second argument to the inner grid's removeColumn.
		innerGrid.removeColumn(col, true);
	}

	/**
	 * 获取固定行的行数量
	 * 
	 * @return
	 */
	public int getFixedRowCount() {
		return innerGrid.getFixedRowCount();
	}

	/**
	 * 获取固定列的个数
	 * 
	 * @return
	 */
	public int getFixedColumnCount() {
		return innerGrid.getFixedColumnCount();
	}

	/**
	 * 获取列数量
	 * 
	 * @return
	 */
	public int getColumnCount() {
		// The count comes from the inner grid's column total rather than a visible-column count.
		return innerGrid.getColumnTotal();
	}

	/**
	 * 设置行已经加载数据
	 * 
	 * @param row
	 * @param loaded
	 */
	public void setDataLoaded(int row, boolean loaded) {
		innerGrid.setDataLoaded(row, loaded);
	}

	/**
	 * 获取行已经加载数据
	 * 
	 * @param row
	 */
	public boolean isDataLoaded(int row) {
		return innerGrid.isDataLoaded(row);
	}

	/**
	 * 获得grid的可见区域
	 * 
	 * @return
	 */
	public CellSpan2 getVisibleSpan() {
		return innerGrid.getVisibleSpan();
	}

	/**
	 * 获取当前选择的单元格区域
	 * 
	 * @return
	 */
	public CellSpan2 getSelectedCellSpan() {
		return innerGrid.getSelectedCellSpan();
	}

	/**
	 * 合并单元格
	 * 
	 * @param row0
	 * @param col0
	 * @param row1
	 * @param col1
	 */
	public void mergeCell(int row0, int col0, int row1, int col1) {
		innerGrid.mergeCell(row0, col0, row1, col1);
	}

	public void mergeCell2(int row0, int col0, int row1, int col1) {
		innerGrid.mergeCell2(row0, col0, row1, col1);
	}

	/**
	 * 拆分合并的单元格区域
	 * 
	 * @param row0
	 * @param col0
	 * @param row1
	 * @param col1
	 */
	public void unmergeCells(int row0, int col0, int row1, int col1) {
		innerGrid.unmergeCells(row0, col0, row1, col1);
	}

	/**
	 * 将一组行变成分组行
	 * 
	 * @param storeType
	 * @param groupColumn
	 * @param firstRow
	 * @param lastRow
	 */
	public void groupCell(int storeType, int groupColumn, int firstRow, int lastRow) {
		innerGrid.groupCell(storeType, groupColumn, firstRow, lastRow);
	}

	public void unGroupCells(int storeType, int groupColumn, int firstRow, int lastRow) {
		innerGrid.unGroupCells(storeType, groupColumn, firstRow, lastRow);
	}

	/**
	 * 重绘单元格
	 */
	public void redraw() {
		innerGrid.redraw();
	}

	/**
	 * 给单元格设置一个名称，避免使用坐标定位
	 * 
	 * @param row
	 * @param col
	 * @param name
	 */
	public void setCellName(int row, int col, String name) {
		innerGrid.setCellName(row, col, name);
	}

	/**
	 * 根据坐标，从名称注册表获取单元格名称
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public String getCellName(int row, int col) {
		return innerGrid.getCellName(row, col);
	}

	/**
	 * 设置单元格字体
	 * 
	 * @param row
	 * @param col
	 * @param font
	 */
	public void setCellFont(int row, int col, Font font) {
		innerGrid.setCellFont(row, col, font);
	}

	/**
	 * 获取单元格字体
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public java.awt.Font getCellFont(int row, int col) {
		return innerGrid.getCellFont(row, col);
	}

	/**
	 * 设置单元格背景色
	 * 
	 * @param row
	 * @param col
	 * @param color
	 */
	public void setCellBackColor(int row, int col, Color color) {
		innerGrid.setCellBackColor(row, col, color);
	}

	/**
	 * 设置单元格前景色
	 * 
	 * @param row
	 * @param col
	 * @param color
	 */
	public void setCellForeColor(int row, int col, Color color) {
		innerGrid.setCellForeColor(row, col, color);
	}

	/**
	 * 设置某行背景颜色
	 * 
	 * @param row
	 * @param backColor
	 */
	public void setRowBackColor(int row, Color backColor) {
		innerGrid.setRowBackColor(row, backColor);
	}

	public void setRowForeColor(int row, Color foreColor) {
		innerGrid.setRowForeColor(row, foreColor);
	}

	public void fillFixedColumnLabel() {
		innerGrid.fillFixedColumnLabel();
	}

	public void fillFixedRowLabel() {
		innerGrid.fillFixedRowLabel();		
	}

	public void addEmbeddable(IGridEmbeddable gridEmbeddable) {
		innerGrid.addEmbeddable(gridEmbeddable);
	}

	public void removeEmbeddable(IGridEmbeddable gridEmbeddable) {
		innerGrid.removeEmbeddable(gridEmbeddable);
	}

	public int getEmbeddableCount() {
		return innerGrid.getEmbeddableCount();
	}

	public IGridEmbeddable getEmbeddable(int i) {
		return innerGrid.getEmbeddable(i);
	}

	public IGridEmbeddable getSelectedEmbeddable() {
		return innerGrid.getSelectedEmbeddable();
	}

	public void setGridListener(IGridListener l) {
		innerGrid.setGridListener(l);
	}

	public IGridListener getGridListener() {
		return innerGrid.getGridListener();
	}

	public void setRowIcon(int i, Icon icon) {
		innerGrid.setRowIcon(i, icon);
	}

	public void setRowIcon(int i, int iconType) {
		innerGrid.setRowIcon(i, iconType);
	}

	public void setUndefinedTree(int row, boolean b) {
		innerGrid.setUndefinedTree(row, b);
	}

	public boolean isUndefinedTree(int row) {
		return innerGrid.isUndefinedTree(row);
	}

	public void setExtendedData(Object data, int row, int column) {
		innerGrid.setExtendedData(data, row, column);
	}

	public Object getExtendedData(int row, int column) {
		return innerGrid.getExtendedData(row, column);
	}

	public void setAlterColor(boolean b) {
		innerGrid.setAlterColor(b);
	}

	public void setEnableSwapColumn(boolean b) {
		innerGrid.setEnableSwapColumn(b);
	}

	public void setEnableHideColumn(boolean b) {
		innerGrid.setEnableHideColumn(b);
	}

	/**
	 * Writes through the model, whereas getCellEnabled reads the inner grid's cell object, so both
	 * depend on the model and grid staying in step.
	 */
	public void setCellEnabled(int row, int column, boolean enabled) {
		BillFormTableModel2 model = getModel();
		model.setCellEnabled(row, column, enabled);
	}

	/**
	 * A missing cell logs an error and reports false. Otherwise the cell's nullable locked flag
	 * decides; when it is null, the column's resizable flag is returned instead.
	 */
	public boolean getCellEnabled(int row, int column) {
		BillFormCell2 cell = innerGrid.getCell(row, column);
		if (cell == null) {
			DebugUtil.error("\u5355\u5143\u683c\u64cd\u4f5c\u9519\u8bef");
			return false;
		}
		return cell.locked == null ? innerGrid.getColumnByIndex(column).resizable : cell.locked;
	}

	/**
	 * Row and column of the previous checkbox click, used as the anchor for range clicks; -1 means
	 * there has been no click yet.
	 */
	private int lastClickedRow = -1;

	private int lastClickedColumn = -1;

	/**
	 * With reverseShiftSelect set, a prior anchor in the same column and a different row, the rows
	 * strictly between the two clicks are changed: anchor 2 and click 6 give rows 3 to 5, anchor 4
	 * and click 1 give rows 2 and 3, and adjacent rows give an empty range. The anchor moves to
	 * this click on every call, whether or not a range was processed.
	 */
	public void checkBoxClicked(int rowCount, int row, int column, boolean value, boolean reverseShiftSelect) {
		if (reverseShiftSelect && lastClickedRow != -1 && lastClickedRow != row && lastClickedColumn == column) {
			int firstRow = 0;
			int lastRow = 0;
			if (row < lastClickedRow) {
				firstRow = row + 1;
				lastRow = lastClickedRow - 1;
			} else {
				firstRow = lastClickedRow + 1;
				lastRow = row - 1;
			}

			if (lastRow >= firstRow) {
				// When the inner grid's own reverse-shift flag is set, each editable cell is
				// toggled, and a missing or non-Boolean value counts as false, so it becomes true;
				// otherwise every editable cell receives the clicked value.
				boolean normalClickSelct = innerGrid.isReverseShiftSelect();
				for (int i = firstRow; i <= lastRow; i++) {
					Boolean boolVal = null;
					Object tmp = innerGrid.getValueAt(i, column);
					if (tmp instanceof Boolean) {
						boolVal = (Boolean) tmp;
					}
					if (boolVal == null)
						boolVal = false;
					try {
						if (innerGrid.isCellEditable(i, column)) {
							if (normalClickSelct) {
								innerGrid.changeAndSetData(i, column, !boolVal, "");
							} else
								innerGrid.changeAndSetData(i, column, value, "");
						}
					} catch (Throwable e) {
						// Any failure is wrapped by BKException.dealEx and rethrown, which stops
						// the loop and leaves later rows in the range unchanged and the anchor not
						// updated.
						throw BKException.dealEx(e);
					}
				}
			}
			repaint();
		}
		lastClickedRow = row;
		lastClickedColumn = column;
	}

	public void repaint() {
	}

	/**
	 * Reads the column object's _visible field directly instead of asking the grid.
	 */
	public boolean isColumnVisible(int column) {
		return innerGrid.getColumnByIndex(column)._visible;
	}

	public int getColumnWidth(int column) {
		return innerGrid.getColumnWidth(column);
	}

	public int getRowHeight(int row) {
		return innerGrid.getRowHeight(row);
	}

	/**
	 * 根据行列获取合并区域的首单元格
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	public BillFormCell2 getMergeHeadCell(int row, int column) {
		return innerGrid.getMergeHeadCell(row, column);
	}

	public BillFormCell2 getCell(int row, int col) {
		return innerGrid.getCell(row, col);
	}

	public void setFocusCell(int row, int column, boolean initEdit) {
		innerGrid.setFocusCell(row, column, initEdit);
	}

	/**
	 * A local flag defaulting to true; it is not synchronised with the inner grid's editing state,
	 * which isEditing reports.
	 */
	private boolean editingStopped = true;

	public boolean isEditingStopped() {
		return editingStopped;
	}

	public void setEditingStopped(boolean aFlag) {
		editingStopped = aFlag;
	}

	public void clearAllSelection() {
		innerGrid.clearAllSelection();
	}

	public void resetScrollPos() {
		innerGrid.resetScrollPos();
	}

	/**
	 * Passes true for both flags of the inner grid's ensureVisible.
	 */
	public void ensureVisible(int row, int col) {
		innerGrid.ensureVisible(row, col, true, true);
	}

	public void forceDataChanged() {
	}

	public void forceFireResize() {
		innerGrid.forceFireResize();
	}

	public void setColumnDropValue(int column, Object oValue, String caption) {
		BillFormTableModel2 model = getModel();
		model.setColumnDropValue(column, oValue, caption);
	}

	public void setCellDropValue(int row, int column, Object oValue, String caption) {
		BillFormTableModel2 model = getModel();
		model.setCellDropValue(row, column, oValue, caption);
	}

	/**
	 * headRows and columns are passed straight through as the row and column of the model's
	 * caption cell.
	 */
	public void setCellMergeHeadCaption(int headRows, int columns, String caption) {
		BillFormTableModel2 model = getModel();
		model.setCaptionAt(headRows, columns, caption);
	}

	/**
	 * 设置指定cell的内部值
	 * 
	 * @param row
	 * @param column
	 * @param oValue
	 */
	public void setCellValue(int row, int column, Object oValue) {
		innerGrid.setValueAt(oValue, row, column);
	}

	public void setCellType(int row, int column, IUnitType type) {
		innerGrid.setCellInternalType(row, column, type);
	}

	public com.vellelia.myerp.billform.intf.IUnitType getCellInternalType(int row, int column) {
		return innerGrid.getCellInternalType(row, column);
	}

	public void putType(String name, com.vellelia.myerp.billform.intf.IUnitType type) {
		innerGrid.putType(name, type);
	}

	public com.vellelia.myerp.billform.intf.IUnitType getType(String name) {
		return innerGrid.getType(name);
	}

	public boolean isCompVisible() {
		return isVisible();
	}

	public boolean isLabel() {
		return false;
	}

	public boolean isButton() {
		return false;
	}

	public boolean isCheckBox() {
		return false;
	}

	public int getCompHorizontalAlignment() {
		return 0;
	}

	public Font getGridFont() {
		return innerGrid.getFont();
	}

	public void adjustColumnOrder(ArrayList list) {
		innerGrid.adjustColumnOrder(list);
	}

	public void clearRef() {
		innerGrid.clearRef();
	}

	public Rectangle getEmbeddablePos(int i) {
		return innerGrid.getEmbeddablePos(i);
	}

	public Object getCellMetaData(int row, int column) {
		return innerGrid.getCellMetaData(row, column);
	}

	/**
	 * 设置选择模式
	 * 
	 * @param selectMode
	 */
	public void setSelectMode(int selectMode) {
		// Selection mode is held by the inner grid's selection delegate, not by the grid itself.
		innerGrid.getSelectDelegate().setSelectMode(selectMode);
	}
	
	public int getSelectMode() {
		return innerGrid.getSelectDelegate().getSelectMode();
	}
	
	@Override
	public boolean isForGrid() {
		return false;
	}

	@Override
	public void setShouldIgnoreFocus(boolean b) {
	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	private String key = null;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	private int left = -1;

	public void setLeft(int left) {
		this.left = left;
	}

	public int getLeft() {
		return this.left;
	}

	private int top = -1;

	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return this.top;
	}

	@Override
	public void selectAllContext() {
	}

	@Override
	public void setError(String errMsg) {
	}

	/**
	 * Adds a 5-pixel margin to each dimension of the inner grid's total size, so 300 by 200
	 * becomes 305 by 205; the Dimension returned by the inner grid is modified in place.
	 */
	public Dimension getTotalSize() {
		Dimension di = innerGrid.getTotalSize();
		di.width += 5;
		di.height += 5;
		return di;
	}

	/**
	 * Visible rows per web page; at zero or below, the page count calculations give 0.
	 */
	private int webPageRowCount = 0;

	public void setWebPageRowCount(int webPageRowCount) {
		this.webPageRowCount = webPageRowCount;
	}

	public int getWebPageRowCount() {
		return webPageRowCount;
	}

	/**
	 * Zero-based page index; getWebPageStartRow skips this many pages of visible rows.
	 */
	private int webCurrentPage = 0;

	public int getWebCurrentPage() {
		return webCurrentPage;
	}

	/**
	 * Unlike resetWebPage, which writes the field directly, this setter also notifies the model of
	 * the page change and marks the model modified.
	 */
	public void setWebCurrentPage(int v) {
		webCurrentPage = v;
		this.getModel().fireCurPageChanged(v);
		this.getModel().setModifiedFlag(true);
	}

	private int webPageCount = 0;

	public int getWebPageCount() {
		return webPageCount;
	}

	/**
	 * Rounds up the ratio of all rows to rows per page: 25 rows at 10 per page give 2.5, which
	 * becomes 3. A non-positive page size yields 0.
	 */
	public int calcWebPageCount() {
		double allRowCount = this.getAllRowCount();
		double pageCount = 0;
		if (this.webPageRowCount > 0)
			pageCount = allRowCount / (double) this.webPageRowCount;
		return VarUtil.toInt(Math.ceil(pageCount));
	}

	/**
	 * Subtracts the fixed rows and the model's hidden-row count queried with -1 from the grid's
	 * row count, then adds one: 12 rows, 1 fixed and 2 hidden give 10.
	 */
	public int getAllRowCount() {
		int allRowCount = this.getRowCount() - this.getFixedRowCount() - this.getModel().getHiddenRowCount(-1) + 1;
		return allRowCount;
	}

	/**
	 * Works on the pager's page, not webCurrentPage: 45 rows at 20 per page give 3 pages, and a
	 * current page of 5 is pulled back to 3. The page is only lowered, never raised.
	 */
	public void resetAppPage(double count) {
		double pageCount = 0;
		if (this.getWebPageRowCount() > 0)
			pageCount = count / (double) this.getWebPageRowCount();
		int newCount = VarUtil.toInt(Math.ceil(pageCount));
		if (newCount < this.getCurrentPage())
			this.setCurrentPage(newCount);
	}

	/**
	 * Acts only when the recalculated page count differs from the stored one; it then derives the
	 * page holding the selected row. Selected row 25, 1 fixed row, 3 hidden rows up to it and 10
	 * rows per page give 25 - 1 - 3 + 1 = 22, and integer division gives page 2. A zero or
	 * negative result, or a non-positive page size, resets the page to 0.
	 */
	public void resetWebPage() {
		int webCount = this.calcWebPageCount();
		if (this.webPageCount != webCount) {
			this.webPageCount = webCount;
			int rowIndex = this.getSelectedRow();
			int pageRow = 0;
			int fixedRow = this.getFixedRowCount();
			int offsetRow = this.getModel().getHiddenRowCount(rowIndex);
			pageRow = rowIndex - fixedRow - offsetRow + 1;
			if (this.webPageRowCount > 0)
				pageRow = pageRow / this.webPageRowCount;
			else
				pageRow = 0;
			if (pageRow > 0)
				pageRow = VarUtil.toInt(pageRow);
			else
				pageRow = 0;
			this.webCurrentPage = pageRow;
		}
	}

	/**
	 * The parameter is a starting row index and shadows the page field, which is read as
	 * this.webCurrentPage. When the whole grid holds fewer rows than one page and the page is 0,
	 * the start index is returned at once; otherwise rows are scanned until the visible row
	 * numbered one past page times page size is reached. With 10 per page and page 2, that is the
	 * 21st visible row from the start; if there are not that many, the grid's row count is
	 * returned.
	 */
	public int getWebPageStartRow(int webCurrentPage) {
		int startRow = webCurrentPage;
		int lastRow = this.getRowCount();
		if (lastRow < this.webPageRowCount && this.webCurrentPage == 0)
			return webCurrentPage;
		int startPage = this.webCurrentPage * this.webPageRowCount;
		int number = 0;
		BillFormTableModel2 model = getModel();
		while (startRow < lastRow) {
			if (model.isRowVisible(startRow)) {
				number++;
				if (number > startPage)
					break;
			}
			startRow++;
		}
		return startRow;
	}

	public int getWebPageStartRow() {
		// Starts the scan just after the fixed rows, so header rows never count toward a page.
		return getWebPageStartRow(getFixedRowCount());
	}

	/**
	 * Returns an exclusive end: scanning from the page's first row, it stops at the first visible
	 * row past one page, so with 10 rows per page and all rows visible from row 21 it returns 31,
	 * or the row count when rows run out. A page size of zero stops at the first visible row,
	 * giving an empty page.
	 */
	public int getWebPageEndRow() {
		int startRow = this.getWebPageStartRow();
		int lastRow = this.getRowCount();
		int number = 0;
		BillFormTableModel2 model = getModel();
		while (startRow < lastRow) {
			if (model.isRowVisible(startRow)) {
				number++;
				if (number > this.webPageRowCount) {
					break;
				}
			}
			startRow++;
		}
		// While the grid is editing and the scan stops on the last row, the end is pushed one
		// further so that last row falls inside the page.
		if (this.innerGrid.isGridEditing() && startRow == lastRow - 1)
			startRow = startRow + 1;
		return startRow;
	}

	@Override
	public void release() {

	}

	/**
	 * Reports itself as a container while also answering false to isForGrid.
	 */
	@Override
	public boolean isContainer() {
		return true;
	}
	
	
	/**
	 * 多表头的报表显示时，取得单元格标题
	 * @param row
	 * @param col
	 * @return
	 */
	public String getCellCaption(int row, int col) {
		// Reads the caption from the head cell of the merged region containing (row, col), so
		// every cell in one merged block returns the same caption.
		BillFormCell2 cell = getMergeHeadCell(row, col);
		IUnitData u = cell.getUnitData();
		return u.getCaption();
	}
	
	/**
	 * 多表头的报表显示时，取得值
	 * @param row
	 * @param col
	 * @return
	 */
	public Object getCellValue(int row, int col) {
		return innerGrid.getValueAt(row, col);
	}
	
	/**
	 * 多表头的报表预览时，取得单元格的格式标记
	 * @param row
	 * @param col
	 * @return
	 */
	public Object getCellCustomValue(int row, int col) {
		return innerGrid.getCustomValueAt(row, col);
	}
	
	public void setExtendData(Object extendData) {
		this.innerGrid.setExtendData(extendData);
	}

	public Object getExtendData() {
		return this.innerGrid.getExtendData();
	}

	public void setRowType(int rowIndex, int rowType) {
		this.innerGrid.setRowType(rowIndex, rowType);
	}
	
	public int getRowType(int rowIndex) {
		return this.innerGrid.getRowType(rowIndex);
	}
	/**
	 * 设置报表排序规则并重新排序 
	 * @param columnIndices 列索引数列
	 * @param sortingOrders 相应列索引的排序方式数列，true为正序排列，false为倒序排列
	 */
	public void sortByColumnSet(int[] columnIndices, boolean[] sortingOrders){
		this.innerGrid.sortByColumnSet(columnIndices, sortingOrders);
	}
	/**
	 * 设置列的百分比布局
	 * @param percentages 页面实际显示百分比
	 */
	public void setColumnLayout(double[] percentages) {
		this.innerGrid.setColumnLayout(percentages);
	}
	
	/**
	 * 添加Grid的工具条按钮事件监听器
	 * @param listener
	 */
	public void addGridActionListener(final IGridActionListener listener) {
		this.innerGrid.addGridActionListener(listener);
	}
	
	/**
	 * 设置报表Grid的行变动事件是否触发并计算单据修改属性
	 * @param resizable
	 */
	public void setRowResizingAllowed(boolean resizable) {
		this.innerGrid.setRowResizingAllowed(resizable);
	}
	
	/**
	 * 设置服务端报表界面的伸展相关参数
	 * @param spread	是否伸展
	 */
	public void setSpreadInfo(boolean spread, boolean spreadRow) {
		this.innerGrid.setSpreadInfo(spread, spreadRow);
	}
	
	public void setFixedRowHeadEnabled(boolean enabled) {
		this.innerGrid.setFixedRowHeadEnabled(enabled);
	}
	
	public void setFixedColumnHeadEnabled(boolean enabled) {
		this.innerGrid.setFixedColumnHeadEnabled(enabled);
	}
	

	public void addFocusListener(java.awt.event.FocusListener fl) {
		this.innerGrid.addFocusListener(fl);
	}
	
	public void endEditing() {
		this.innerGrid.endEditing();
	}

	public boolean isEditing() {
		return this.innerGrid.isEditing();
	}

	public void initFocus() {
		this.innerGrid.initFocus();
	}

	public java.awt.Component getEditorComponent() {
		return innerGrid.getEditorComponent();
	}

	@Override
	public void setEditorCaption(String caption) {
	}
	
	public void setHostComponentListener(IHostComponentListener l) {
		this.innerGrid.setHostComponentListener(l);
	}
	
	
	public void createBorder() {
		this.innerGrid.createBorder();
	}
	
	
	public void correctFocus() {
		this.innerGrid.correctFocus();
	}
	
	public Object getValueAt(int row, int column) {
		return this.innerGrid.getValueAt(row, column);
	}
	
	
	public void addMouseListener(final java.awt.event.MouseListener l) {
		this.innerGrid.addMouseListener(l);
	}
	
	public int rowAtPoint(java.awt.Point point) {
		return this.innerGrid.rowAtPoint(point);
	}

	public void setFixedAreaHeadEnabled(boolean enabled) {
		this.innerGrid.setFixedAreaHeadEnabled(enabled);
	}
	
	//获得选择行的对象的方法
	public BillFormRow2[] getSelectedRows2(){
		return this.innerGrid.getSelectedRows2();
	}
	
	public void fireResized() {
		this.innerGrid.fireResized();
	}

	public int getInternalFocusColumn() {
		return this.innerGrid.getInternalFocusColumn();
	}

	public void setFocusChanged(boolean focusChanged) {
		this.innerGrid.setFocusChanged(focusChanged);
	}
	
	public boolean isFocusChanged() {
		return this.innerGrid.isFocusChanged();
	}
	
	public int getBackupFocusRowIndex() {
		return this.innerGrid.getBackupFocusRowIndex();
	}

	public int getBackupFocusColumnIndex() {
		return this.innerGrid.getBackupFocusColumnIndex();
	}

	public void setInitFocusEnabled(boolean b) {
		this.innerGrid.setInitFocusEnabled(b);
	}

	public void setShowData(boolean isShow) {
		this.innerGrid.setShowData(isShow);
	}

	public void setShowVirtualLine(boolean showVirtualLine) {
		this.innerGrid.setShowVirtualLine(showVirtualLine);
	}

	public boolean isShowVirtualLine() {
		return this.innerGrid.isShowVirtualLine();
	}
	
	public boolean getRowCheck(int row) {
		return this.innerGrid.getRowCheck(row);
	}
	
	public boolean isGridEditing() {
		return this.innerGrid.isGridEditing();
	}

	public void setRowCheck(int row, boolean check) {
		this.innerGrid.setRowCheck(row, check);
	}
	
	/**
	 * 将单据体移动到指定行可见区域
	 * @param row
	 */
	public void ensureVisibleRow(int row) {
		this.innerGrid.ensureVisibleRow(row);
	}
	
	/**
	 * 单据体设置Key的监听方法
	 * @param action 动作
	 * @param code 键号
	 * @param modify 组合键名
	 */
	public void configOptPolicy(javax.swing.AbstractAction action, String code, javax.swing.KeyStroke modify) {
		this.innerGrid.configOptPolicy(action, code, modify);
	}

	
	/**
	 *  统计区是否高亮
	 * @param isHighLight
	 */
	public void setHighlightTitle(boolean isHighLight) {
		this.innerGrid.setHighlightTitle(isHighLight);
	}

	/**
	 * Both the focus cell and the sole span come from the inner grid's selection delegate.
	 */
	public CellID getFocusCell() {
		return this.innerGrid.getSelectDelegate().getFocusCell();
	}

	public CellSpan2 getSoleCellSpan() {
		return this.innerGrid.getSelectDelegate().getSoleCellSpan();
	}
	
	public void setEnableDragAnchor(boolean b) {	
		this.innerGrid.setEnableDragAnchor(b);
	}

	public void setGridClipboardExtend(IGridClipboardExtend clipboardExtend) {
		this.innerGrid.setGridClipboardExtend(clipboardExtend);
	}
	
	public Font getCellFont(BillFormColumn2 columnNodeInfo,BillFormCell2 normalCell){
		return this.innerGrid.getCellFont(columnNodeInfo, normalCell);
	}

	public void setRowExpand(int rowIndex) {
		this.innerGrid.setRowExpand(rowIndex);
	}
	
	public BillFormRow2 getRowByIndex(int row) {
		return this.innerGrid.getRowByIndex(row);
	}

	/**
	 * Passes all arguments unchanged to the selection delegate's addCellSpan.
	 */
	public void addCellSpan(int seledtedRow, int selectedColumn,
			int vrowCount, int vcolumnCount, int initSelColType,
			int initRowCount2) {
		this.innerGrid.getSelectDelegate().addCellSpan(seledtedRow, selectedColumn,
				vrowCount, vcolumnCount, initSelColType, initRowCount2);
	}

	/**
	 * Declares Throwable, so callers must handle any failure the inner grid's paste raises.
	 */
	public void paste(String value, String valueCustom) throws Throwable {
		innerGrid.paste(value, valueCustom);
	}
	
	public void copy(String value, String valueCustom) {
		innerGrid.copy(value, valueCustom);
	}

	/**
	 * 进入单元格编辑状态
	 * @param row
	 * @param column
	 */
	public void editCellAt(int row, int column) {
		innerGrid.editCellAt(row, column);
	}
	
	public IInplaceComponent prepareEditor2(int row, int column, IUnitListener unitListener) {
		return innerGrid.prepareEditor2(row, column, unitListener);
	}
	
}
