/*
 * Maps a web component instance to a type-name string. getXtype tests instanceof in a fixed order
 * and returns the first match, so wherever one listed class extends another, the order decides the
 * result. Windows, bill forms and menu items map to null, and a component matching none of the
 * tests raises BKException.
 */
package com.vellelia.myerp.web;

import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.web.unitdata.IWebComponent;
import com.vellelia.myerp.web.unitdata.WebBillForm;
import com.vellelia.myerp.web.unitdata.WebButton;
import com.vellelia.myerp.web.unitdata.WebChart;
import com.vellelia.myerp.web.unitdata.WebCheckBox;
import com.vellelia.myerp.web.unitdata.WebCheckListComboBox;
import com.vellelia.myerp.web.unitdata.WebComboBox;
import com.vellelia.myerp.web.unitdata.WebDate;
import com.vellelia.myerp.web.unitdata.WebDicComboBox;
import com.vellelia.myerp.web.unitdata.WebGrid;
import com.vellelia.myerp.web.unitdata.WebGroupGrid;
import com.vellelia.myerp.web.unitdata.WebLabel;
import com.vellelia.myerp.web.unitdata.WebMenu;
import com.vellelia.myerp.web.unitdata.WebMenuItem;
import com.vellelia.myerp.web.unitdata.WebNumText;
import com.vellelia.myerp.web.unitdata.WebPanel;
import com.vellelia.myerp.web.unitdata.WebPassword;
import com.vellelia.myerp.web.unitdata.WebPicture;
import com.vellelia.myerp.web.unitdata.WebProgressBar;
import com.vellelia.myerp.web.unitdata.WebRadio;
import com.vellelia.myerp.web.unitdata.WebSplitButton;
import com.vellelia.myerp.web.unitdata.WebTabPanel;
import com.vellelia.myerp.web.unitdata.WebText;
import com.vellelia.myerp.web.unitdata.WebTextArea;
import com.vellelia.myerp.web.unitdata.WebToolbar;
import com.vellelia.myerp.web.unitdata.WebTree;
import com.vellelia.myerp.web.unitdata.WebTreeGrid;
import com.vellelia.myerp.web.unitdata.WebUpload;
import com.vellelia.myerp.web.unitdata.WebWindow;

public class XType
{
	public static final String MAP_BUTTON = "map_button"; // 按钮
	public static final String MAP_DATE = "map_date";// 日期控件

	public static final String MAP_UPLOAD = "map_upload"; //上传

	public static final String MAP_TEXT = "map_text";// 文本域
	public static final String MAP_TEXTAREA = "map_textarea";// 大文本
	public static final String MAP_NUMTEXT = "map_numtext";// 数值
	public static final String MAP_PASSWORD = "map_password";// 密码

	public static final String MAP_LABEL = "map_label";// 文字标签

	public static final String MAP_PROGRESSBAR = "map_progressbar";// 进度条

	public static final String MAP_MENU = "map_menu";// 菜单
	public static final String MAP_RADIO = "map_radio";// 选择按钮
	public static final String MAP_CHECKBOX = "map_checkbox";// 复选框 
	public static final String MAP_CHECKLISTCOMBOBOX = "map_checklistcombobox";// 复选框 

	public static final String MAP_COMBOBOX = "map_combobox";// 表头下拉选项
	public static final String MAP_DICCOMBOBOX = "map_diccombobox";// 表格下拉选项

	public static final String MAP_CHART = "map_chart";
	public static final String MAP_PICTURE = "map_picture";

	public static final String MAP_PANEL = "map_panel";// 面板控制页面布局

	public static final String MAP_TABPANEL = "map_tabpanel";// TAB面板控制页面布局
	public static final String MAP_TREE = "map_tree";// 左树控制页面布局

	/**
	 * Unlike most constants here, these three values carry no map_ prefix.
	 */
	public static final String MAP_TOOLBAR = "toolbar";// 工具栏
	public static final String MAP_SPLITBUTTON = "splitbutton";// 分组工具

	public static final String MAP_BILLFORM = "billform";// 单据

	/**
	 * getXtype returns this value for WebDicComboBox components.
	 */
	public static final String MAP_TEMPLATECOMBOBOX = "map_templatecombobox";

	public static final String MAP_GRID = "map_grid"; // 这边的grid使用ext自带的

	public static final String MAP_GROUPGRID = "map_groupgrid"; // 这边的groupgrid使用ext自带的

	public static final String MAP_TREEGRID = "map_treegrid";

	/**
	 * Null, so callers receive null for component types that map to no string.
	 */
	public static final String UNKNOW = null;

	/**
	 * A null component fails every instanceof test and reaches the throw, where getClass on null
	 * raises NullPointerException instead of BKException.
	 */
	public static final String getXtype(IWebComponent component)
	{
		// WebSplitButton is tested before WebButton; if it extends WebButton, this order keeps it
		// from being reported as a plain button.
		if (component instanceof WebSplitButton) return MAP_SPLITBUTTON;
		if (component instanceof WebButton) return MAP_BUTTON;
		if (component instanceof WebDate) return MAP_DATE;

		if (component instanceof WebUpload) return MAP_UPLOAD;

		if (component instanceof WebText) return MAP_TEXT;
		if (component instanceof WebTextArea) return MAP_TEXTAREA;
		if (component instanceof WebNumText) return MAP_NUMTEXT;
		if (component instanceof WebPassword) return MAP_PASSWORD;
		if (component instanceof WebLabel) return MAP_LABEL;
		if (component instanceof WebProgressBar) return MAP_PROGRESSBAR;
		if (component instanceof WebMenu) return MAP_MENU;
		if (component instanceof WebRadio) return MAP_RADIO;// xtype="radiogroup"外层panel
		// Tested before WebCheckBox, so a WebCheckListComboBox that is also a WebCheckBox still
		// gets its own type.
		if (component instanceof WebCheckListComboBox) return MAP_CHECKLISTCOMBOBOX;//xtype="checkboxgroup"外层panel
		if (component instanceof WebCheckBox) return MAP_CHECKBOX;

		// Tested before WebComboBox, so a WebDicComboBox that is also a WebComboBox gets the
		// template type rather than the combo box type.
		if (component instanceof WebDicComboBox) return MAP_TEMPLATECOMBOBOX;//DicCombobo也是表格编辑

		// Windows and bill forms return null here, before the combo box and panel tests below get
		// a chance to match them.
		if (component instanceof WebWindow) return UNKNOW;
		if (component instanceof WebBillForm) return UNKNOW;
		if (component instanceof WebComboBox) return MAP_COMBOBOX; // 表头下拉

		if (component instanceof WebChart) return MAP_CHART;
		if (component instanceof WebPicture) return MAP_PICTURE;
		if (component instanceof WebTabPanel) return MAP_TABPANEL;
		// Tree grid, then group grid, then grid: where these classes are related, the most
		// specific grid type is the one reported.
		if (component instanceof WebTreeGrid) return MAP_TREEGRID;
		if (component instanceof WebGroupGrid) return MAP_GROUPGRID;
		if (component instanceof WebGrid) return MAP_GRID;
		if (component instanceof WebTree) return MAP_TREE;
		if (component instanceof WebToolbar) return MAP_TOOLBAR;
		// WebPanel is tested near the end, so any more specific panel-like type above that extends
		// it matches first.
		if (component instanceof WebPanel) return MAP_PANEL; // 页面控制布局 
		if (component instanceof WebMenuItem) return UNKNOW;

		// Reached only when no test above matched, for example a component class not listed in
		// this method.
		throw new BKException(component.getClass() + "这种组件在" + XType.class + "没有注册类型");
	}

}
