/*
 * A Swing panel that holds an ordered list of design tables, stacks them vertically, and reads and
 * writes them as a dom4j document. The constructor turns each "Span" element into a table,
 * applying table fonts, per-cell fonts, borders and merges, and loads page settings into the main
 * frame's paper; generateXML rebuilds the document in the same shape. It also presents all tables
 * as one TableModel by concatenating their rows, and getTableByRow maps a global row to a table
 * and local row. Editing commands act only on the table held in selectedTable.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.dom4j.Document;
import org.dom4j.Element;

public class ReportDesignReport extends JPanel implements TableModel
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Order here is display order (repaintTable uses the index as gridy), the row order of the
	 * combined TableModel view, and the order of Span elements in the XML.
	 */
	private Vector<ReportDesignTable> tableList = new Vector<ReportDesignTable>();
	/**
	 * Null when nothing is selected; set through clearSelectionExceptThis and reset by
	 * clearSelection and both deleteTable methods.
	 */
	private ReportDesignTable selectedTable;
	private Document document;
	private String reportName;
	
	private String FileDir;
	
	
	
	public String getFileDir() {
		return FileDir;
	}

	public void setFileDir(String fileDir) {
		FileDir = fileDir;
	}

	public Document generateXML() {
		// Discards the previous content so the output holds only the current tables; document must
		// be non-null, set by the constructor or setDocument.
		document.clearContent();
		Element eReport = document.addElement("Report");
		eReport.addAttribute("ReportName", reportName);
		// Page settings are written into the Report element before the Span elements.
		ReportDesignMainFrame.getInstance().left.getPaper().getPageInfo().generateXML(eReport);
		
		for (ReportDesignTable table: tableList) {
			Element eTable = eReport.addElement("Span");
			Element eColumns = eTable.addElement("Columns");
			Element eRows = eTable.addElement("Rows");
			Element eCombines = eTable.addElement("Combines");
			Font tableFont = table.getFont();
			// The table font becomes the default; cells get Font, Size or Style attributes only
			// where they differ, and the constructor falls back to the table font for any missing
			// one.
			eTable.addAttribute("Font", tableFont.getName())
						.addAttribute("Size", String.valueOf(tableFont.getSize()))
						.addAttribute("Style", String.valueOf(tableFont.getStyle()));
			for (int j = 0; j < table.getColumnCount(); j++) {
				eColumns.addElement("Column")
							.addAttribute("ColumnWidth", String.valueOf(table.getColumnWidth(j)))
							.addAttribute("ColumnType", table.getColumnType(j));
			}
			for (int j = 0; j < table.getRowCount(); j++) {
				Element eRow = eRows.addElement("Row")
										.addAttribute("RowHeight", String.valueOf(table.getRowHeight(j)))
										.addAttribute("RowType", table.getRowType(j));
				for (int k = 0; k < table.getColumnCount(); k++) {
					// Each Row gets one Cell per column, so the loader can read cells by their
					// position in the row.
					TableCell cell = table.getValueAt(j, k);
					Element eCell = eRow.addElement("Cell");
					cell.generateXML(eCell);
					cell.format();
					Font cellFont = cell.getFont();
					// A null cell font means the cell uses the table font, so no font attributes
					// are written.
					if (cellFont != null) {
						if (!cellFont.getName().equals(tableFont.getName())) {
							eCell.addAttribute("Font", cellFont.getName());
						}
						if (cellFont.getSize() != tableFont.getSize()) {
							eCell.addAttribute("Size", String.valueOf(cellFont.getSize()));
						}
						if (cellFont.getStyle() != tableFont.getStyle()) {
							eCell.addAttribute("Style", String.valueOf(cellFont.getStyle()));
						}
						
					}					
				}
			}
			// A second pass writes one Combine per merged region, only at a cell where
			// isCombineFirstCell is true; for example a 2-row by 3-column merge starting at row 1,
			// column 0 gives Row=1 Column=0 SpanRow=2 SpanColumn=3.
			for (int j = 0; j < table.getRowCount(); j++) {
				for (int k = 0; k < table.getColumnCount(); k++) {
					if (table.isCombineFirstCell(j, k)) {
						int[] span = table.getSpan(j, k);
						eCombines.addElement("Combine")
									.addAttribute("Row", String.valueOf(j))
									.addAttribute("Column", String.valueOf(k))
									.addAttribute("SpanRow", String.valueOf(span[0]))
									.addAttribute("SpanColumn", String.valueOf(span[1]));
					}
				}
			}
		}
		return document;
	}
	
	/**
	 * One try block covers the whole parse. The first bad attribute or missing child element stops
	 * loading and is rethrown to the caller, so a partly loaded report is never built.
	 */
	public ReportDesignReport(Document document) {
		this.document = document;
		
		// 从document上解析出tableList
		try {
			Element eReport = document.getRootElement();
			
			// A missing or empty name becomes "NoName", and generateXML writes that value back.
			reportName = eReport.attributeValue("ReportName");
			if (reportName == null || reportName.isEmpty()) {
				reportName = "NoName";
			}
			// 获取界面的对象
			ReportDesignMainFrame.getInstance().left.getPaper().getPageInfo()
					.creatByXML(eReport);
			ReportDesignMainFrame.getInstance().left.getPaper().reSetPageInfo();
			
			for (Iterator<?> i = eReport.elements("Span").iterator(); i.hasNext();) {
				Element eTable = (Element)i.next();
				// Columns, Rows and Combines are all required; a missing one is null, and the
				// NullPointerException on the next lines ends the load.
				Element eColumns = eTable.element("Columns");
				Element eRows = eTable.element("Rows");
				Element eCombines = eTable.element("Combines");
			
				int columnCount = eColumns.elements("Column").size();
				int rowCount = eRows.elements("Row").size();
				int combineCount = eCombines.elements("Combine").size();
				// The grid is sized from the element counts before any attribute is applied.
				ReportDesignTable table = new ReportDesignTable(rowCount, columnCount);
				
				String size = eTable.attributeValue("Size"), style = eTable.attributeValue("Style"), font = eTable
						.attributeValue("Font");
				// Missing font parts fall back to the table's current font. For example, Size="14"
				// alone keeps the family and style through deriveFont. When Font is given, the
				// size is passed as an int. Size is parsed as an integer, so "10.5" fails.
				if (size != null || style != null || font != null) {
					int iStyle = style == null ? table.getFont().getStyle() : Integer.parseInt(style);
					float fSize = size == null ? table.getFont().getSize() : Integer.parseInt(size);
					if (font == null) {
						table.setFont(table.getFont().deriveFont(iStyle, fSize));
					} else {
						table.setFont(new Font(font, iStyle, (int)fSize));
					}
				}
				// The table is added before it is filled, and addTable sets its back-reference to
				// this report.
				addTable(table);
				for (int j = 0; j < columnCount; j++) {
					Element eColumn = (Element)eColumns.elements("Column").get(j);
					table.setColumnPreferredWidth(j, Integer.parseInt(eColumn.attributeValue("ColumnWidth")));
					table.setColumnType(j, eColumn.attributeValue("ColumnType"));
					
				}
				for (int j = 0; j < rowCount; j++) {
					Element eRow = (Element)eRows.elements("Row").get(j);
					table.setRowHeight(j, Integer.parseInt(eRow.attributeValue("RowHeight")));
					table.setRowType(j, eRow.attributeValue("RowType"));
					int cellCount = eRow.elements("Cell").size();
					for (int k = 0; k < cellCount; k++) {
						Element eCell = (Element)eRow.elements("Cell").get(k);
						TableCell cell = table.getValueAt(j, k);
						cell.creatByXML(eCell);
						// set cell font
						font = eCell.attributeValue("Font");
						size = eCell.attributeValue("Size");
						style = eCell.attributeValue("Style");
						if (size != null || style != null || font != null) {
							// A cell falls back to the table font set above, not to any font the
							// cell already has; Style="1" alone on a cell in a 12-point table
							// gives a style-1, 12-point copy of the table font.
							int iStyle = style == null ? table.getFont().getStyle() : Integer.parseInt(style);
							float fSize = size == null ? table.getFont().getSize() : Integer.parseInt(size);
							if (font == null) {
								cell.setFont(table.getFont().deriveFont(iStyle, fSize));
							} else {
								cell.setFont(new Font(font, iStyle, (int)fSize));
							}
						}
						// Border is optional, and ensureBorderInfo is called only when the element
						// is present.
						Element eBorder = eCell.element("Border");
						if (eBorder != null) {
							cell.ensureBorderInfo().creatByXML(eBorder);
						}
					}
					
				}
				// Merges are applied only after every cell has been loaded.
				for (int j = 0; j < combineCount; j++) {
					Element eCombine = (Element)eCombines.elements("Combine").get(j);
					int[] span = {Integer.parseInt(eCombine.attributeValue("SpanRow")), 
									Integer.parseInt(eCombine.attributeValue("SpanColumn"))};
					int row = Integer.parseInt(eCombine.attributeValue("Row"));
					int column = Integer.parseInt(eCombine.attributeValue("Column"));
					table.combine(span, row, column);
				}
			}
			
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Malformed report document", e);
		}
		// One table per grid row, anchored to the top left.
		setLayout(new GridBagLayout());
		setBackground(null);
		
		// Built here because repaintTable, called below, reuses this field.
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		
		setBackground(null);
		setOpaque(false);
		repaintTable();
		
	}
	
	/**
	 * Shared by repaintTable, which changes only gridy for each table.
	 */
	private GridBagConstraints c;
	
	
	/**
	 * Rebuilds the child components from tableList. addTable and deleteTable do not call this, so
	 * a caller must call it afterwards for the change to appear.
	 */
	public void repaintTable() {
		this.removeAll();
		for (int i = 0; i < getTableCount(); i++) {
			c.gridy = i;
			ReportDesignTable table = getTable(i);
			this.add(table, c);
		}
		validate();
		repaint();	
	}
	
	public void addTable() {
		ReportDesignTable table = new ReportDesignTable();
		addTable(table);
	}
	public void insertTable() {
		ReportDesignTable table = new ReportDesignTable();
		insertTable(table);
	}
	
	public void addTable(ReportDesignTable table) {
		addTable(this.getTableCount(), table);
	}
	
	/**
	 * Inserts before the selected table, pushing it down; with no selection, getSelectedTableIndex
	 * returns -1 and the table is appended.
	 */
	public void insertTable(ReportDesignTable table) {
		int index = this.getSelectedTableIndex();
		if (-1 == index) {
			index = this.getTableCount();
		}
		addTable(index, table);
	}
	
	/**
	 * The index must be between 0 and the table count, or Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addTable(int index, ReportDesignTable table) {
		tableList.add(index, table);
		table.setReport(this);
	}
	@Override
	public void addTableModelListener(TableModelListener l) {
		
	}
	void clearSelection() {
		for (ReportDesignTable table: tableList) {
			table.clearSelection();
		}
		selectedTable = null;
	}
	/**
	 * Makes thisTable the selection and clears all others; passing null clears every table and
	 * leaves selectedTable null.
	 */
	void clearSelectionExceptThis(ReportDesignTable thisTable) {
		for (ReportDesignTable table: tableList) {
			if (table != thisTable)
				table.clearSelection();
		}
		selectedTable = thisTable;
	}
	
	/**
	 * Selection is cleared even when a table other than the selected one is removed.
	 */
	public void deleteTable(int index) {
		tableList.remove(index);
		selectedTable = null;
	}
	
	public void deleteTable(ReportDesignTable table) {
		tableList.remove(table);
		selectedTable = null;
	}
	
	
	public String get_name() {
		return reportName;
	}
	public int getTableCount() {
		return tableList.size();
		
	}
	public Class<?> getColumnClass(int columnIndex)
	{
		
		return null;
	}
	/**
	 * The tables can differ in width, so the model reports the widest one.
	 */
	public int getColumnCount() {
		int columnCount = 0;
		if (tableList != null) {
			for (ReportDesignTable table : tableList) {
				columnCount = Math.max(table.getColumnCount(), columnCount);
			}
		}
		return columnCount;
	}
	public String getColumnName(int columnIndex)
	{
		
		return null;
	}
	public Document getDocument() {
		return document;
	}
	public String getReportName() {
		return reportName;
	}
	/**
	 * Converts a row local to table into a global row: the row counts of earlier tables plus row.
	 * With tables of 3 and 5 rows, row 2 of the second gives -1+3, then +2+1, which is 5. Returns
	 * -1 when the table is not in the list.
	 */
	public int getRow(ReportDesignTable table, int row) {
		int r = -1;

		if (tableList.contains(table)) {
			int i = 0;
			while (table != tableList.get(i)) {
				r += tableList.get(i++).getRowCount();
			}
			r += row + 1;
		}

		return r;
	}
	/**
	 * The sum of all tables' rows, matching the concatenated view used by getTableByRow.
	 */
	public int getRowCount() {
		int rowCount = 0;
		if (tableList != null) {
			for (ReportDesignTable table : tableList) {
				rowCount += table.getRowCount();
			}
		}
		return rowCount;
	}
	public ReportDesignTable getSelectedTable() {
		return selectedTable;
	}
	public int getSelectedTableIndex() {
		return tableList.indexOf(selectedTable);
	}
	public ReportDesignTable getTable(int index) {
		return tableList.get(index);
	}
	/**
	 * Subtracts each table's row count until the remainder goes negative, then adds it back. With
	 * tables of 3 and 5 rows, row 4 gives 4-3=1, then 1-5=-4, so it returns the second table with
	 * local row 1. Returns null when the row is at or past the total.
	 */
	private Object[] getTableByRow(int row) {		
		Object[] obj = new Object[2];
		int r = row;
		for (ReportDesignTable table : tableList) {
			r -= table.getRowCount();
			if (r < 0) {
				r += table.getRowCount();				
				row = r;
				obj[0] = table;
				obj[1] = row;
				return obj;
			}
		}
		return null;
	}
	/**
	 * A row past the end gives null rather than an exception.
	 */
	public TableCell getValueAt(int rowIndex, int columnIndex)
	{
		Object[] obj = getTableByRow(rowIndex);
		if (obj == null) {
			return null;
		}
		ReportDesignTable table = (ReportDesignTable) obj[0];
		return table.getValueAt((Integer) obj[1], columnIndex);
	}
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		
		return false;
	}				
	public void removeTableModelListener(TableModelListener l)
	{
		
	}
	public void set_name(String _name) {
		this.reportName = _name;
	}
	public void setDocument(Document document) {
		this.document = document;
	}
	/**
	 * This and the other row, column, merge and font commands do nothing when no table is
	 * selected.
	 */
	public void appendRow() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.insertRow(table.getRowCount());
		}
	}
	public void insertRow() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.insertRow(table.getSelectedRow());
		}
	}
	public void removeRow() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.deleteRow(table.getSelectedRow());
		}
	}
	public void appendColumn() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.insertColumn(table.getColumnCount());
		}
	}
	
	public void insertColumn() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.insertColumn(table.getSelectedColumn());
		}
	}
	
	public void removeColumn() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.deleteColumn(table.getSelectedColumn());
		}
	}
	public void mergeCells() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.combine(table.getSelectedRows(), table.getSelectedColumns());
		}
	}
	public void splitCells() {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.split(table.getSelectedRows(), table.getSelectedColumns());
		}
	}
	
	public void setBold(boolean isSelected) {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.setBold(table.getSelectedRows(), table.getSelectedColumns(), isSelected);
		}
	}
	public void setItalic(boolean isSelected) {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.setItalic(table.getSelectedRows(), table.getSelectedColumns(), isSelected);
		}
	}
	
	/**
	 * Unlike the other commands, this refreshes the property panel and toolbar even when no table
	 * is selected.
	 */
	public void setAlign(boolean horizontalAlign, int alignment) {
		ReportDesignTable table = getSelectedTable();
		if (null != table) {
			table.setAlign(table.getSelectedRows(), table.getSelectedColumns(), horizontalAlign, alignment);
		}
		refreshPropertyTable();
	}
	/**
	 * Goes through clearSelectionExceptThis so the other tables lose their selection.
	 */
	public void setSelectedTable(ReportDesignTable yTable) {
		clearSelectionExceptThis(yTable);
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		Object[] obj = getTableByRow(rowIndex);
		if (obj == null) {
			return ;
		}
		ReportDesignTable table = (ReportDesignTable) obj[0];
		rowIndex = (Integer) obj[1];
		table.setValueAt(aValue, rowIndex, columnIndex);
	}
	
	protected TableCell getSelectedElement() {
		return null;

	}
	
	/**
	 * Reads bold, italic and alignment from the selected cell, using the cell font over the table
	 * font. With a table but no selected cell, bold and italic come from the table font and both
	 * alignments stay 0. With no table, everything stays false or 0 and an empty SelectObject is
	 * sent. The results go to the right panel and the toolbar.
	 */
	public void refreshPropertyTable() {
		SelectObject selectObject = null;
		ReportDesignTable table = selectedTable;
		boolean bold = false, italic = false;
		int vertical = 0, horizontal = 0;
		if (table != null) {
			Font font = table.getFont();
			int row = table.getSelectedRow(), column = table.getSelectedColumn();
			if (row >= 0 && column >= 0) {
				TableCell me = table.getValueAt(row, column);
				vertical = me.getRenderer().getVerticalAlignment();
				horizontal = me.getRenderer().getHorizontalAlignment();
				if (me.getFont() != null) {
					font = me.getFont();
				}
				selectObject = new SelectObject(table, this.getSelectedTableIndex(), row, column, me, font);
			}
			bold = font.isBold();
			italic = font.isItalic();
		}
		if (selectObject == null) {
			selectObject = new SelectObject();
		}
		ReportDesignMainFrame.getInstance().right.setElementToTable(selectObject);
		ReportDesignMainFrame.getInstance().toolBar.setButtonSelected(bold, italic, vertical, horizontal);		
	}
	/**
	 * Each repaint first resizes the paper to this panel's preferred size, so the paper follows
	 * the size of the tables.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		ReportDesignMainFrame.getInstance().left.getPaper().autoSize(getPreferredSize());
		super.repaint(tm, x, y, width, height);
	}
	
}
