/*
 * Static helpers that turn bill metadata into what the web layer needs: dictionary lookups for
 * field values and captions, default values, database locations and grid indexes, field-type
 * classification and UI state. getUIStatus and getToolBar both read the table's operation key
 * string through splitOptKeys. Single keys and group keys of the form "main;sub1;sub2" are
 * therefore handled alike in both, and each evaluates operation PreConditions through MAPExpUtil
 * against the given context. The remaining methods parse semicolon-separated configuration strings
 * for triggers and combo box items.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IDicField;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.web.unitdata.WebButton;
import com.vellelia.myerp.web.unitdata.WebMenu;
import com.vellelia.myerp.web.unitdata.WebMenuItem;
import com.vellelia.myerp.web.unitdata.WebSplitButton;
import com.vellelia.myerp.web.unitdata.WebToolbar;
import com.vellelia.myerp.web.util.json.JScript;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MAPConfigUtil {
	/**
	 * Reads one property of a dictionary item; the property field is fetched without the exclusion
	 * check so that its type can steer the result.
	 */
	public static Object getDicPropValue(Env env, Object parameter, String dicKey, String dicPropKey) {
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, dicKey);
		IDicField dicField = dict.getPropFieldNoCheckExclusion(dicPropKey);
		BillMetaField field = null;
		if (dicField != null) {
			field = dicField.getField();
		}
		int id = 0;
		// Only a numeric parameter counts as an id; anything else leaves id at 0 and takes the
		// no-id branch.
		if (StringUtil.isNumeric(parameter)) {
			id = VariantConvertor.toInt(parameter);
		}
		/* 调用字典缓存 */
		if (id > 0) {
			Object returnValue = dict.getFieldValue(id, dicPropKey);
			if (returnValue != null && field != null) {
				// When the property is itself an item reference, a positive id that no longer
				// exists in its own dictionary is reported as -1 instead of the id.
				if (field.FieldType == EBillFieldType.ebftItemID) {
					if (VariantConvertor.toInt(returnValue) > 0) {
						IDictionary itemdict = BKDictionarys.INSTANCE.getDictionaryInstance(env, field.getItemKey());
						if (!itemdict.existsItem(VariantConvertor.toInt(returnValue))) {
							/* 已经封存 */
							return -1;
						}
					}
				} else if (field.FieldType == EBillFieldType.ebftBillID) {
					DebugUtil.debug("--------");
				}
			}
			return returnValue;
		} else {
			// With no usable id, the property's converted empty value is returned when the
			// property field is known, else null.
			if (field != null) {
				return BillHelper.ConvertValue(null, field);
			} else {
				return null;
			}
		}
	}

	public static Object getDefaultValue(MBillContext context, BillMetaField fld) {
		// A fixed default takes priority over a formula default; both pass through
		// convertDefaultValue.
		if (fld.HasDefaultValue) {
			return convertDefaultValue(fld.DefaultValue, fld);
		} else if (!StringUtil.isBlankOrNull(fld.DefaultFormulaValue)) {
			Object obj = MAPExpUtil.evaluate(context, fld.DefaultFormulaValue);
			return convertDefaultValue(obj, fld);
		} else {
			return null;
		}
	}

	private static Object convertDefaultValue(Object value, BillMetaField fld) {
		if (value instanceof Date) {
			// Dates are turned into text using the field's date-time UI format.
			String simpleDataFormat = fld.getMetaUIDateTime().DateTimeFormat;
			SimpleDateFormat sdf = new SimpleDateFormat(simpleDataFormat);
			String dateStr = sdf.format(value);
			return dateStr;
		} else if (value instanceof Boolean) {
			EBillFieldType fieldType = fld.FieldType;
			if (fieldType == EBillFieldType.ebftBool) {
				return VariantConvertor.toBool(value);
			} else {
				return value;
			}
		} else if (StringUtil.isNumeric(value)) {
			EControlType controlType = fld.ControlType;
			// Numeric defaults on dictionary controls are replaced by 0; other controls keep the
			// value.
			if (controlType == EControlType.etDICTIONARY) {
				return 0;
			} else {
				return value;
			}
		} else {
			return value;
		}

	}

	/**
	 * Returns -1 for null, the field's own location when positive, and 0 for non-grid fields. For
	 * a grid field it returns the TableIndex of the first grid of the parent table that has a
	 * column with the same key, ignoring case, and otherwise 0.
	 */
	public static Integer findDBLocation(BillMetaField field) {
		if (field == null) {
			/* 找不到当前的字段 */
			return -1;
		}
		int location = field.getDBLocation();
		if (location > 0) {
			return location;
		} else {
			if (field.ControlType != EControlType.etGRID) {
				return 0;
			}
			BillMetaLinkedTable metaTable = field.getParentLinkedTable();
			BillMetaUIGridCollection gridCol = metaTable.MetaGrids;
			Iterator giter = gridCol.values().iterator();
			while (giter.hasNext()) {
				BillMetaUIGrid mGrid = (BillMetaUIGrid) giter.next();
				for (BillMetaField gridFld : mGrid.getColFields()) {
					if (gridFld != null && gridFld.Key.equalsIgnoreCase(field.Key)) {
						return mGrid.TableIndex;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Position of the grid among its parent table's grids, matched by key ignoring case; -1 for
	 * null or no match.
	 */
	public static int getGridIndex(BillMetaUIGrid grid) {
		if (grid == null) {
			/* 找不到当前的表格 */
			return -1;
		}
		BillMetaLinkedTable metaTable = grid.getParentLinkedTable();
		BillMetaUIGridCollection gridCol = metaTable.MetaGrids;
		int size = gridCol.Count();
		for (int i = 0; i < size; i++) {
			BillMetaUIGrid mGrid = gridCol.Item(i);
			if (mGrid.Key.equalsIgnoreCase(grid.Key)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isCondTable(BillMetaLinkedTable table) {
		if (table == null) {
			return false;
		}
		// Condition tables are multi-bill tables whose key starts with 'cond_' in any case, e.g.
		// 'COND_Sales'.
		if (table.TableType == EBillTableType.ebttMultiBill && table.Key.toLowerCase().startsWith("cond_")) {
			return true;
		}
		return false;
	}

	public static boolean isDicField(BillMetaField field) {
		if (field == null) {
			return false;
		}
		if (field.FieldType == EBillFieldType.ebftItemID || field.FieldType == EBillFieldType.ebftMultiItemID) {
			return true;
		}
		return false;
	}

	public static boolean isNumField(BillMetaField field) {
		if (field == null) {
			return false;
		}
		return isNumField(field.FieldType);

	}

	public static boolean isNumField(EBillFieldType fieldType) {
		// Row numbers are not numeric here, although getJsonType maps them to 'int'.
		if (EBillFieldType.ebftMoney == fieldType || EBillFieldType.ebftPrice == fieldType
				|| EBillFieldType.ebftAmount == fieldType || EBillFieldType.ebftDecimal == fieldType
				|| EBillFieldType.ebftInt == fieldType || EBillFieldType.ebftBillID == fieldType
				|| EBillFieldType.ebftBillDtlID == fieldType) {
			return true;
		}

		return false;

	}

	public static boolean isCombobox(BillMetaField field) {
		boolean flag = false;
		if (field == null) {
			return flag;
		}
		// Grid fields are judged by their cell type, other fields by control type.
		if (field.ControlType == EControlType.etGRID) {
			if (field.getMetaUIGridCell().CellType == EGridColType.eGCT_DICTIONARY
					|| field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOLIST
					|| field.getMetaUIGridCell().CellType == EGridColType.eGCT_COMBOEDIT) {
				flag = true;
			}
		} else {
			if (field.ControlType == EControlType.etCOMBOBOX || field.ControlType == EControlType.etLISTBOX
					|| field.ControlType == EControlType.etDICTIONARY) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Item ids and multi-item ids map to 'int', and any unlisted type falls back to 'string'.
	 */
	public static String getJsonType(EBillFieldType fieldType) {
		if (fieldType == EBillFieldType.ebftBillID || fieldType == EBillFieldType.ebftBillDtlID
				|| fieldType == EBillFieldType.ebftInt || fieldType == EBillFieldType.ebftRowNo
				|| fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftMultiItemID) {
			return "int";
		} else if (fieldType == EBillFieldType.ebftMoney || fieldType == EBillFieldType.ebftDecimal
				|| fieldType == EBillFieldType.ebftAmount || fieldType == EBillFieldType.ebftPrice) {
			return "float";
		} else if (fieldType == EBillFieldType.ebftDate || fieldType == EBillFieldType.ebftTimeStamp) {
			return "date";
		} else {
			return "string";
		}
	}

	/**
	 * 检查单据meta里面的表达式控制得到的enable和visible
	 *
	 * @param cxt
	 */
	public static String getUIStatus(MBillContext cxt) {
		BillDocument billDoc = cxt.getBillDoc();
		BillMetaLinkedTable metaLinkTable = billDoc.getMetaTable();
		JSONObject enabledObject = new JSONObject();
		JSONObject visibleObject = new JSONObject();
		// Fields without common UI metadata are left out of both maps.
		for (BillMetaField fld : metaLinkTable.MetaFields) {
			if (null != fld.getUICommon()) {
				enabledObject.put(fld.Key,
						MAPExpUtil.evaluateBoolean(cxt, fld.getUICommon().EnabledWhen));
				visibleObject.put(fld.Key,
						MAPExpUtil.evaluateBoolean(cxt, fld.getUICommon().VisibleWhen));
			}
		}
		// The array is positional: operation states, field enabled, field visible, grid states, in
		// that order.
		JSONArray uiStatusArray = new JSONArray();
		uiStatusArray.add(optEnabledStates(cxt, metaLinkTable));
		uiStatusArray.add(enabledObject);
		uiStatusArray.add(visibleObject);
		uiStatusArray.add(gridEnabledStates(cxt, metaLinkTable));
		return uiStatusArray.toString();
	}

	private static JSONObject gridEnabledStates(MBillContext cxt, BillMetaLinkedTable linkTable) {
		JSONObject gridEnabledMap = new JSONObject();
		Iterator<BillMetaUIGrid> gridIter = linkTable.MetaGrids.iterator();
		while (gridIter.hasNext()) {
			BillMetaUIGrid grid = gridIter.next();
			// Grids that isTreeOrGrid judges to be a tree get no entry.
			if (isTreeOrGrid(grid, linkTable)) {
				gridEnabledMap.put(grid.Key, MAPExpUtil.evaluateBoolean(cxt, grid.EnabledWhen));
			}
		}
		return gridEnabledMap;
	}

	/**
	 * 获取所有操作项的enabled状态
	 *
	 * @param cxt
	 * @param linkTable
	 */
	private static JSONObject optEnabledStates(MBillContext cxt, BillMetaLinkedTable linkTable) {
		JSONObject optItemEnabledMap = new JSONObject();
		List<String> optItemKeyList = splitOptKeys(linkTable);
		for (String optItemKey : optItemKeyList) {
			String[] optKeyArray = optItemKey.split(";");
			// A single key maps straight to its PreCondition result; unknown keys are skipped.
			if (optKeyArray.length == 1) {
				BillMetaUIOpt optItem = linkTable.getUIOpt(optItemKey);
				if (optItem != null) {
					System.out.println("OptKey:" + optItem.Key);
					optItemEnabledMap.put(optItem.Key, MAPExpUtil.evaluateBoolean(cxt, optItem.PreCondition));
				}
				continue;
			}
			// For a group 'main;a;b', a and b get their own results and main is enabled when at
			// least one of them is; main's own PreCondition is not evaluated.
			boolean anyEnabled = false;
			for (int j = 1; j < optKeyArray.length; j++) {
				BillMetaUIOpt uiOpt = linkTable.getUIOpt(optKeyArray[j]);
				if (uiOpt == null){
					continue;
				}
				boolean enabled = MAPExpUtil.evaluateBoolean(cxt, uiOpt.PreCondition);
				System.out.println("OptKey:" + uiOpt.Key);
				optItemEnabledMap.put(uiOpt.Key, enabled);
				anyEnabled |= enabled;
			}
			BillMetaUIOpt uiOpt = linkTable.getUIOpt(optKeyArray[0]);
			System.out.println("OptKey:" + uiOpt.Key);
			optItemEnabledMap.put(uiOpt.Key, anyEnabled);
		}
		return optItemEnabledMap;
	}

	/**
	 * 判断是树形还是表格的方法
	 *
	 * @param grid
	 * @param table
	 */
	public static boolean isTreeOrGrid(BillMetaUIGrid grid, BillMetaLinkedTable table) {
		// A grid counts as a tree when any column field has key 'DicTree' and a caption equal to
		// the table caption, both ignoring case; otherwise it is a grid.
		ArrayList<BillMetaField> metaFields = grid.getColFields();
		for (BillMetaField metaField : metaFields) {
			if (metaField != null) {
				if (metaField.Caption != null && metaField.Key != null){
					if (metaField.Caption.equalsIgnoreCase(table.Caption) && metaField.Key.equalsIgnoreCase("DicTree")) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 根据metaTable拼出toolBar并返回
	 *
	 * @param cxt
	 * @param table
	 * @param gridId
	 */
	public static WebToolbar getToolBar(MBillContext cxt, BillMetaLinkedTable table, String gridId) {
		WebToolbar bar = new WebToolbar();
		List<String> optItemKeyList = splitOptKeys(table);
		List<WebButton> buttons = new ArrayList<WebButton>();
		for (String optItemKey : optItemKeyList) {
			String[] optKeyArray = optItemKey.split(";");
			// A group becomes a split button: the first key supplies the button and the rest
			// become menu items. An unknown key inside a group throws BKError, while an unknown
			// single key is skipped.
			if (optKeyArray.length > 1) {
				WebMenu menu = new WebMenu();
				WebSplitButton wsb = new WebSplitButton();
				for (int i = 0; i < optKeyArray.length; i++) {
					BillMetaUIOpt uiOpt = table.getUIOpt(optKeyArray[i]);
					if (uiOpt == null) {
						throw new BKError("缺少界面操作配置:" + optKeyArray[i]);
					}
					if (i == 0) {
						wsb.setText(uiOpt.Caption);
						wsb.setIconCls(uiOpt.Icon);
						wsb.setXtype("map_button");
						// The id includes gridId, so the same operation on several grids gets
						// distinct ids, while the name stays 'btn_' plus the key.
						wsb.setId("btn_" + uiOpt.Key + "_" + gridId);
						wsb.setName("btn_" + uiOpt.Key);
						wsb.setUiHandler(new JScript(getOptFunction(uiOpt)));
					} else {
						WebMenuItem menuItem = new WebMenuItem();
						menuItem.setText(uiOpt.Caption);
						menuItem.setId("btn_" + uiOpt.Key + "_" + gridId);
						menuItem.setName("btn_" + uiOpt.Key);
						menuItem.setXtype("map_button");
						// A menu item is hidden when its PreCondition is false.
						menuItem.setHidden(!MAPExpUtil.evaluateBoolean(cxt, uiOpt.PreCondition));
						menuItem.setUiHandler(new JScript(getOptFunction(uiOpt)));
						menuItem.setIconCls(uiOpt.Icon);
						menu.addComp(menuItem);
					}
				}
				// The split button stays visible only while at least one menu item is visible.
				Boolean visible = false;
				for (int i = 0; i < menu.getItems().size(); i++) {
					WebMenuItem row = (WebMenuItem)menu.getItems().get(i);
					if (row.getHidden() == false) {
						visible = true;
						break;
					}
				}
				wsb.setHidden(!visible);
				wsb.setMenu(menu);
				buttons.add(wsb);
			} else {
				BillMetaUIOpt uiOpt = table.getUIOpt(optItemKey);
				if (uiOpt == null) {
					continue;
				}
				WebButton b;
				if (uiOpt == null) {
					b = null;
				} else {
					b = new WebButton();
					b.setXtype("button");
					b.setId("btn_" + uiOpt.Key + "_" + gridId);
					b.setName("btn_" + uiOpt.Key);
					b.setText(uiOpt.Caption);
					b.setIconCls(uiOpt.Icon);
					b.setHidden(!MAPExpUtil.evaluateBoolean(cxt, uiOpt.PreCondition));
					b.setUiHandler(new JScript(getOptFunction(uiOpt)));
				}
				buttons.add(b);
			}
		}
		for (WebButton btn : buttons) {
			bar.addComp(btn);
		}
		return bar;
	}

	/**
	 * 将uiOpt拆分成一个一个的uiOpt 放到case里面
	 *
	 * @param metaTable
	 */
	private static List<String> splitOptKeys(BillMetaLinkedTable metaTable) {
		String optKeys = metaTable.sUIOptKey;
		List<String> optKeyList = new ArrayList<>();
		// A null key string yields an empty list, so no operations result.
		if (optKeys == null)
			return optKeyList;
		/*
		 * 按 ";||" 拆分操作组；每组按 "|;" 拆分，前段按 ";" 拆出各操作，
		 * 若有后段则整体作为一项加入。
		 */
		String[] operations = optKeys.split(";\\|\\|");// 拆分开菜单
		for (String operation : operations) {// 每个操作 自己一个case
			String[] specs = operation.split("\\|;");// 确认是否包含有开关
			String[] btns = specs[0].split(";");
			for (String btn : btns) {
				if (!StringUtil.isTrimBlankOrNull(btn)) {
					optKeyList.add(btn);
				}
			}
			// For 'a;b;||c;d|;x;y;z' this yields a, b, c, d and the group key 'x;y;z', which
			// callers split into main key x with sub keys y and z. With three or more '|;' parts,
			// none of the later parts is added.
			if (specs.length == 2) {
				optKeyList.add(specs[1]);
			}
		}
		return optKeyList;
	}

	public static String getOptFunction(BillMetaUIOpt optItem) {
		// Operations with a run-as expression all share the handler name '_exp'; others use their
		// own key, quoted as a script string literal.
		if (!StringUtil.isBlankOrNull(optItem.runAsExp)) {
			return "'_exp'";
		} else {
			return "'" + optItem.Key+"'";
		}
	}

	/**
	 * 将触发器拼接为以分号分隔的"目标字段=触发式"串
	 * 
	 * @param triggers
	 */
	public static String triggers(TBillFieldTrigger[] triggers) {
		StringBuffer sb = new StringBuffer();
		if (triggers == null) {
			sb.append("");
		} else {
			// Triggers (F1, t1) and (blank, t2) give 'F1=t1;t2'; a blank target writes the trigger
			// text alone.
			for (int i = 0; i < triggers.length; i++) {
				if (!StringUtil.isBlankOrNull(triggers[i].TgtFldKey)) {
					sb.append(triggers[i].TgtFldKey + "=");
				}
				sb.append(triggers[i].Trigger);
				if (i != triggers.length - 1) {
					sb.append(";");
				}
			}
		}
		// A result that StringUtil treats as blank or as a null string comes back as ''.
		if (StringUtil.isBlankOrStrNull(sb.toString())) {
			return "";
		}
		return sb.toString();
	}

	/**
	 * 将触发器的目标字段拼接为以分号分隔的串
	 * 
	 * @param triggers
	 */
	public static String triggerTgts(TBillFieldTrigger[] triggers) {
		StringBuffer sb = new StringBuffer();
		if (triggers == null) {
			sb.append("");
		} else {
			// Separators are kept for blank targets, so targets F1, blank, F3 give 'F1;;F3'.
			for (int i = 0; i < triggers.length; i++) {
				if (!StringUtil.isBlankOrNull(triggers[i].TgtFldKey)) {
					sb.append(triggers[i].TgtFldKey);
				}
				if (i != triggers.length - 1) {
					sb.append(";");
				}
			}
		}
		if (StringUtil.isBlankOrStrNull(sb.toString())) {
			return "";
		}
		return sb.toString();
	}

	public static boolean isDetail(BillMetaField metafield) {
		int dbloc = metafield.getDBLocation();
		// A field counts as detail unless it is stored at the table's bill-id table index.
		if (dbloc == metafield.getParentLinkedTable().getBillIDTableIndex()) {
			return false;
		}
		return true;

	}

	/**
	 * Looks up the NAME property of item id in the field's item dictionary; a NAME that is an item
	 * reference pointing to a no-longer-existing item gives -1.
	 */
	public static Object getCaption(Env env, BillMetaField fld, int id) {
		String itemKey = fld.getItemKey();
		String propKey = "NAME";
		IDictionary dict = BKDictionarys.INSTANCE.getDictionaryInstance(env, itemKey);
		IDicField dicField = dict.getPropField(propKey);
		BillMetaField field = null;
		if (dicField != null) {
			field = dicField.getField();
		}
		Object returnValue = dict.getFieldValue(id, propKey);
		if (returnValue != null && field != null) {
			if (field.FieldType == EBillFieldType.ebftItemID) {
				if (VariantConvertor.toInt(returnValue) > 0) {
					IDictionary itemdict = BKDictionarys.INSTANCE.getDictionaryInstance(env, field.getItemKey());
					if (!itemdict.existsItem(VariantConvertor.toInt(returnValue))) {
						/* 已经封存 */
						return -1;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Parses 'text,value;text,value' into [text, value] pairs. An entry without exactly two parts
	 * keeps its first part as text, or '空' when blank, with an empty value; e.g. 'Yes,1;No' gives
	 * [[Yes,1],[No,'']].
	 */
	public static String[][] getCombInitData(String str) {
		String[] arr = str.split(";");
		String[][] arr2 = new String[arr.length][2];
		for (int i = 0; i < arr.length; i++) {
			String[] arr3 = arr[i].split(",");
			if (arr3.length != 2) {
				if (StringUtil.isBlankOrStrNull(arr3[0])) {
					arr2[i][0] = "空";
				} else {
					arr2[i][0] = arr3[0];
				}
				arr2[i][1] = "";
			} else {
				arr2[i][0] = arr3[0];
				arr2[i][1] = arr3[1];
			}
		}
		return arr2;
	}

	/**
	 * Uses the same format but keys each entry by value in TreeMap order; every entry without
	 * exactly two parts uses key '', so only the last such entry remains, e.g. 'Yes,1;No' gives
	 * {'': No, 1: Yes}.
	 */
	public static TreeMap getCombTreeMapInitData(String str) {
		String[] arr = str.split(";");
		TreeMap map = new TreeMap();
		for (int i = 0; i < arr.length; i++) {
			String[] arr3 = arr[i].split(",");
			if (arr3.length != 2) {
				if (StringUtil.isBlankOrStrNull(arr3[0])) {
					map.put("", "空");
				} else {
					map.put("", arr3[0]);
				}
			} else {
				map.put(arr3[1], arr3[0]);
			}
		}
		return map;
	}

	/**
	 * Returns the first grid of the panel's table whose PanelKey equals the panel key,
	 * case-sensitive, or null.
	 */
	public static BillMetaUIGrid getMetaGrid(BillMetaUIPanel panel) {
		BillMetaLinkedTable billMetaMTable = panel.getParentLinkedTable();
		Iterator iter = billMetaMTable.MetaGrids.iterator();
		while (iter.hasNext()) {
			BillMetaUIGrid grid = (BillMetaUIGrid) iter.next();
			if (panel.Key.equals(grid.PanelKey)) {
				return grid;
			}
		}
		return null;
	}

	/**
	 * Unlike getMetaGrid, matching here ignores case.
	 */
	public static BillMetaUIGrid findGridByKey(BillMetaLinkedTable linkTable, String gridKey) {
		Iterator<BillMetaUIGrid> gridIter = linkTable.MetaGrids.iterator();
		while (gridIter.hasNext()) {
			BillMetaUIGrid grid = gridIter.next();
			if (grid.Key.equalsIgnoreCase(gridKey)) {
				return grid;
			}
		}
		return null;
	}

}
