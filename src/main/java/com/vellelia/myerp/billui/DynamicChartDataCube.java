/*
 * Builds chart values from one grid of a bill viewer, either as a single record read from
 * fixed-row values or as one row per matching data or subtotal row. load picks the path from the
 * chart's source row type. Both paths fill data, the two title lists and the two counts that
 * getValue, getSeries, getCategory and the count getters read, so load must run before them. The
 * constructor splits the chart's Series or Category setting on semicolons into fieldList, and
 * field holds the other setting, whose captions title each row. With column expansion on, doExpand
 * merges rows that share a caption and every other value.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class DynamicChartDataCube extends IChartDataCube {
	/**
	 * One chart row. data holds one value per source column, name is the unique title shown on the
	 * chart, and compareName is the raw caption used to decide which rows merge. groupValue and
	 * the two expand indexes are set only on the column-expansion path.
	 */
	class Row{
		String name = null;
		String compareName = null;
		double[] data = null;
		int size = -1;
		String groupValue = null;
		int expandRowIndex = -1;
		int expandcloumnIndex = -1;
		public Row(int size) {
			this.size = size;
			data = new double[size];
		}
		public void setValue(int index, double value) {
			data[index] = value;
		}
		public double getValue(int index) {
			return data[index];
		}
	}
	private BillViewer bv = null;
	private BillMetaUIChart bc = null;
	/**
	 * When true, each Row is a series and its values are categories; when false, getValue and both
	 * load methods swap the roles.
	 */
	private boolean seriesInRow = false;
	private int seriesCount = -1;
	private int categoryCount = -1;
	private ArrayList<String> categoryTitles = null;
	private ArrayList<String> seriesTitles = null;
	private ArrayList<String> fieldList = null;
	private String field = null;
	private ArrayList<Row> data = null;
	
	/**
	 * Position in sourceFields of the column that expansion spreads out; it stays -1 until
	 * dataRowDataLoad finds that column.
	 */
	private int expandCoulmnIndex = -1;
	/**
	 * Maps each group caption to its column in columnNames, in the order the captions were first
	 * met.
	 */
	private HashMap<String, Integer> expandedCoulmnIndexs = null;
	
	public DynamicChartDataCube(BillViewer bv, BillMetaUIChart bc) {
		super();
		this.seriesInRow = bc.SeriesInRow;
		this.bc = bc;
		this.bv = bv;
		fieldList = new ArrayList<String>();
		if (this.seriesInRow) {
			this.field = bc.Category;
			for (String s : bc.Series.split(";")) {
				fieldList.add(s);
			}
		} else {
			this.field = bc.Series;
			for (String s : bc.Category.split(";")) {
				fieldList.add(s);
			}
		}
	}

	@Override
	public int getBindingType() {
		return 1;
	}

	@Override
	public double getValue(int seriesIndex, int categoryIndex) {
		// An index past the loaded data is printed and read as 0.0 instead of being thrown to the
		// caller.
		try {
			if (this.seriesInRow) {
				return data.get(seriesIndex).getValue(categoryIndex);
			} else {
				return data.get(categoryIndex).getValue(seriesIndex);
			}
		} catch (IndexOutOfBoundsException ex) {
			ex.printStackTrace();
			return 0.0;	
		}		
	}

	@Override
	public String getCategory(int index) {
		return categoryTitles.get(index);
	}

	@Override
	public String getSeries(int index) {
		return seriesTitles.get(index);
	}

	@Override
	public int getSeriesCount() {
		return seriesCount;
	}

	@Override
	public int getCategoryCount() {
		return categoryCount;
	}

	@Override
	public boolean isInRange(int rowIndex, int columnIndex) {
		return true;
	}

	@Override
	public void setTitle(String title) {
		
	}

	@Override
	public String getTitle() {
		return this.bc.Title;
	}

	@Override
	public void setCategoryLabel(String label) {
		
	}

	@Override
	public String getCategoryLabel() {
		return this.bc.CategoryLabel;
	}

	@Override
	public void setSeriesLabel(String label) {
		
	}

	@Override
	public String getSeriesLabel() {
		return this.bc.SeriesLabel;
	}

	@Override
	public void load() throws Throwable {
		if (this.bc.SourceRowType == ERowType.etFIXROW) {
			fixRowDataLoad();
		} else {
			dataRowDataLoad();
		}
	}

	private void dataRowDataLoad() throws Throwable {
		ArrayList<String> sourceFields = new ArrayList<String>(this.fieldList);
		int gridIndex = bc.GridIndex;
		BillMetaLinkedTable metaTable = bv.getMetaTable();
		// 扩展字段的父字段，从source中移除
		LinkedHashSet<String> expandSourceSet = new LinkedHashSet<String>();
		// Only data and extended-row sources swap linked parent fields for their expanded fields;
		// a subtotal source keeps the configured list.
		if (bc.SourceRowType == ERowType.etDATAROW || bc.SourceRowType == ERowType.etEXTENDROW) {
			for (BillMetaField bm : metaTable.getDtlFields(gridIndex).values()) {
				if (bm.Expand && bm.getLinkDataFld() != null) {
					String root = bm.getLinkDataFld().Key;
					// The expanded field is inserted before its parent, and the parent is recorded
					// so it is removed below. Example: [A, B], with B expanded to C, becomes
					// [A, C, B], then [A, C].
					int index = sourceFields.indexOf(root);
					if (index >= 0) {
						sourceFields.add(index, bm.Key);
						expandSourceSet.add(root);
					}
				}
				
			}
			for (String root: expandSourceSet) {
				// root is a String, so this removes by value, not by position.
				sourceFields.remove(root);	
			}
		}
		this.data = new ArrayList<Row>();
		int rowCount = 0;
		BillFormTableModel2 model = bv.getBillForm().getGrid(bc.GridIndex).getModel();
		ArrayList<String> fieldValues = new ArrayList<String>();
		bv.setActiveGrid(gridIndex);
		boolean isSourceSubTotal = (bc.SourceRowType == ERowType.etSUBTOTALROW);
		boolean useCoulmnExpand = bc.useCoulmnExpand;
		String extendCoulmn = bc.expandCoulmn;
		String extendGroupCoulmn= bc.expandGroupCoulmn;
		
		LinkedHashSet<String> set = new LinkedHashSet<String>(); 
		for (int i = bv.getFirstDataRow(gridIndex); i < model.getRowCount(); i++) {
			bv.setActiveRow(i);
			if (this.isDataSourceRow(model.getRowByIndex(i).bookmark, isSourceSubTotal)) {
				bv.getValue(field);
				String rawCaption = bv.getCaption(gridIndex, i, this.field);
				// Titles must be unique, so a second row captioned East becomes East_1, while
				// compareName keeps East for merging.
				String caption = addDataToList(fieldValues, rawCaption == null ? "" : rawCaption.toString());				
				Row row = new Row(sourceFields.size());
				row.name =caption;	
				row.compareName =rawCaption == null ? "" : rawCaption;
				this.data.add(row);
				rowCount++;
				for (int index = 0; index < sourceFields.size(); index++) {
					Object ov = bv.getValue(sourceFields.get(index));
					// A null cell counts as 0; any other value is parsed from its text, so a
					// non-numeric cell throws out of load.
					Double dv = ov == null ? 0 : Double.parseDouble(ov.toString());
					row.setValue(index, dv);
				}		
				
				//列拓展 所有列值集合
				if (useCoulmnExpand) {
					bv.getValue(extendGroupCoulmn);
					String Groupvalue = bv.getCaption(gridIndex, i, extendGroupCoulmn);
					// The set keeps each group caption once, in first-seen order, and that order
					// fixes the order of the expanded columns.
					set.add(Groupvalue);
					row.groupValue = Groupvalue;
				}
			}
		}
		ArrayList<String> columnNames = new ArrayList<String>();  
		
		for (int i = 0; i < sourceFields.size(); i++) {
			String fieldKey = sourceFields.get(i);
			BillMetaField bmf = metaTable.MetaFields.Item(fieldKey);
			String value = bmf.Caption;
			// 源字段的Caption
			if (bmf.getLinkDataFld() == null) { 
				// The expand column gets no title of its own: it is replaced by one title per
				// group caption, and continue skips the addDataToList below.
				if (useCoulmnExpand && fieldKey.equalsIgnoreCase(extendCoulmn)) {
					//列拓展起始列位置
					expandCoulmnIndex =i;
					// 拓展 使用HashMap
					expandedCoulmnIndexs=new HashMap<String,Integer>();
					for (String column : set) {
						addDataToList(columnNames, column);
						expandedCoulmnIndexs.put(column, columnNames.size()-1);
					}
					continue;
				}
			} else {
				//抬头值 (使用第一行当期行数据 取录入值)
				value = bv.getCaption(gridIndex, bv.getFirstDataRow()-1, bmf.Key);
			}
			addDataToList(columnNames, value);	
		}
		// Expansion replaces data with merged rows, so the row count and row titles are rebuilt;
		// the new titles are the raw captions copied from compareName.
		if (useCoulmnExpand && data.size()>0) {
			this.doExpand();			
			rowCount = data.size();
			fieldValues.clear();
			for (Row row : data) {
				fieldValues.add(row.name);
			}
		}
		
		if (this.seriesInRow) {
			seriesCount = rowCount;
			categoryCount = columnNames.size();
			seriesTitles = fieldValues;
			categoryTitles = columnNames;
		} else {
			seriesCount = columnNames.size();
			categoryCount = rowCount;
			seriesTitles = columnNames;
			categoryTitles = fieldValues;
		}
	}
	
	/**
	 * Walks the rows in order: a row merges into the first earlier leader it matches in
	 * canbeExtend, or else it leads a new merged row, so entry k of firstRowIndex is the leader of
	 * expandData entry k. Example with the expand column at 1 and groups Q1 at 1 and Q2 at 2: rows
	 * East,Q1,[5,10] and East,Q2,[5,20] give one row [5,10,20]. This needs at least one row and
	 * every groupValue present in expandedCoulmnIndexs.
	 */
	private void doExpand() {		
		ArrayList<Integer> firstRowIndex = new ArrayList<Integer>();
		ArrayList<Row> expandData = new ArrayList<Row>();
		
		this.data.get(0).expandRowIndex = 0;
		this.data.get(0).expandcloumnIndex = this.expandedCoulmnIndexs.get(this.data.get(0).groupValue);
		expandData.add(createExpandRow(0));
		firstRowIndex.add(0);
		
		for (int rowIndex=1; rowIndex<this.data.size(); rowIndex++) {
			Row activeRow = this.data.get(rowIndex);
			activeRow.expandcloumnIndex = this.expandedCoulmnIndexs.get(activeRow.groupValue);
			boolean found = false;
			for (int index=0; index<firstRowIndex.size(); index++) {
				// Leaders are compared in their unmerged form, because data keeps the original
				// rows until the loop ends.
				if (canbeExtend(this.data.get(firstRowIndex.get(index)), activeRow)) {
					activeRow.expandRowIndex = index;
					found = true;
					break;
				}
			}
			if (found) {
				// Only the value of the expand column is copied, so a later row with the same
				// group value replaces the earlier row's cell.
				pushData(expandData.get(activeRow.expandRowIndex), rowIndex);
			} else {
				activeRow.expandRowIndex = firstRowIndex.size();
				firstRowIndex.add(rowIndex);
				Row newDataRow = createExpandRow(rowIndex);
				expandData.add(newDataRow);
			}
			
		}
		this.data = expandData;
	}
	
	/**
	 * Raw captions are compared ignoring case, then every value except the expand column is
	 * compared by exact double equality. Both rows have one size because they come from the same
	 * source field list.
	 */
	private boolean canbeExtend(Row row1, Row row2) {
		if (row1.compareName.equalsIgnoreCase(row2.compareName)) {
			for (int index=0; index<row1.size; index++) {
				if (row1.getValue(index) != row2.getValue(index) && index != this.expandCoulmnIndex) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	private Row createExpandRow(int rowIndex) {
		Row old = data.get(rowIndex);
		// The expand column becomes one column per group caption, so the row grows by the group
		// count minus one, and later columns shift right by that amount.
		int newCoulmnCount = this.expandedCoulmnIndexs.size() -1;
		Row ret = new Row(old.size + newCoulmnCount);
		ret.name = old.compareName;
		for (int index = 0; index < old.size; index++) {
			
			int trgIndex = 0;
			if (index < this.expandCoulmnIndex) {
				trgIndex = index;
			} else if (index > this.expandCoulmnIndex){
				trgIndex = index + newCoulmnCount;
			} else {
				trgIndex = old.expandcloumnIndex;
			}
			ret.setValue(trgIndex, old.getValue(index));
		}
		return ret;
	}
	
	private void pushData(Row main, int rowIndex) {
		Row old = this.data.get(rowIndex);		
		main.setValue(old.expandcloumnIndex, old.getValue(this.expandCoulmnIndex));
	}
	
	/**
	 * Reads the active grid's current values once into a single Row: field supplies its title,
	 * each fieldList entry supplies a value parsed from text, and a field without metadata gets an
	 * empty column title.
	 */
	private void fixRowDataLoad() throws Throwable {
		this.data = new ArrayList<Row>();
		ArrayList<String> fieldValues = new ArrayList<String>();
		ArrayList<String> columnNames = new ArrayList<String>();  
		Row row = new Row(this.fieldList.size());
		bv.setActiveGrid(bc.GridIndex);
		row.name = (String) bv.getValue(field);
		for (int i = 0; i < this.fieldList.size(); i++) {	
			row.setValue(i, Double.parseDouble(bv.getValue(this.fieldList.get(i)).toString()));
			BillMetaField field = bv.getMetaTable().MetaFields.Item(this.fieldList.get(i));
			columnNames.add(field == null ? "" : field.Caption);
		}
		fieldValues.add(row.name);
		this.data.add(row);
		if (this.seriesInRow) {
			seriesCount = 1;
			categoryCount = this.fieldList.size();
			seriesTitles = fieldValues;
			categoryTitles = columnNames;
		} else {
			seriesCount = this.fieldList.size();
			categoryCount = 1;
			seriesTitles = columnNames;
			categoryTitles = fieldValues;
		}
		
	}

	/**
	 * In subtotal mode only subtotal rows qualify; otherwise only rows that are neither fixed nor
	 * subtotal rows qualify.
	 */
	private boolean isDataSourceRow(BKBookmark bk, boolean isSourceSubTotal) {
		if (isSourceSubTotal && bk.isSubTotal()) {
			return true;
		}
		if (bk.isFixRow()) {
			return false;
		}
		if (!bk.isSubTotal() && !isSourceSubTotal) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Appends newValue, or the first free name with a numeric suffix when newValue is taken: with
	 * A and A_1 present, A is stored as A_2. Returns the name that was stored.
	 */
	private String addDataToList(ArrayList<String> set, String newValue) {
		String ret = newValue;
		if(set.contains(newValue)) {  
		    int i = 1;  
		    for ( ; ; i++) {  
		    	String rename = newValue + "_"+i;
		    	if (!set.contains(rename)) {
		    		ret = rename;
		    		break;		    		
		    	}
		    }  		          
		}  		
		set.add(ret);  
		return ret;
	}

	
}
