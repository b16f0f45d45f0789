/*
 * Describes one grid column as a set of optional settings and turns it into JSON for the front-end
 * grid. Every property is a reference type, so a value never set stays null instead of taking a
 * primitive default. Serialisation is handed to WebJSONObject.formJSON with the column itself.
 * ColumnModel collects such columns and places them in its items array. Two ready-made columns are
 * kept as shared constants.
 */
package com.vellelia.myerp.web.grid;

import com.vellelia.myerp.web.unitdata.WebComponent;
import com.vellelia.myerp.web.util.converter.WebJSONObject;
import com.vellelia.myerp.web.util.json.JSONConverter;
import com.vellelia.myerp.web.util.json.JScript;

import unnamed.CheckSelectionColumn;
import unnamed.RowNumberColumn;

public class Column implements JSONConverter {

	public static final String CHECKBOX_SELECT = "{xtype:'map_checkselectionmodel'}";

    private String ctype;
	
	private String id;
	private WebComponent editor;
	private String header;
	private JScript renderer;
	private String dataIndex;
	/**
	 * Declared as Number so integer and fractional widths both fit; ColumnModel.setWidth passes a
	 * double, which is boxed to Double.
	 */
	private Number width;
	private String align;
	private Boolean hideable;
	private Boolean hidden;
	private Boolean editable;
	private Boolean sortable;
	
    private Boolean hasTriggers;//提醒前台控件当前列的cell是不是有链接执行操作.
	
	/**
	 * These are single shared instances: every model that adds one holds the same object, so
	 * changing its settings, for example through ColumnModel.setVisible, changes it in every grid
	 * that uses it.
	 */
	public final static Column ROW_NUM_COLUMN = new RowNumberColumn();
	public final static Column CHECKBOX_SELECT_COLUMN = new CheckSelectionColumn();
	
	public Column(){
	}
	
	public String getDataIndex() {
		return dataIndex;
	}
	public void setDataIndex(String dataIndex) {
		this.dataIndex = dataIndex;
	}
	public WebComponent  getEditor() {
		return editor;
	}
	public void setEditor(WebComponent editor) {
		this.editor = editor;
	}
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public JScript getRenderer() {
		return renderer;
	}
	public void setRenderer(JScript renderer) {
		this.renderer = renderer;
	}
	public Boolean getHidden() {
		return hidden;
	}
	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Boolean getSortable() {
		return sortable;
	}

	public void setSortable(Boolean sortable) {
		this.sortable = sortable;
	}

	public Number getWidth() {
		return width;
	}
	public void setWidth(Number width) {
		this.width = width;
	}
	public Boolean getEditable() {
		return editable;
	}
	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
	/**
	 * 列指定不能被toggle是否显示指的是列的显示和隐藏
	 */
	public Boolean getHideable() {
		return hideable;
	}

	public void setHideable(Boolean hideable) {
		this.hideable = hideable;
	}

    @Override
    public String toJson() {
        // Nothing is cached here; each call asks WebJSONObject.formJSON for a JSON form of this
        // column, so the text reflects the settings at the moment of the call.
        return WebJSONObject.formJSON(this).toJson();
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }


    public Boolean getHasTriggers() {
        return hasTriggers;
    }

    public void setHasTriggers(Boolean hasTriggers) {
        this.hasTriggers = hasTriggers;
    }
}
