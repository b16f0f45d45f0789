/*
 * Supplies chart series, categories and numeric values read straight from cells of a
 * BillFormTableModel2. Callers configure it either through initStatic, which parses text specs, or
 * through the add methods. categoryIndexes always hold row indexes and seriesIndexes column
 * indexes, and seriesInRow only swaps which list plays series and which plays category. Stored
 * rows are relative to the data, and offsetRowIndex shifts them past a header row before the model
 * is read. Cells the model reports as invalid yield empty text or 0.0 rather than an error.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.util.ArrayList;

import unnamed.CellIdList;

/**
	Grid绑定数据多维立方体。
*/
public class GridBindingDataCube extends IChartDataCube{

	public GridBindingDataCube(BillFormTableModel2 tableModel, boolean fixedRows) {
		this(tableModel, false, fixedRows);
	}

	public GridBindingDataCube(BillFormTableModel2 tableModel, boolean dynamicBinding, boolean fixedRows) {
		this.tableModel = tableModel;
		this.dynamicBinding = dynamicBinding;
		this.fixedRows = fixedRows;
	}

	/**
	 * Example: with static binding and fixedRows false, stored row 0 reads model row 1; with
	 * dynamic binding or fixedRows it reads row 0.
	 */
	private int offsetRowIndex(int rowIndex){
		if(!dynamicBinding && !fixedRows){//  动态的要算上表头，固定行已经算了，不能再算了
			rowIndex += 1;//跳过表头行
		}
		return rowIndex;
	}
	
	@Override
	public String getCategory(int categoryIndex) {
		// Category label cells go through the header offset, like series label cells. The text of
		// each cell is joined with no separator, and cells outside the model add "". Without
		// labels, the name is "Category" plus the 1-based index.
		if(!this.categoryCellSpans.isEmpty() && categoryIndex < this.categoryCellSpans.size()) {
			String categoryResult = "";
			CellIdList cellIdList = this.categoryCellSpans.get(categoryIndex);
			for(CellID cellID : cellIdList.cells) {
				int myRow = offsetRowIndex(cellID.rowIndex);
				Object dataValue = "";
				if(tableModel.isValid(myRow, cellID.columnIndex)) {
					dataValue = tableModel.getValueAt(myRow, cellID.columnIndex);
				}
				categoryResult += VariantConvertor.toString(dataValue);
			}
			return categoryResult;
		} else{
			return "Category" + (categoryIndex + 1);
		}
	}

	/**
	 * Counts follow the swap in getValue: with seriesInRow, the categories are the column list.
	 */
	@Override
	public int getCategoryCount() {
		if(seriesInRow) {
			return this.seriesIndexes.size();
		} else {
			return this.categoryIndexes.size();
		}
	}

	@Override
	public String getSeries(int seriesIndex) {
		// With no label cells, or an index at or past the number of label lists, a generated name
		// is returned; for example, index 0 becomes "Series1".
		if(!this.seriesCellSpans.isEmpty() && seriesIndex < this.seriesCellSpans.size()) {
			String result = "";
			CellIdList cellIdList = this.seriesCellSpans.get(seriesIndex);
			for(CellID cellID : cellIdList.cells) {
				// Series label cells go through the header offset, as category label cells do.
				int myRow = offsetRowIndex(cellID.rowIndex);
				Object dataValue = "";
				if(tableModel.isValid(myRow, cellID.columnIndex)) {
					dataValue = tableModel.getValueAt(myRow, cellID.columnIndex);
				}
				result += VariantConvertor.toString(dataValue);
			}
			return result;
		} else {
			return "Series" + (seriesIndex + 1);
		}
	}

	@Override
	public int getSeriesCount() {
		if(seriesInRow) {
			return this.categoryIndexes.size();
		} else {
			return this.seriesIndexes.size();
		}
	}

	/**
	 * With seriesInRow, seriesIndex picks a row from categoryIndexes and categoryIndex picks a
	 * column from seriesIndexes; otherwise categoryIndex picks the row and seriesIndex the column.
	 * An index past either list throws IndexOutOfBoundsException from ArrayList.get. An invalid
	 * cell stays 0.0, and a value VariantConvertor cannot convert is caught, also giving 0.0.
	 */
	@Override
	public double getValue(int seriesIndex, int categoryIndex) {
		int rowIndex = 0; 
		int columnIndex = 0;
		if(seriesInRow) {
			rowIndex = this.categoryIndexes.get(seriesIndex).intValue();
			columnIndex = this.seriesIndexes.get(categoryIndex).intValue();
		} else {
			rowIndex = this.categoryIndexes.get(categoryIndex).intValue();
			columnIndex = this.seriesIndexes.get(seriesIndex).intValue();
		}

		int offsetRowIndex = offsetRowIndex(rowIndex);
		Object curValue = 0.0;
		if(tableModel.isValid(offsetRowIndex, columnIndex)) {
			curValue = tableModel.getValueAt(offsetRowIndex, columnIndex);
		}
		double result = 0.0;
		try{
			result = VariantConvertor.toDouble(curValue);
		} catch(Throwable ex) {
		}
		return result;
	}

	/**
	 * Clears only the four index and label lists; seriesInRow, the title strings, the stored specs
	 * and the binding mode are kept.
	 */
	public void resetSettings() {
		this.seriesCellSpans.clear();
		this.categoryCellSpans.clear();
		this.seriesIndexes.clear();
		this.categoryIndexes.clear();
	}

	public void setSeriesInRow(boolean seriesInRow) {
		this.seriesInRow = seriesInRow;
	}

	public void addSeriesIndex(int seriesIndex) {
		this.seriesIndexes.add(seriesIndex);
	}

	public void addCategoryIndex(int categoryIndex) {
		this.categoryIndexes.add(categoryIndex);
	}

	public void addSeriesLabel(int rowIndex, int columnIndex) {
		CellIdList cellIdList = new CellIdList(rowIndex, columnIndex);
		this.seriesCellSpans.add(cellIdList);
	}

	public void addCategoryLabel(int rowIndex, int columnIndex) {
		CellIdList cellIdList = new CellIdList(rowIndex, columnIndex);
		this.categoryCellSpans.add(cellIdList);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setSeriesLabel(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	public String getSeriesLabel() {
		return this.seriesLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}

	public String getCategoryLabel() {
		return this.categoryLabel;
	}

	/**
	 * The specs are stored before the early return, so in dynamic binding with readDynamicSettings
	 * only the strings change and the lists keep their contents; otherwise the lists are cleared
	 * and rebuilt from the specs.
	 */
	public void initStatic(String categorySpec, String seriesSpec, String categoryIndexSpec, String seriesIndexSpec, boolean readDynamicSettings, boolean resetSettings) {
		this.categorySpec = categorySpec;
		this.seriesSpec = seriesSpec;
		this.categoryIndexSpec = categoryIndexSpec;
		this.seriesIndexSpec = seriesIndexSpec;
		if(readDynamicSettings && this.getBindingType() != 0) {
			return;
		}
		resetSettings();
		// Label spec format: labels are separated by ';', each a ':'-separated list of "row,col"
		// cells, with empty parts skipped. For example, "0,1:0,2;1,1" gives two labels, the first
		// joining cells (0,1) and (0,2). A part without a comma makes substring(0, -1) throw
		// StringIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
		if(!seriesSpec.isEmpty()) {
			for(String myStr: seriesSpec.split(";")) {
				String[] split = myStr.split(":");
				CellIdList cellList = new CellIdList();
				for(String posStr: split) {
					if(posStr.isEmpty()) {
						continue;
					}
					int index = posStr.indexOf(',');
					int row = Integer.parseInt(posStr.substring(0, index));
					int column = Integer.parseInt(posStr.substring(index+1));
					cellList.addCell(row, column);
				}
				seriesCellSpans.add(cellList);
			}
		}
		if(!categorySpec.isEmpty()) {
			for(String myStr: categorySpec.split(";")){
				String[] split = myStr.split(":");
				CellIdList cellList = new CellIdList();
				for(String posStr: split){
					if(posStr.isEmpty()){
						continue;
					}
					int index = posStr.indexOf(',');
					int row = Integer.parseInt(posStr.substring(0, index));
					int column = Integer.parseInt(posStr.substring(index+1));
					cellList.addCell(row, column);
				}
				categoryCellSpans.add(cellList);
			}
		}
		// Index specs are comma lists such as "1,2,3" and are read only when both are non-empty,
		// so a single one leaves both index lists empty after the reset.
		if(!categoryIndexSpec.isEmpty() && !seriesIndexSpec.isEmpty()) {
			for(String myStr: categoryIndexSpec.split(",")) {
				addCategoryIndex(Integer.parseInt(myStr));
			}
			for(String myStr: seriesIndexSpec.split(",")) {
				addSeriesIndex(Integer.parseInt(myStr));
			}
		}
	}
	
	public void setDynamicBinding(boolean dynamicBinding){
		this.dynamicBinding = dynamicBinding;
	}

	public int getBindingType() {
		if(dynamicBinding){
			return 1;
		}

		return 0;
	}

	/**
	 * Takes a model row that already includes any header offset, plus a raw column. Returns true
	 * when the row is a category row and the column a series column, or when the exact cell is a
	 * category or series label cell.
	 */
	public boolean isInRange(int row, int column) {
		boolean rowF = false;
		boolean columnF = false;
		for(Integer cell : categoryIndexes){
			if(offsetRowIndex(cell) == row ){
				rowF = true;
				break;
			}
		}
		for( Integer cell : seriesIndexes ){
			// column is an int, so cell is unboxed and compared by value rather than by reference.
			if( cell == column ){
				columnF = true;
				break;
			}
		}
		if(!rowF || !columnF){
			for(CellIdList cellList : categoryCellSpans){
				for(CellID cell : cellList.cells){
					if(offsetRowIndex(cell.rowIndex) == row && cell.columnIndex == column ){
						rowF = true;
						columnF = true;
						break;
					}
				}
			}
			if(!rowF || !columnF){
				for(CellIdList cellList : seriesCellSpans){
					for(CellID cell : cellList.cells){
						if(offsetRowIndex(cell.rowIndex) == row && cell.columnIndex == column ){
							rowF = true;
							columnF = true;
							break;
						}
					}
				}
			}
		}
		return rowF && columnF ;
	}
	
	private BillFormTableModel2 tableModel = null;
	private boolean fixedRows = false;
	boolean seriesInRow = false;
	ArrayList<Integer> seriesIndexes = new ArrayList<Integer>();
	/**
	 * Row indexes before the header offset, in the order they were added.
	 */
	ArrayList<Integer> categoryIndexes = new ArrayList<Integer>();
	ArrayList<CellIdList> seriesCellSpans = new ArrayList<CellIdList>();
	ArrayList<CellIdList> categoryCellSpans = new ArrayList<CellIdList>();
	private String title = "";
	private String seriesLabel = "";
	private String categoryLabel = "";
	/**
	 * The last specs passed to initStatic, kept even when it returns early.
	 */
	String seriesSpec = "";
	String categorySpec = "";
	String categoryIndexSpec = "";
	String seriesIndexSpec = "";
	
	private boolean dynamicBinding = false;
}
