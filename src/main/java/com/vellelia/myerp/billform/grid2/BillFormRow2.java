/*
 * Holds one grid row: its vertical extent, its cells, and optional per-row state kept in three
 * lazily created holders (display, tree and misc). Rows that never set a property carry nulls, and
 * the getters fall back to defaults. Height flows from defHeight through the table model's
 * ROW_LAYOUT, when set, into layoutHeight. _bottom equals _top plus that height only while the row
 * is visible, and height or visibility changes return their delta so the model can shift later
 * rows. The row also keeps a per-column key list parallel to cells, tree links (parent and
 * link-line rows), and a cache cycle: toBytes serializes cell data, clearMemory drops the cells,
 * and toObject rebuilds them from the model's columns.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.billform.grid2.layout.IRowLayoutContext;
import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.xcache.ICacheableRecord;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.Icon;

import unnamed.IndexRange;
import unnamed.GridRowState;
import unnamed.IconInfo;
import unnamed.ViewState;
import unnamed.NamedValue3;
import unnamed.ThemeSettings;

public class BillFormRow2 implements IRowLayoutContext, IBillFormErrorInfo, ICacheableRecord {
    /**
     * _top and _bottom bound the row; _bottom equals _top while the row is hidden, so
     * getRealHeight is then zero.
     */
    public int _top = -1;
    public int _bottom = -1;
    /**
     * defHeight is the height before ROW_LAYOUT adjusts it; layoutHeight is the height the row
     * takes up while visible.
     */
    private int defHeight = 0;
    private int layoutHeight = 0;
    /**
     * Model index passed to the table model's visibility updates; -1 until setRowIndex is called.
     */
    private int rowIndex = -1;
    private ArrayList cells = null;
    public BKBookmark bookmark = null;
    private BillFormTableModel2 tableModel = null;
    private ThemeSettings displayState = null;
    private ViewState treeState = null;
    private IndexRange miscProp = null;

    /**
     * Created on first write so that a row with no display settings keeps null here, and the
     * getters return defaults: visible, no colors, no error.
     */
    private ThemeSettings ensureDisplayState() {
        if (displayState == null) displayState = new ThemeSettings();
        return displayState;
    }

    private ViewState ensureTreeState() {
        if (treeState == null) treeState = new ViewState();
        return treeState;
    }

    public IndexRange ensureMiscProp() {
        if (miscProp == null) miscProp = new IndexRange();
        return miscProp;
    }

    private boolean toggleExpanded = false;
    private boolean dataLoaded = false;
    private boolean cacheable = true;
    private boolean cached = false;
    /**
     * Starts at 1; clearMemory resets it to 0, and the cache reads and writes it through
     * getRefCount and setRefCount.
     */
    private int refCount = 1;
    private int errorType = 0;

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * defHeight is the given span, then the layout height is computed without shifting other rows.
     * With top 10 and bottom 30, defHeight is 20 and, with no ROW_LAYOUT, layoutHeight becomes 20.
     */
    public BillFormRow2(BillFormTableModel2 tm, int top, int bottom) {
        tableModel = tm;
        this._top = top;
        this._bottom = bottom;
        this.defHeight = bottom - top;
        this.setLayoutHeight(computeLayoutHeight(), false);
    }

    /**
     * Passes this row as layout context to the model's ROW_LAYOUT when one is set; otherwise
     * defHeight is used unchanged.
     */
    private int computeLayoutHeight() {
        if (tableModel.ROW_LAYOUT != null) return tableModel.ROW_LAYOUT.calcLayoutRowHeight(this);
        else return defHeight;
    }

    public void setLevel(int l) {
        ensureTreeState().index = l;
    }

    public int getLevel() {
        if (treeState == null) return -1;
        return treeState.index;
    }

    /**
     * The row takes space only when both this flag and the tree flag are on. The return value is
     * the change in _bottom, for shifting the rows after it. With _top 10, layoutHeight 20 and
     * _bottom 10, showing sets _bottom to 30 and returns 20; hiding again returns -20.
     */
    public int setVisible(boolean v) {
        this.tableModel.updateHiddenRow(rowIndex, v);
        ensureDisplayState().visible = v;
        int old = this._bottom;
        if (v && this.isVisibleInTree()) _bottom = _top + this.layoutHeight;
        else this._bottom = _top;
        return _bottom - old;
    }

    public boolean isVisible_() {
        if (displayState == null) return true;
        return displayState.visible;
    }

    /**
     * Both the row's own flag and the tree flag must be on; each defaults to true while no display
     * state exists.
     */
    public boolean isVisible() {
        if (isVisible_() && isVisibleInTree()) return true;
        return false;
    }

    /**
     * Same height rule as setVisible, but driven by the tree flag; the row stays at zero height
     * unless its own flag is also on.
     */
    public int setVisibleInTree(boolean v) {
        tableModel.setRowVisible(this.rowIndex, v);
        ensureDisplayState().enabled = v;
        int old = this._bottom;
        if (v && this.isVisible_()) _bottom = _top + this.layoutHeight;
        else this._bottom = _top;
        return _bottom - old;
    }

    public boolean isVisibleInTree() {
        if (displayState == null) return true;
        return displayState.enabled;
    }

    public int getRealHeight() {
        return this._bottom - this._top;
    }

    public void offsetBounds(int offset) {
        _top += offset;
        _bottom += offset;
    }

    /**
     * Adds an empty key slot when a key list exists, so the list stays the same length and order
     * as cells.
     */
    public void addCell(BillFormCell2 cell) {
        cells.add(cell);
        if (displayState != null && displayState.items != null) displayState.items.add(null);
    }

    public ArrayList getCells() {
        return this.cells;
    }

    public void setCells(ArrayList cells) {
        this.cells = cells;
    }

    public void insertCell(int c, BillFormCell2 cell) {
        cells.add(c, cell);
        if (displayState != null && displayState.items != null) displayState.items.add(c, null);
    }

    public void insertCellAtTail(BillFormCell2 cell) {
        cells.add(cell);
        if (displayState != null && displayState.items != null) displayState.items.add(null);
    }

    /**
     * Removes the last i cells and their key slots. Positions come from the original size, so with
     * 5 cells and i of 2, position 4 and then position 3 are removed.
     */
    public void removeCellAtTail(int i) {
        int count = this.cells.size();
        for (int index = 0; index < i; index++) {
            cells.remove(count - index - 1);
            if (displayState != null && displayState.items != null) displayState.items.remove(count - index - 1);
        }
    }

    public boolean isCellsCreated() {
        if (this.cells != null) return true;
        return false;
    }

    public BillFormCell2 getCell(int c) {
        BillFormCell2 cell = (BillFormCell2) this.cells.get(c);
        return cell;
    }

    public boolean isToggleExpand() {
        return this.toggleExpanded;
    }

    public void setToggleExpand(boolean toggleExpanded) {
        this.toggleExpanded = toggleExpanded;
    }

    /**
     * Fixed rows (index below getFixedRowCount) never show a toggle. Other rows show one when
     * setHasToggle set the flag or the model reports children below this row.
     */
    public boolean isHasToggle() {
        if (rowIndex >= (tableModel.getFixedRowCount())) {
            if ((treeState != null && treeState.readOnly) ||
                    (tableModel.rowHasChildren(rowIndex, this, tableModel.getRowCount()))) return true;
            return false;
        } else {
            return false;
        }
    }

    public void setHasToggle(boolean y) {
        ensureTreeState().readOnly = y;
    }

    @Override
    public void setError(String error) {
        ensureDisplayState().title = error;
    }

    @Override
    public void removeError() {
        if (displayState != null) displayState.title = null;
    }

    @Override
    public String getError() {
        if (displayState != null) return displayState.title;
        return null;
    }

    public void setBackColor(Color c) {
        ensureDisplayState().foreground = c;
    }

    public Color getBackColor() {
        if (displayState == null) return null;
        return displayState.foreground;
    }

    public void setForeColor(Color c) {
        ensureDisplayState().background = c;
    }

    public Color getForeColor() {
        if (displayState == null) return null;
        return displayState.background;
    }

    public void removeCell(int c) {
        cells.remove(c);
        if (displayState != null && displayState.items != null) displayState.items.remove(c);
    }

    public void setResizable(boolean resizable) {
        ensureDisplayState().editable = resizable;
    }

    /**
     * Defaults to true while no display state exists.
     */
    public boolean isResizabel() {
        if (displayState == null) return true;
        return displayState.editable;
    }

    /**
     * Returns the height change, for example 15 when going from 20 to 35.
     */
    public int setLayoutHeight(int lh, boolean layout) {
        int delta = lh - this.layoutHeight;
        this.layoutHeight = lh;
        // Non-positive heights mark the row hidden in the model; otherwise the row's own flag is
        // passed on.
        this.tableModel.setRowVisible(this.rowIndex, lh <= 0 ? false : this.isVisible_());
        // A hidden row keeps _bottom at _top, so its zero height is preserved.
        if (this.isVisible()) this._bottom = this._top + lh;
        // With layout true the model shifts rows by delta; callers that pass false must reposition
        // the rows themselves.
        if (layout) this.tableModel.offsetRowBounds(this, delta);
        // Without ROW_LAYOUT, defHeight follows the new height, so later calls to
        // computeLayoutHeight return it.
        if (this.tableModel.ROW_LAYOUT == null) this.defHeight = this.layoutHeight;
        this.tableModel.setModifiedFlag(true);
        return delta;
    }

    @Override
    public int getLayoutHeight() {
        return this.layoutHeight;
    }

    /**
     * Sets the base height and then recomputes the layout height from it, so ROW_LAYOUT, if
     * present, can still adjust it.
     */
    public void setDefHeight(int h, boolean layout) {
        this.defHeight = h;
        int lh = computeLayoutHeight();
        this.setLayoutHeight(lh, layout);
    }

    @Override
    public int getDefHeight() {
        return defHeight;
    }

    @Override
    public int getTop() {
        return _top;
    }

    @Override
    public int getBottom() {
        return _bottom;
    }

    public boolean isChecked() {
        if (treeState == null) return false;
        return treeState.changed;
    }

    public void setChecked(boolean checked) {
        ensureTreeState().changed = checked;
    }

    /**
     * Stores the icon with its height in the index field; a null icon removes any stored icon.
     */
    public void setIcon(Icon i) {
        if (i != null) {
            ViewState gr = ensureTreeState();
            gr.editor = new IconInfo();
            gr.editor.icon = i;
            i.getIconWidth();
            gr.editor.index = i.getIconHeight();
        } else {
            if (treeState != null) treeState.editor = null;
        }
    }

    public IconInfo getIcon() {
        if (treeState == null) return null;
        return treeState.editor;
    }

    public boolean isUndefinedTree() {
        if (treeState == null) return false;
        return treeState.enabled;
    }

    public void setUndefinedTree(boolean v) {
        ensureTreeState().enabled = v;
    }

    public void setRowType(int t) {
        ensureMiscProp().start = t;
    }

    public int getRowType() {
        if (miscProp == null) return 0;
        return miscProp.start;
    }

    public void setGridIndex(int gridIndex) {
        ensureMiscProp().end = gridIndex;
    }

    public int getGridIndex() {
        if (miscProp == null) return -1;
        return miscProp.end;
    }

    /**
     * The link-line state is created on demand. The tree setters below create it the same way
     * before writing.
     */
    public GridRowState ensureLinkLine() {
        ViewState gr = ensureTreeState();
        if (gr.row == null) {
            gr.row = new GridRowState();
        }
        return gr.row;
    }

    public void addLinkLineRow(BillFormRow2 row) {
        ViewState gr = ensureTreeState();
        if (gr.row == null) {
            gr.row = new GridRowState();
        }
        GridRowState info = gr.row;
        info.items.add(row);
    }

    /**
     * Resets the link-line state: no rows, no parent, modified false, enabled true, locked false.
     */
    public void clearLinkLineLevel() {
        if (treeState == null) return;
        if (treeState.row == null) return;
        GridRowState info = treeState.row;
        info.items.clear();
        info.modified = false;
        info.row = null;
        info.enabled = true;
        info.locked = false;
    }

    public void setHasChildren(boolean state) {
        ViewState gr = ensureTreeState();
        if (gr.row == null) {
            gr.row = new GridRowState();
        }
        gr.row.modified = state;
    }

    public void setXIconPos(int v) {
        ViewState gr = ensureTreeState();
        if (gr.row == null) {
            gr.row = new GridRowState();
        }
    }

    public void setParentRow(BillFormRow2 parent) {
        ViewState gr = ensureTreeState();
        if (gr.row == null) {
            gr.row = new GridRowState();
        }
        gr.row.row = parent;
    }

    public BillFormRow2 getParentRow() {
        if (treeState == null) return null;
        if (treeState.row == null) return null;
        return treeState.row.row;
    }

    public void setHasBrother(boolean state) {
        ensureTreeState();
        if (treeState.row == null) treeState.row = new GridRowState();
        treeState.row.locked = state;
    }

    public void setIsFixed(boolean state) {
        ensureTreeState();
        if (treeState.row == null) treeState.row = new GridRowState();
        treeState.row.enabled = state;
    }

    /**
     * Detaches the model and lets each cell's internal type clear its own references, then empties
     * the key list. Methods that reach tableModel need it set again afterwards, as clearMemory
     * does.
     */
    public void clearRef() {
        this.tableModel = null;
        if (cells != null) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext(); ) {
                BillFormCell2 cell = (BillFormCell2) iterator.next();
                if (cell.internalType != null) cell.internalType.clearRef();
            }
        }
        if (displayState != null && displayState.items != null) displayState.items.clear();
    }

    /**
     * Recomputes the height and then moves both edges by offset. The change is returned only for a
     * visible row, since a hidden row takes no space. With an old height of 20 and a new one of
     * 25, it returns 5 if the row is visible, otherwise 0.
     */
    public int revalidateLayoutHeight(int offset) {
        int oldHeight = this.layoutHeight;
        int height = computeLayoutHeight();
        setLayoutHeight(height, false);
        this._top += offset;
        this._bottom += offset;
        if (isVisible()) return this.layoutHeight - oldHeight;
        else return 0;
    }

    public boolean hasColumnKeyList() {
        if (displayState != null) {
            if (displayState.items != null) return true;
        }
        return false;
    }

    /**
     * newToOld maps each new column index to its old index in the key list. The list is rebuilt in
     * the new order, and each non-empty key is put into columnsByKey against the column now at that
     * position. Every slot must hold a key, since each entry is read as NamedValue3. cells is copied
     * in its existing order.
     */
    public void adjustColumnKey(TreeMap newToOld, TreeMap columnsByKey) {
        if (hasColumnKeyList() == true) {
            ArrayList oldList = displayState.items;
            ArrayList newList = new ArrayList();
            displayState.items = newList;
            int ccur = this.tableModel.getColumnCount();
            for (int cur = 0; cur < ccur; cur++) {
                // newToOld needs an entry for every column index below getColumnCount. For
                // example, {0:2, 1:0, 2:1} gives the new list old[2], old[0], old[1].
                Integer n = (Integer) newToOld.get(cur);
                Object nv = oldList.get(n);
                newList.add(nv);
                if (((NamedValue3) nv).name != null) {
                    if (((NamedValue3) nv).name.isEmpty() == false) {
                        // Each key is mapped to the column now at position cur, not to the column
                        // it came from.
                        columnsByKey.put(((NamedValue3) nv).name, this.tableModel.getColumnByIndex(cur));
                    }
                }
            }
        }
        // cells keeps its order; only the list object is replaced.
        ArrayList oldList = cells;
        cells = new ArrayList();
        for (Iterator iterator = oldList.iterator(); iterator.hasNext(); ) {
            BillFormCell2 cell = (BillFormCell2) iterator.next();
            cells.add(cell);
        }
    }

    /**
     * Keys are stored in lower case. On first use the key list gets one empty slot per model
     * column, so column must be below getColumnCount.
     */
    public void addColumnKey(int column, String key, Object metadata) {
        key = key.toLowerCase();
        if (ensureDisplayState().items == null) {
            this.displayState.items = new ArrayList();
            int end = this.tableModel.getColumnCount();
            for (int i = 0; i < end; i++) {
                this.displayState.items.add(null);
            }
        }
        this.displayState.items.set(column, new NamedValue3(key, metadata));
    }

    /**
     * Returns null when there is no list or the slot is empty; a list that exists must cover the
     * index.
     */
    public String getColumnKey(int column) {
        if (displayState != null) {
            if (displayState.items != null) {
                Object nv = displayState.items.get(column);
                if (nv != null) return ((NamedValue3) nv).name;
            }
        }
        return null;
    }

    public Object getColumnMetaData(int column) {
        Object nv = null;
        if (displayState != null) {
            if (displayState.items != null) {
                nv = displayState.items.get(column);
                if (nv != null) {
                    return ((NamedValue3) nv).value;
                }
            }
        }
        return null;
    }

    /**
     * Rows without a bookmark never need loading; rows with one need it until the loaded flag is
     * set.
     */
    public boolean isNeedLoadData() {
        if (this.bookmark != null) {
            if (this.isDataLoaded() == true) return false;
            return true;
        }
        return false;
    }

    public boolean isDataHasLoaded() {
        if (this.bookmark != null) {
            if (this.isDataLoaded() == true) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getModelIndex() {
        return rowIndex;
    }

    public ArrayList ensureCells() {
        if (this.cells == null) this.cells = new ArrayList();
        return this.cells;
    }

    @Override
    public boolean isCached() {
        return this.cached;
    }

    @Override
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Each call made while the flag is still false raises the model's in-memory count and lets it
     * check caching, before the new value is stored. Calls made once the flag is true do not count
     * again.
     */
    public void setDataLoaded(boolean dataLoaded) {
        if (this.dataLoaded == false) {
            this.tableModel.increaseInMemoryRecordCount();
            this.tableModel.fireCacheIfNeeded();
        }
        this.dataLoaded = dataLoaded;
    }

    @Override
    public boolean isDataLoaded() {
        return this.dataLoaded;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    @Override
    public boolean isCacheable() {
        return this.cacheable;
    }

    public void clearCells() {
    }

    /**
     * Keeps the model reference across clearRef, then drops the cells and sets refCount to 0;
     * toObject can rebuild the cells later.
     */
    @Override
    public void clearMemory() {
        BillFormTableModel2 model = this.tableModel;
        this.clearRef();
        this.tableModel = model;
        this.cells = null;
        this.refCount = 0;
    }

    @Override
    public int getRefCount() {
        return this.refCount;
    }

    @Override
    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    /**
     * Joins the cell data with commas inside brackets, for example [a,b]; a missing or empty cell
     * list gives [].
     */
    @Override
    public String toString() {
        String s = "";
        if (cells != null) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext(); ) {
                BillFormCell2 cell = (BillFormCell2) iterator.next();
                s += "," + cell.getUnitData();
            }
        }
        if (s.startsWith(",") == true) s = s.substring(1);
        s = "[" + s + "]";
        return s;
    }

    /**
     * Writes each cell's data in cell order into one buffer. cells must be set, and toObject reads
     * the buffer back as one value per model column in the same order.
     */
    @Override
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (Iterator iterator = this.cells.iterator(); iterator.hasNext(); ) {
            BillFormCell2 cell = (BillFormCell2) iterator.next();
            IUnitData data = cell.getUnitData();
            data.putBytes(bo);
        }
        byte[] buf = bo.toByteArray();
        return buf;
    }

    /**
     * Appends one new cell per model column, built from that column's internal type and filled
     * from the stream in order. The cells are appended, so the list should be null or empty first,
     * as clearMemory leaves it.
     */
    @Override
    public void toObject(byte[] buf) throws IOException {
        int size = this.tableModel.getColumnCount();
        ensureCells();
        ByteArrayInputStream bi = new ByteArrayInputStream(buf);
        for (int cur = 0; cur < size; cur++) {
            BillFormColumn2 col = tableModel.getColumnByIndex(cur);
            BillFormCell2 cell = new BillFormCell2(col.getInternalType());
            IUnitData data = cell.getUnitData();
            data.toObject(bi);
            cells.add(cell);
        }
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setModified(boolean modified) {

    }

    /**
     * The copy shares the model and bounds and takes the height, colors, visibility, resizing and
     * error. Each cell is copied with cloneCell. Tree, key-list and cache state are not copied,
     * and rowIndex stays -1.
     */
    public BillFormRow2 cloneRow() {
        BillFormRow2 row = new BillFormRow2(this.tableModel, this.getTop(), this.getBottom());
        row.setDefHeight(this.getDefHeight(), false);
        row.setBackColor(this.getBackColor());
        row.setForeColor(this.getForeColor());
        row.setVisible(this.isVisible());
        row.setResizable(this.isResizabel());
        row.setError(this.getError());
        if (this.getCells() != null) {
            ArrayList c = new ArrayList();
            for (Iterator iterator = this.getCells().iterator(); iterator.hasNext(); ) {
                BillFormCell2 cell = (BillFormCell2) iterator.next();
                BillFormCell2 x = cell.cloneCell();
                c.add(x);
            }
            row.cells = c;
        }
        return row;
    }

    /**
     * Applies the same properties to this row, then copies cell contents pairwise and stops at the
     * shorter list. The source must have cells whenever this row has them.
     */
    public void reference(BillFormRow2 source) {
        this.setDefHeight(source.getDefHeight(), false);
        this.setBackColor(source.getBackColor());
        this.setForeColor(source.getForeColor());
        this.setVisible(source.isVisible());
        this.setResizable(source.isResizabel());
        this.setError(source.getError());
        if (this.getCells() != null) {
            for (Iterator iterator = this.getCells().iterator(), sourceIterator = source.getCells().iterator(); iterator.hasNext() && sourceIterator.hasNext(); ) {
                BillFormCell2 sourceCell = (BillFormCell2) sourceIterator.next();
                BillFormCell2 cell = (BillFormCell2) iterator.next();
                cell.copyFrom(sourceCell);
            }
        }
    }

    /**
     * 互换l和r位置，包含cells和displayState里的items
     */
    public void swapColumn(int l, int r) {
        // Does nothing without cells; both indices must be in range for cells and, if present, for
        // the key list.
        if (this.cells == null) return;
        BillFormCell2 cell1 = (BillFormCell2) this.cells.get(l);
        BillFormCell2 cell2 = (BillFormCell2) this.cells.get(r);
        this.cells.set(l, cell2);
        this.cells.set(r, cell1);
        if (displayState != null && displayState.items != null) {
            NamedValue3 nv1 = (NamedValue3) displayState.items.get(l);
            NamedValue3 nv2 = (NamedValue3) displayState.items.get(r);
            displayState.items.set(l, nv2);
            displayState.items.set(r, nv1);
        }
    }

    @Override
    public boolean isInternalError() {
        return false;
    }

    @Override
    public void setInternalError(boolean internalError) {

    }

    @Override
    public int getErrorType() {
        return this.errorType;
    }

    @Override
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }
}
