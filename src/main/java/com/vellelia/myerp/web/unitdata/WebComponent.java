package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.XType;
import com.vellelia.myerp.web.util.converter.WebJSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WebComponent implements IWebComponent {

	private String id;

	private String name;
	
	private String xtype;
	
	private Mixed width;
	
	private Mixed height;
	
	private Integer left;
	
	private Integer top;

	private String iconCls;

	private Boolean hidden;
	
	private Boolean disabled;
	
	private String style;

	private Mixed value;

	private Integer rowspan;

	private Integer colspan;
	
	private String hideMode;

	private Boolean autoDestroy;

	/**
	 * This is a raw list of child components. addComp appends to it, and setItems swaps in a
	 * different list that later addComp calls append to instead.
	 */
	private List items = new ArrayList();

	/**
	 * Starts as an empty string rather than null, unlike the other String fields.
	 */
	private String triggers = "";
	
	private Boolean hasTriggers;
	
	private Boolean hasUIOpt;
	
	private String title;

	private String viewLocation;
	
	/**
	 * Caches the JSON builder, which toJson creates lazily. The field is protected so subclasses
	 * can reach it.
	 */
	protected WebJSONObject webCompJson;

	/**
	 * Collects the entries passed to addRemoveFields. Entries are only ever appended; nothing in
	 * this class removes them.
	 */
	private List removeFields = new ArrayList();
	
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Mixed getValue() {
		return value;
	}

	public void setValue(Mixed value) {
		this.value = value;
	}

	/**
	 * The value is lower-cased on read: setId("MainForm") makes this return "mainform", while the
	 * stored field keeps its original case.
	 */
	public String getId() {
		if(this.id!=null)
			return this.id.toLowerCase();
		return null;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Lower-cases the name on read, the same way getId does.
	 */
	public String getName() {
		if(this.name!=null)
			return this.name.toLowerCase();
		return null;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getXtype() {
		return xtype;
	}

	public void setXtype(String xtype) {
		this.xtype = xtype;
	}	

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public String get_viewLocation() {
		return viewLocation;
	}

	public void set_viewLocation(String viewLocation) {
		this.viewLocation = viewLocation;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public Boolean getAutoDestroy() {
		return autoDestroy;
	}

	public void setAutoDestroy(Boolean autoDestroy) {
		this.autoDestroy = autoDestroy;
	}
	
	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}
	
	public String getTriggers() {
		return triggers;
	}

	public void setTriggers(String triggers) {
		this.triggers = triggers;
	}

	/**
	 * Appends with no null or duplicate check, so adding the same component twice lists it twice.
	 */
	@Override
	public void addComp(IWebComponent comp) {
		this.items.add(comp);	
	}
	
	/**
	 * Asks XType for the type string derived from this instance and stores it through setXtype.
	 */
	protected void injectXType() {
		// set xtype
		this.setXtype(XType.getXtype(this));
	}

	@Override
	public String toJson() {
		// set xtype
		if (this.getXtype() == null) {
			this.injectXType();
		}
		// The WebJSONObject is created once; every later call reuses this instance instead of
		// building a new one.
		if (webCompJson == null) {
			this.webCompJson = new WebJSONObject(this);
		}
		return webCompJson.toJson();
	}
	
	@Override
	public String toDom() {
		// There is no DOM form: this always returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * Appends all entries in order. A null list makes addAll throw NullPointerException.
	 */
	protected void addRemoveFields(List fields) {
		this.removeFields.addAll(fields);
	}
	
	public Integer getRowspan() {
		return rowspan;
	}

	public void setRowspan(Integer rowspan) {
		this.rowspan = rowspan;
	}

	public Integer getColspan() {
		return colspan;
	}
	
	public void setColspan(Integer colspan) {
		this.colspan = colspan;
	}

	public String getHideMode() {
		return hideMode;
	}

	public void setHideMode(String hideMode) {
		this.hideMode = hideMode;
	}

	public Mixed getWidth() {
		return width;
	}

	public void setWidth(Mixed width) {
		this.width = width;
	}

	public Mixed getHeight() {
		return height;
	}

	public void setHeight(Mixed height) {
		this.height = height;
	}

	public Boolean getHasTriggers() {
		return hasTriggers;
	}

	public void setHasTriggers(Boolean hasTriggers) {
		this.hasTriggers = hasTriggers;
	}

	public Boolean getHasUIOpt() {
		return hasUIOpt;
	}

	public void setHasUIOpt(Boolean hasUIOpt) {
		this.hasUIOpt = hasUIOpt;
	}

	public Integer getLeft() {
		return left;
	}

	public void setLeft(Integer left) {
		this.left = left;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}

}
