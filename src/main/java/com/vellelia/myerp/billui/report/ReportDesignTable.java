/*
 * Shows a report layout grid as a JTable whose cells can be merged, with the merge bookkeeping
 * kept in ReportDesignTableModel. Hit tests, cell rectangles and editability go through the
 * model's spans, so a merged area behaves as its top-left cell. Structural edits rebuild the
 * column model and then restore the saved widths. An inner mouse listener lets the user resize
 * rows and columns by dragging grid lines. Focus and settled selection changes are reported to the
 * owning ReportDesignReport, so setReport must be called before any focus or selection event
 * reaches the table.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dom4j.Element;

public class ReportDesignTable extends JTable implements Xmlization {
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Typed reference to the same model JTable holds, cached in the constructor so span lookups
	 * need no cast.
	 */
	ReportDesignTableModel model;
    
    public ReportDesignTable() {
    	// Starts with one row and one column; deleteRow and deleteColumn never shrink the grid
    	// below that.
    	this(1,1);
    }
    
    public ReportDesignTable(int numRows, int numColumns){
    	super(new ReportDesignTableModel(numRows,numColumns));
    	// getModel is overridden to cast, so this picks up the model just handed to super.
    	model = getModel();
    	super.setUI(new ReportDesignTableUI());
    	// One listener object is registered for both mouse and motion events, so the mode chosen
    	// in mouseMoved and the baseline recorded in mousePressed are visible to mouseDragged.
    	MouseAdapterListener listener = new MouseAdapterListener();
    	this.addMouseListener((MouseListener) listener);
    	this.addMouseMotionListener((MouseMotionAdapter) listener);
        setBorder(BorderFactory.createLineBorder(getGridColor()));
        // With reordering off, view column order stays equal to model order, which the width and
        // span lookups that mix the two rely on.
        getTableHeader().setReorderingAllowed(false);
        this.setDragEnabled(false);
        this.setColumnSelectionAllowed(true);
        this.setRowSelectionAllowed(true);
        this.setShowHorizontalLines(true);
        this.setShowVerticalLines(true);
        // Editing starts off; isCellEditable checks this flag before anything else.
        this.setEditable(false);
        this.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				// Temporary focus changes are ignored, so the report's selected table only changes
				// on a real focus move.
				if( !e.isTemporary() ) {
					ReportDesignTable table = (ReportDesignTable)e.getSource();
					if ( fatherReport.getSelectedTable() != table ) {
						fatherReport.setSelectedTable(table);
					}
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if ( !e.isTemporary() ){
				}
			}
        });
    }
    
    @Override
    public void changeSelection(int rowIndex, int columnIndex,
    		boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
		// Repaints the whole table rather than only the cells Swing invalidates, so a selection
		// drawn over a merged area, which can be larger than one cell, is refreshed in full.
		this.repaint();
    }
    
    @Override
    public int columnAtPoint(Point p) {
    	// A point below the last row gives -1, which is returned as is, so only points over a row
    	// are mapped.
    	int row = super.rowAtPoint(p);
    	if ( row < 0 ) {
			return row;
		}
    	int column = super.columnAtPoint(p);
    	if (column >= 0) {
    		// Moves a covered cell to its merge's top-left column; e.g. with rows 1-2 and columns
    		// 1-3 merged, a hit on (2,3) becomes column 1.
    		column = model.visibleCell(row, column)[1];
    	}
    	return column;
    }
    
    /**
     * Plain JTable hit test that ignores merges; the resize listener uses it so edges are found
     * per real column even inside a merged area.
     */
    public int columnAtPointSuper(Point p) {
    	return super.columnAtPoint(p);
    }
    
    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {
    	super.columnSelectionChanged(e);
    	// The property table is refreshed only once the selection has settled, not at each step of
    	// a drag-select.
    	if( !e.getValueIsAdjusting() ){
    		fatherReport.refreshPropertyTable();
    	}
    }
    
    public boolean combine(int startRow, int endRow,
			int startColumn, int endColumn ) {
		if ( startRow >= 0 && endRow >= 1 
				&& startColumn >= 0 && endColumn >= 1 ) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Merges from (row, column) over span[0] rows by span[1] columns; the span must fit inside the
     * grid, and nothing is repainted here.
     */
    public boolean combine(int[] span,int row,int column) {
		if ( row >= 0 && column >= 0) {
			return model.combine(span,row,column);
		} else {
			return false;
		}
	}
    
    public boolean combine(int[] rows, int[] columns) {
    	// Merges the bounding rectangle of the selected rows and columns; the model rejects
    	// selections with gaps and sorts both arrays in place. Empty arrays pass that check and
    	// then fail at rows[0] with an ArrayIndexOutOfBoundsException, so a non-empty selection is
    	// required.
    	if ( model.combine(rows,columns)) {
    		this.repaint();
    		return true;
    	}
    	return false;
    }

    @Override
    public void generateXML(Element element) {
    	
    }
    
    @Override
    public void creatByXML(Element element) {

    }
    
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
    	int theColumn,theRow;
    	// Indices outside the span grid, such as -1, make the lookup throw, and JTable's own
    	// rectangle is used instead.
    	try {
			if (model.isNormalCell(row, column)) {
				return super.getCellRect(row, column, includeSpacing);
			}
		} catch (Exception e) {
			return super.getCellRect(row, column, includeSpacing);
		}
		// merged cell: grow the rectangle of its top-left cell over the whole span
		int[] span = model.visibleCell(row,column);
		theRow = span[0];
		theColumn = span[1];
		// E.g. a top-left cell (1,1) with span {2,3} starts from cell (1,1)'s rectangle, adds the
		// height of row 2, then the widths of columns 2 and 3. A covered cell gets this same
		// whole-area rectangle.
		Rectangle rect = super.getCellRect(theRow, theColumn, includeSpacing);
		int num = 1;
		for ( ;num<model.span(theRow,theColumn)[0] ; num++ ) {
			rect.height += getRowHeight(theRow + num);
		}
		for ( num=1 ; num<model.span(theRow,theColumn)[1] ; num++ ) {
			rect.width += getColumnWidth(theColumn + num);
		}
    	return rect;
    }
    
    public TableCellRenderer getCellRenderer(int row, int column) {
    	// A non-null TableCell supplies its own renderer; only an empty cell keeps JTable's
    	// default.
    	TableCellRenderer renderer = super.getCellRenderer(row,column);
    	TableCell cell = getValueAt(row, column);
    	if ( cell != null ) {
    		renderer = cell.getRenderer();
    	}
    	return renderer;
    }

    public int getColumnWidth(int column) {
    	// Looks up the view column at this index, which matches the model column of the same index
    	// because reordering is off.
    	TableColumn tableColumn = getColumnModel().getColumn(column);
    	return tableColumn.getWidth();
    }
    
	@Override
	public ReportDesignTableModel getModel() {
		return (ReportDesignTableModel) super.getModel();
	}    
    
    public ReportDesignReport getReport() {
		return fatherReport;
	}
	
	public TableCell getSelectCell() {
		// getSelectedRow and getSelectedColumn give the lowest selected indices, so this is the
		// top-left cell of the selection, or null when nothing is selected.
		TableCell value = null;
		int row = getSelectedRow();
		int column = getSelectedColumn();
		if ( row >= 0 && column >= 0 ) {
			value = getValueAt(row, column);
		}
		return value;
	}
	
	public TableCell[] getSelectCells() {
		int rows[] = getSelectedRows();
		int columns[] =  getSelectedColumns();
		// Row-major product of the selected rows and columns; e.g. rows {1,2} and columns {0,3}
		// give cells (1,0), (1,3), (2,0), (2,3). Cells covered by a merge are included.
		TableCell value[] = new TableCell[rows.length * columns.length];
		int i = 0;
		for ( int row :rows ) {
			for ( int column : columns ) {
				value[i] = getValueAt(row, column);
				i++;
			}
		}
		return value;
	}
	
	public TableCell[][] getSelectCellss() {
		int rows[] = getSelectedRows();
		int columns[] =  getSelectedColumns();
		// The same cells as getSelectCells, kept as a rows-by-columns grid.
		TableCell value[][] = new TableCell[rows.length][columns.length];
		for ( int i = 0 ; i < rows.length ; i++ ) {
			for ( int j = 0 ; j < columns.length ; j++ ) {
				value[i][j] = getValueAt(rows[i], columns[j]);
			}
		}
		return value;
	}
	
	public int[] getSpan(int row,int column){
		// Returns the model's live {rowSpan, columnSpan} array, so writing to it changes the
		// merge.
		return model.span(row, column);
	}
       

	public void insertColumn( int index ) {
		// A negative index appends after the last column.
		if( index < 0 ) {
			index = getColumnCount();
		}
		// Widths are saved first because createDefaultColumnsFromModel replaces every TableColumn
		// with a fresh one at the default width.
		Vector<Integer> colW = new Vector<Integer>();
		for ( int i = 0;i < getColumnCount();i++ ) {
			colW.add(Integer.valueOf(getColumnWidth(i)));
		}
		Object[] newData = new Object[getRowCount()];
		for ( int i = 0 ; i < newData.length; i++ ) {
			newData[i] = new TableCell();
		}
		// The model's insertColumn fires no table event, so the column model is rebuilt explicitly
		// on the next line.
		model.insertColumn ( index, newData );
		createDefaultColumnsFromModel();
		// restore the previous widths, shifted past the inserted column
		for ( int i = 0; i < getColumnCount(); i++) {
			// Columns before the index keep their widths, those after take the width of the column
			// one to the left, and the new one keeps the default; e.g. widths [50,80,60] with an
			// insert at 1 become [50,default,80,60].
			if (i < index ) {
				setColumnPreferredWidth(i, colW.get(i));
				setColumnWidth(i, colW.get(i));
			} else if (i > index){
				setColumnPreferredWidth(i, colW.get(i-1));
				setColumnWidth(i, colW.get(i-1));
			}
		}
	}
	
	public void insertRow(int index){
		// A negative index appends after the last row.
		if(index < 0){
			index = getRowCount();
		}
		Object[] newData = new Object[getColumnCount()];
		for(int i = 0 ; i < newData.length; i++){
			newData[i] = new TableCell();
		}
		// The model grows its span grid and row types too, and DefaultTableModel fires the
		// rows-inserted event, so no column rebuild is needed.
		model.insertRow(index, newData);
	}
	
	public void deleteColumn( int index ) {
		// Selection is cleared first so no selected column index points past the shrunken table.
		clearSelection();
		int columnCount = getColumnCount();
		// Out-of-range indices are ignored, and the last remaining column is never deleted.
		if ( index >= 0 && index < columnCount && columnCount != 1) {
			Vector<Integer> colW = new Vector<Integer>();
			for ( int i = 0;i < columnCount;i++ ) {
				colW.add(Integer.valueOf(getColumnWidth(i)));
			}
			// The removed column's width is dropped and the rest are reapplied in order; e.g.
			// [50,80,60] minus column 1 gives [50,60].
			colW.remove(index);
			// The model dissolves merges touching the column and fires no event, hence the
			// explicit rebuild.
			model.removeColumn(index);
			createDefaultColumnsFromModel();
			for ( int i = 0; i < getColumnCount() && i < colW.size(); i++) {
				setColumnPreferredWidth(i, colW.get(i));
				setColumnWidth(i, colW.get(i));
			}
		}
	}
	
	public void deleteRow(int index){
		int rowCount = getRowCount();
		// Same rules as for columns: out-of-range indices are ignored and the last row stays.
		if ( index >= 0 && index < rowCount && rowCount != 1) {
			model.removeRow(index);
		}
	}
	
	public boolean isCellEditable(int row, int column) {
		if (editable) {
			// Cells covered by a merge are never editable; only a merge's top-left cell or an
			// unmerged cell can be.
			if (!model.isVisibleCell(row, column)) {
				return false;
			}
			return super.isCellEditable(row, column);
		} else {
			return false;
		}
	}

	public boolean isCombineFirstCell(int row, int column) {
		return model.isCombineFirstCell(row, column);
	}
    
    public int rowAtPoint(Point p) {
    	// Mirror of columnAtPoint: a point right of the last column gives -1 and is returned,
    	// otherwise the row is moved to the merge's top row.
    	int column = super.columnAtPoint(p);
    	if ( column < 0 ) {
			return column;
		}
    	int row = super.rowAtPoint(p);
    	if (row >= 0) {
    		row = model.visibleCell(row, column)[0];
    	}
    	return row;
    }

    public int rowAtPointSuper(Point p) {
    	return super.rowAtPoint(p);
    }

    /**
     * Applies one preferred width to every column.
     */
    public void setColumnPreferredWidth(int columnWidth) {
    	    TableColumnModel columnModel = getColumnModel();
    	    for (int i = 0; i < columnModel.getColumnCount(); i++) {
    	    	columnModel.getColumn(i).setPreferredWidth(columnWidth);
    	    }
    }
    
    public void setColumnPreferredWidth(int column,int columnWidth) {
	    getColumnModel().getColumn(column).setPreferredWidth(columnWidth);
}

    /**
     * Sets the current width of every column directly, leaving preferred widths unchanged.
     */
    public void setColumnWidth(int columnWidth) {
    	    TableColumnModel columnModel = getColumnModel();
    	    for (int i = 0; i < columnModel.getColumnCount(); i++) {
    	    	columnModel.getColumn(i).setWidth(columnWidth);
    	    }
    }

    public void setColumnWidth(int column,int columnWidth) {
    	getColumnModel().getColumn(column).setWidth(columnWidth);
}

    public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setReport(ReportDesignReport r) {
		this.fatherReport = r;
	}



	@Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
    }
    
    public boolean split(int row, int column) {
		// Returns false for negative indices or a cell in no merge; otherwise the whole merge
		// containing the cell is dissolved, whichever of its cells is given.
		if ( row >= 0 && column >= 0 ) {
			if ( model.split(row,column) ) {
				this.repaint();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
    
    public void split(int[] selectedRows, int[] selectedColumns) {
		// A merge is dissolved at the first of its cells visited; its later cells are then normal
		// and their split calls return false.
		for ( int row : selectedRows ) {
			for ( int column : selectedColumns ) {
				this.split(row,column);
			}
		}
	}
    
    public void setRowType(int row,String type){
    	// A null type is stored as "static"; row must be below the size of rowType, which holds
    	// one entry per row.
    	if(type == null){
    		type = "static";
    	}
    	model.rowType.setElementAt(type, row);
    }
    
    public String getRowType(int row){
    	// Rows added after construction hold null until a type is set.
    	return model.rowType.get(row);
    }
    
    public void setColumnType(int column,String type){
    	if(type == null){
    		type = "static";
    	}
    	// A null type is stored as "static"; column must be below the size of columnType, which
    	// holds one entry per column.
    	model.columnType.setElementAt(type, column);
    }
    
    public String getColumnType(int column){
    	return model.columnType.get(column);
    }
	
    
    public TableCell getValueAt(int row, int column) {
    	// The model constructor and both insert methods fill cells with TableCell objects, and
    	// this cast relies on that.
    	return (TableCell) super.getValueAt(row, column);
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
    	super.valueChanged(e);
    	// Row selection changes refresh the property table the same way column changes do.
    	if( !e.getValueIsAdjusting() ) {
    		fatherReport.refreshPropertyTable();
    	}
    }
    
    public void setBold(int[] selectedRows, int[] selectedColumns, boolean isSelected) {
		// Every cell in the rows-by-columns product is changed, including cells covered by a
		// merge, and the table is repainted once at the end.
		for (int row : selectedRows) {
			for (int column : selectedColumns) {
				TableCell cell = getValueAt(row, column);
				cell.setBold(this, isSelected);
			}
		}
		this.repaint();
	}
	
	public void setItalic(int[] selectedRows, int[] selectedColumns, boolean isSelected) {
		for (int row : selectedRows) {
			for (int column : selectedColumns) {
				TableCell cell = getValueAt(row, column);
				cell.setItalic(this, isSelected);
			}
		}
		this.repaint();
	}
	
	public void setAlign(int[] selectedRows, int[] selectedColumns, boolean horizontalAlign, int alignment) {
		for (int row : selectedRows) {
			for (int column : selectedColumns) {
				TableCell cell = getValueAt(row, column);
				cell.setAlign(horizontalAlign, alignment);
			}
		}
		this.repaint();
	}
    
    public void tableChanged(TableModelEvent e){
    	switch (e.getType()) {
    	default:
    		super.tableChanged(e);
    	}
    }

	/**
	 * Owning report, set through setReport; the focus listener and both selection handlers
	 * dereference it without a null check.
	 */
	private ReportDesignReport fatherReport;
    private boolean editable = true;
    
    /**
     * Resizes rows and columns by dragging grid lines: mouseMoved picks the mode from the
     * pointer's distance to the edges, mousePressed records a baseline, and mouseDragged applies
     * the offset.
     */
    class MouseAdapterListener extends MouseMotionAdapter implements MouseListener {

    	int oldY = 0;
    	int newY = 0;
    	int oldX = 0;
    	int newX = 0;
    	int row = 0;
    	int column = 0;
    	int oldHeight = 0;
    	int oldWidth = 0;
    	/**
    	 * drag arms row-height resizing and drag2 arms column-width resizing; both are on near a
    	 * corner.
    	 */
    	boolean drag = false;
    	boolean drag2 = false;
    	int increase = 0;
    	int increase2 = 0;

    	public MouseAdapterListener() {
    	}

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if(drag){    
		        // New size is the height at the press plus the pointer's travel, floored at 5 px;
		        // e.g. height 16 pressed at y=32 and dragged to y=40 gives 24, while dragging to
		        // y=10 gives -6, which becomes 5.
		        int value = oldHeight+e.getY()-oldY;  
		        if(value<5) {  
		        	ReportDesignTable.this.setRowHeight(row, 5);  
		        } else {  
		        	ReportDesignTable.this.setRowHeight(row, oldHeight+e.getY()-oldY);  
		        }   
	        }
			if(drag2){    
		        int value = oldWidth+e.getX()-oldX;  
		        if(value<5) {  
		        	ReportDesignTable.this.getColumnModel().getColumn(column).setPreferredWidth(5);
		        } else {  
		        	ReportDesignTable.this.getColumnModel().getColumn(column).setPreferredWidth(oldWidth+e.getX()-oldX);
		        }   
	        } 
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Uses the raw row so edges are found for each real row even inside a merged area.
			int onRow = ReportDesignTable.this.rowAtPointSuper(e.getPoint());  
			int height=0;
			// Summing the heights of rows 0 through onRow gives the bottom edge of the row under
			// the pointer; e.g. with 16 px rows, y=31 over row 1 gives an edge at 32, which is
			// within 3 px, so row resizing is armed.
			for(int i=0;i<=onRow;i++){
				height +=ReportDesignTable.this.getRowHeight(i);
			}
			if (Math.abs(height-e.getY())<3) {  
				drag = true;  
				ReportDesignTable.this.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));  
			}else{  
				drag = false; 
				ReportDesignTable.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			int onColumn = ReportDesignTable.this.columnAtPointSuper(e.getPoint()); 
			int width=0;
			for(int i=0;i<=onColumn;i++) {
				width +=ReportDesignTable.this.getColumnWidth(i);
			}
			// The four cases below cover every combination and set the final mode and cursor.
			boolean bRow = Math.abs(height-e.getY())<3;
			boolean bColumn = Math.abs(width-e.getX())<3;
			if ( bRow && !bColumn ) {
				drag = true;
				drag2 = false;
				ReportDesignTable.this.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR)); 
			}
			if ( !bRow && bColumn ) {
				drag = false;
				drag2 = true;
				ReportDesignTable.this.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR)); 
			}
			if ( !bRow && !bColumn ) {
				drag = false;
				drag2 = false;
				ReportDesignTable.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
			}
			if ( bRow && bColumn ) {
				drag = true;
				drag2 = true;
				ReportDesignTable.this.setCursor(new Cursor(Cursor.MOVE_CURSOR)); 
			}
	}

		@Override
		public void mousePressed(MouseEvent e) {
			// Swing sends mouseDragged instead of mouseMoved while a button is held, so the mode
			// chosen before the press stays fixed for the whole drag.
			oldY = e.getY();  
			// Only the bottom edge of the row under the pointer is detected, so this raw row is
			// the one whose edge was grabbed; the same holds for the column below.
			row = ReportDesignTable.this.rowAtPointSuper(e.getPoint());  
			oldHeight = ReportDesignTable.this.getRowHeight(row);
			oldX = e.getX();
			column = ReportDesignTable.this.columnAtPointSuper(e.getPoint());  
			oldWidth = ReportDesignTable.this.getColumnWidth(column);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			newY = e.getY();  
		 	// Puts the cursor back after a drag; the next mouseMoved chooses the mode again.
		 	ReportDesignTable.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
		}
    }
    
}
