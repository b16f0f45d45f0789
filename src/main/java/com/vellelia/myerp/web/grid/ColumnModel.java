/*
 * Holds an ordered list of Column objects for a grid and serialises it as a column-model object.
 * Columns are addressed by position, and the per-index setters look a column up and change it in
 * place. toJson wraps the list under items next to a fixed xtype.
 */
package com.vellelia.myerp.web.grid;

import com.vellelia.myerp.web.manager.WebCompAware;
import com.vellelia.myerp.web.unitdata.WebComponent;
import com.vellelia.myerp.web.unitdata.WebGrid;
import com.vellelia.myerp.web.util.converter.WebJSONArray;
import com.vellelia.myerp.web.util.converter.WebJSONObject;
import com.vellelia.myerp.web.util.json.JSONArray;
import com.vellelia.myerp.web.util.json.JSONConverter;

import java.util.LinkedList;
import java.util.List;

public class ColumnModel implements JSONConverter{
	
	private JSONArray columns;
	
	public ColumnModel(){
		columns = new WebJSONArray();
	}
	
	public ColumnModel(List cols){
		columns = new WebJSONArray(cols);
	}
	
	public Column getColumnByIndex(int colIndex){
		// Only the upper bound is checked: an index equal to or past the count returns null.
		if(colIndex<columns.size())
			return  (Column)columns.get(colIndex);
		return null;
	}
	
	public int getColumnCount(){
		return columns.size();
	}
	
	public void addColumn(Column col){
		columns.add(col);
	}
	
	public void insetColumn(Column col,int index){
		// Out-of-range positions are clamped instead of rejected. With 3 columns, index -2 inserts
		// at the front and index 7 appends at position 3.
		if(index < 0) index = 0;
		if(index > columns.size()) index = columns.size();
		columns.insert(index, col);
	}
	
	public void removeColumn(int index){
		columns.remove(index);
	}
	
	public int getIndexByColumn(Column col){
		return columns.indexOf(col);
	}
	
	public void setVisible(int index,boolean arg){
		// An index at or past the count makes getColumnByIndex return null, so this setter and the
		// three below it throw NullPointerException.
		Column col = this.getColumnByIndex(index);
		// Visibility is stored inverted as hidden, so setVisible(i, true) sets hidden to false.
		col.setHidden(!arg);
	}
	
	public void setEnable(int index,boolean arg){
		Column col = this.getColumnByIndex(index);
		col.setEditable(arg);
	}
	
	public void setWidth(int index,double w){
		Column col = this.getColumnByIndex(index);
		col.setWidth(w);
	}

	public void setEditor(int index, WebComponent field) {
		Column col = this.getColumnByIndex(index);
		col.setEditor(field);
	}
	
	@Override
	public String toJson() {
	   WebJSONObject obj = new WebJSONObject();
	   obj.put("xtype","map_columnmodel");
	   obj.put("items",columns);
	   return obj.toString();
	}
	
	public static void main(String[] args){
		WebGrid grid = (WebGrid) WebCompAware.createWebComponent(WebCompAware.GRID_TYPE);
		List list = new LinkedList();
		list.add(Column.CHECKBOX_SELECT_COLUMN);
		
		list.add(Column.ROW_NUM_COLUMN);
		
		Column col = new Column();
		col.setAlign("right");
		col.setHeader("Hk");
		col.setEditable(true);
		col.setHidden(false);
		col.setHasTriggers(true);
		ColumnModel colModel = new ColumnModel(list);
		// This is printed before col is added, so the output lists only the two shared columns.
		System.out.println(colModel.toJson());
		colModel.addColumn(col);
		grid.setColModel(colModel);
		System.out.println(grid.toJson());
	}
	
}
