/*
 * Edits bill designer metadata. It rebuilds or trims the fields of a linked detail table, and it
 * generates query (condition) screens from data fields. buildCondTable clones a condition
 * template, renames it Cond_ plus the data key and sets the rows of the OK, Cancel and
 * bShowCodition fields. buildQueryFields then maps a source field to a category and derives one or
 * two keys (Key@One, Key@Two). Through addConditionField, copyQueryControl and
 * layoutConditionField, it adds matching fields to two query tables. Layout depends on that order:
 * button rows must already be set, and each @Two field reads the row of its @One partner. All
 * methods are static and share no state beyond the objects passed in.
 */
package com.vellelia.myerp.uicontroldesign.bill;

import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaSubtotalCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.ControlInitSettings;

public class BillDesignMetaHelper {

	// 清空table的所有非Meta字段,同时去除table的Panel
	public static void resetTableFields(BillMetaLinkedTable table) {
		// table.Panel must not be null, because it is detached from its parent before the table
		// drops its reference.
		BillMetaUIPanel panel = table.Panel;
		panel.setParentItem((BillMetaUIPanel) null);
		table.Panel = null;
		// 先保存不需要去除的字段，然后再恢复之
		LinkedList<BillMetaField> savedFields = new LinkedList<BillMetaField>();
		BillMetaFieldCollection fields = table.MetaFields;
		// Only fields with no UI location survive, so every placed field is dropped along with the
		// grids below. The key lookup runs on the same collection being iterated, so the copied
		// flags come from the field stored under that key.
		for (Iterator it = fields.iterator(); it.hasNext();) {
			BillMetaField field = (BillMetaField) it.next();
			if (field.getUILocation() != EBillFieldLocation.ebflNone)
				continue;
			if (table.MetaFields.Item(field.Key) != null) {
				field.IsQueryField = table.MetaFields.Item(field.Key).IsQueryField;
				field.IsViewField = table.MetaFields.Item(field.Key).IsViewField;
				savedFields.add(field);

			}
		}
		// Clearing and then re-adding keeps the surviving fields in their original order and
		// removes all others.
		fields.Clear();
		Iterator it = savedFields.iterator();
		while (it.hasNext()) {
			BillMetaField f = (BillMetaField) it.next();
			fields.Add(f);
		}

		// Grids, property items and the table count are emptied too, leaving only the UI-less
		// metadata fields.
		table.MetaGrids.Clear();
		table.PropItems.Clear();
		table.SetTableCount(0);
	}

	// 报表的单元格是不可编辑的
	public static BillMetaField createReportField(String fldKey, EWrapperCellType cellType, BillMetaLinkedTable table,
			int dbLocation) {
		BillMetaField field = ControlInitSettings.getInstance().createCellField(fldKey, cellType);
		// A created DB location of 0 is kept, so only fields created as bound receive the caller's
		// dbLocation.
		if (field.getDBLocation() != 0)
			field.setDBLocation(dbLocation);
		// Report cells are locked through their enable formula. The cast requires the created
		// field's control to be a grid cell.
		if (table.TableType == EBillTableType.ebttReport) {
			BillMetaUIGridCell gridCell = (BillMetaUIGridCell) field.ControlObj;
			gridCell.setEnabledWhen("false");
		}
		return field;
	}

	// 某种控件类型是否支持指定的字段类型
	public static boolean supportsFieldType(IUnitType controlType, EBillFieldType fieldType) {
		ArrayList supportedFieldTypes = null;
		// A null control type, or one that returns no list, yields false instead of throwing.
		if (controlType != null)
			supportedFieldTypes = controlType.getControlFieldType();
		if (supportedFieldTypes != null && supportedFieldTypes.contains(fieldType))
			return true;
		return false;
	}

	public static BillMetaUITab createTab(String key) {
		BillMetaUITab tab = new BillMetaUITab();
		// The key doubles as the tab caption, and both the enable and the visibility formulas are
		// the constant True.
		tab.Caption = key;
		tab.EnabledWhen = "True";
		tab.VisibleWhen = "True";
		return tab;
	}

	public static void removeMetaField(BillMetaLinkedTable table, String fldKey) {
		if (table == null)
			return;
		if (table.MetaFields.exists(fldKey)) {
			// Only grid 0 is consulted. Head controls have no grid column, so for them only the
			// metadata entries are removed.
			BillMetaUIGrid grid = table.getUIGrid(0);
			BillMetaField field = table.MetaFields.Item(fldKey);
			if (field.ControlObj != null && !field.ControlObj.isHeadControl()) {
				// The index is taken from grid 0's column list, and that same index is removed
				// from each row's column list. Rows must therefore keep one entry per column, in
				// column order.
				int columnIndex = grid.getColFields().indexOf(field);
				if (columnIndex >= 0) {
					Iterator it = grid.rows.values().iterator();
					while (it.hasNext()) {
						BillMetaUIGridRow gridRow = (BillMetaUIGridRow) it.next();
						gridRow.getColFields().remove(columnIndex);
					}
				}
			}
			table.MetaFields.Remove(fldKey);
		}
		// The companion FixCell_ entry is removed even when the main key was absent.
		String fixKey = "FixCell_" + fldKey;
		if (table.MetaFields.exists(fixKey))
			table.MetaFields.Remove(fixKey);
	}

	public static void addMetaField(BillMetaLinkedTable dtlTable, BillMetaField field) {
		if (dtlTable == null)
			return;
		// Duplicate keys are ignored, so adding the same field twice creates no second column.
		if (dtlTable.MetaFields.exists(field.Key))
			return;
		BillMetaField newField = null;
		// A field with no control type or a grid control is either deep-cloned or, when it has no
		// control yet, built as a hidden editable grid cell. A head field is converted to a detail
		// field by BillUIHelp.
		if (field.ControlType == null || field.ControlType == EControlType.etGRID) {
			if (field.ControlObj == null) {
				newField = BillMetaField.newGridFieldInfo(field.Key, field.DefaultFormulaValue, field.FieldType, false,
						"false");
				newField.getMetaUIGridCell().CellType = EGridColType.eGCT_EDIT;
				newField.ControlObj.setVisibleWhen("False");
				newField.DBColumnName = field.DBColumnName;
			} else {
				newField = (BillMetaField) field.deepClone();
			}
		} else {
			newField = BillUIHelp.HeadField2Dtl(field);
		}
		newField.GridIndex = 0;
		// The DB location follows the column name: a blank or null name gives 0, and any name
		// gives location 2.
		if (StringUtil.isBlankOrNull(newField.DBColumnName)) {
			newField.setDBLocation(0);
		} else {
			newField.setDBLocation(2);
		}
		newField.setUILocation(EBillFieldLocation.ebflDtl);
		BillMetaUIGrid detailGrid = dtlTable.getUIGrid(0);
		detailGrid.getColFields().add(newField);
		// 添加对合计行（固定行）的支持。一个字段可以去掉，但是不能没有。
		BillMetaUIGridFixRow fixRow = (BillMetaUIGridFixRow) dtlTable.MetaGrids.Item(0).rows.Item(0);
		BillMetaField fixCellField = BillUIHelp.CreateFixCellFld(field);
		fixRow.getColFields().add(fixCellField);

		BillMetaSubtotalCollection subtotalFields = dtlTable.MetaGrids.Item(0).getSubTotals();
		// Each subtotal receives a null slot, so its column list keeps one entry per grid column.
		for (int i = 0; i < subtotalFields.Count(); i++) {
			BillMetaSubtotal subfield = subtotalFields.Item(i);
			subfield.getColFields().add(null);
		}
		// Both the new field and its fix cell are registered as meta fields.
		dtlTable.MetaFields.Add(newField);
		dtlTable.MetaFields.Add(fixCellField);
	}

	// 文本框：【=】【内容相似】二选一
	// 数字框：【从】【到】二选一;
	// 日期时间：【从】【到】二选一;
	// 复选框：【全部】【已检题】【未检题】三选一
	// 列表框：【全部】【已检题】【未检题】三选一
	// 字典：【从】【到】二选一
	public static void buildQueryFields(BillMetaData metaData, BillMetaLinkedTable queryDtlTable,
			BillMetaLinkedTable queryDtlTable2, BillMetaField source) {
		// A category of unkown matches no branch, so such a source adds nothing. Each key goes to
		// queryDtlTable2 as a separate field and to queryDtlTable as a field bound like the
		// source.
		String category = getQueryCategory(source);
		if ("text".equals(category)) {
			// ecoLike is not ecoBetween, so the second key is empty and addConditionField returns
			// at once for it. Text fields therefore get a single Key@One condition.
			String[] group = conditionKeys(source, EConditionOperator.ecoLike);
			for (int i = 0; i < group.length; i++) {
				// For each index both tables receive the key before the loop moves on, so @One
				// exists in each table before layoutConditionField copies its row into @Two. i ==
				// 1 marks the upper bound.
				addConditionField(metaData, queryDtlTable2, source, group[i], EConditionOperator.ecoLike, true,
						i == 1 ? true : false);
				addConditionField(metaData, queryDtlTable, source, group[i], EConditionOperator.ecoLike, false,
						i == 1 ? true : false);
			}
		} else if ("numeric".equals(category)) {
			// Numbers and dates get two keys. For example, Amount yields Amount@One, captioned
			// like the source, and Amount@Two, captioned 到 and placed beside it.
			String[] group = conditionKeys(source, EConditionOperator.ecoBetween);
			for (int i = 0; i < group.length; i++) {
				addConditionField(metaData, queryDtlTable2, source, group[i], EConditionOperator.ecoBetween, true,
						i == 1 ? true : false);
				addConditionField(metaData, queryDtlTable, source, group[i], EConditionOperator.ecoBetween, false,
						i == 1 ? true : false);
			}
		} else if ("date".equals(category)) {
			String[] group = conditionKeys(source, EConditionOperator.ecoBetween);
			for (int i = 0; i < group.length; i++) {
				addConditionField(metaData, queryDtlTable2, source, group[i], EConditionOperator.ecoBetween, true,
						i == 1 ? true : false);
				addConditionField(metaData, queryDtlTable, source, group[i], EConditionOperator.ecoBetween, false,
						i == 1 ? true : false);
			}
		} else if ("checkbox".equals(category)) {
			String[] group = conditionKeys(source, EConditionOperator.ecoEqual);
			for (int i = 0; i < group.length; i++) {
				addConditionField(metaData, queryDtlTable2, source, group[i], EConditionOperator.ecoEqual, true,
						i == 1 ? true : false);
				addConditionField(metaData, queryDtlTable, source, group[i], EConditionOperator.ecoEqual, false,
						i == 1 ? true : false);
			}
		} else if ("listbox".equals(category)) {
			String[] group = conditionKeys(source, EConditionOperator.ecoEqual);
			for (int i = 0; i < group.length; i++) {
				addConditionField(metaData, queryDtlTable2, source, group[i], EConditionOperator.ecoEqual, true,
						i == 1 ? true : false);
				addConditionField(metaData, queryDtlTable, source, group[i], EConditionOperator.ecoEqual, false,
						i == 1 ? true : false);
			}
		} else if ("dic".equals(category)) {
			// The keys are built with ecoEqual, so only Key@One exists, yet the field is stored
			// with ecoBetween as its default sign.
			String[] group = conditionKeys(source, EConditionOperator.ecoEqual);
			addConditionField(metaData, queryDtlTable2, source, group[0], EConditionOperator.ecoBetween, true, false);
			addConditionField(metaData, queryDtlTable, source, group[0], EConditionOperator.ecoBetween, false, false);
		}
	}

	private static void copyQueryControl(BillMetaField target, BillMetaField source) {
		// The target's control is replaced by a new one chosen by the source's category. An
		// unknown category leaves the target unchanged.
		String category = getQueryCategory(source);
		if ("text".equals(category)) {
			BillMetaUITextBox textBox = new BillMetaUITextBox(target);
			target.ControlObj = textBox;
			// MaxLenth is carried over only from a head text box, not from a grid cell. The other
			// text settings come from whichever control the source has.
			if (source.ControlType != EControlType.etGRID) {
				BillMetaUITextBox srcControl = source.getMetaUITextBox();
				textBox.MaxLenth = srcControl.MaxLenth;
				textBox.UpperCase = srcControl.UpperCase;
				textBox.InvalidChars = srcControl.InvalidChars;
				textBox.Alignment = srcControl.Alignment;
			} else {
				BillMetaUIGridCell gridCell = source.getMetaUIGridCell();
				textBox.UpperCase = gridCell.UpperCase;
				textBox.InvalidChars = gridCell.InvalidChars;
				textBox.Alignment = gridCell.Alignment;
			}
			target.ControlType = EControlType.etTEXTBOX;
		} else if ("numeric".equals(category)) {
			BillMetaUITextBox textBox = new BillMetaUITextBox(target);
			target.ControlObj = textBox;
			if (source.ControlType != EControlType.etGRID) {
				textBox.Alignment = source.getMetaUITextBox().Alignment;
			} else {
				textBox.Alignment = source.getMetaUIGridCell().Alignment;
			}
			target.ControlType = EControlType.etTEXTBOX;
		} else if ("date".equals(category)) {
			// Date conditions default to the current date through the Date() formula. They copy
			// the format and null setting only when the source control exists.
			BillMetaUIDateTime dateTime = new BillMetaUIDateTime(target);
			target.ControlObj = dateTime;
			if (source.ControlType != EControlType.etGRID) {
				BillMetaUIDateTime srcControl = source.getMetaUIDateTime();
				if (srcControl != null) {
					dateTime.DateTimeFormat = srcControl.DateTimeFormat;
					dateTime.DateTimeIsNull = srcControl.DateTimeIsNull;
				}
			} else {
				BillMetaUIGridCell gridCell = source.getMetaUIGridCell();
				if (gridCell != null) {
					dateTime.DateTimeFormat = gridCell.DateTimeFormat;
					dateTime.DateTimeIsNull = gridCell.DateTimeIsNull;
				}
			}
			target.DefaultFormulaValue = "Date()";
			target.ControlType = EControlType.etDATETIME;
		} else if ("checkbox".equals(category)) {
			// A check box becomes a combo with the options 否=0 and 是=1, and an empty choice is
			// allowed.
			BillMetaUIComboBox combox = new BillMetaUIComboBox(target);
			target.ControlObj = combox;
			combox.InitFormula = "{否,0;是,1}";
			combox.NullAllowed = true;
			target.ControlType = EControlType.etCOMBOBOX;
		} else if ("listbox".equals(category)) {
			// List sources become multi-select check lists, and the target is retyped as a
			// 255-character varchar.
			BillMetaUICheckListBox checkListBox = new BillMetaUICheckListBox();
			checkListBox.Alignment = EnumAlignment.eaLEFTORTOP;
			target.ControlObj = checkListBox;
			if (source.ControlType != EControlType.etGRID) {
				BillMetaUIComboBox srcControl = source.getMetaUIComboBox();
				checkListBox.InitFormula = srcControl.InitFormula;
				checkListBox.Caption = srcControl.Caption;
				checkListBox.Value = srcControl.Value;
			} else {
				BillMetaUIGridCell gridCell = source.getMetaUIGridCell();
				if (gridCell != null) {
					// A grid cell's Value holds alternating caption and value items. For example,
					// split items A,1,B,2 give the caption A;B and the value 1;2 once mid drops
					// the leading semicolon.
					String senFormula = gridCell.Value;
					if (senFormula != null && senFormula.length() > 0) {
						String[] lstItems = StringUtil.split(senFormula, ";,");
						String caption = "";
						String value = "";
						for (int i = 0; i < lstItems.length; i++) {
							if (i % 2 == 0) {
								caption += ";" + lstItems[i];
							} else {
								value += ";" + lstItems[i];
							}
						}
						caption = StringUtil.mid(caption, 1);
						value = StringUtil.mid(value, 1);
						checkListBox.Caption = caption;
						checkListBox.Value = value;
					} else {
						checkListBox.Caption = "";
						checkListBox.Value = "";
					}
				}
			}
			target.CharLen = 255;
			target.FieldType = EBillFieldType.ebftVarchar;
			target.ControlType = EControlType.etCHECKLISTBOX;
		} else if ("dic".equals(category)) {
			// Dictionary conditions become multi-select dictionaries on a MultiItemID field of
			// length 1000. They inherit the source's match mask and its self-keyed filters.
			target.FieldType = EBillFieldType.ebftMultiItemID;
			target.CharLen = 1000;
			target.setItemMatchMask(source.getItemMatchMask());
			BillMetaUIDictionary dictionary = new BillMetaUIDictionary();
			target.ControlObj = dictionary;
			dictionary.MultiSelected = true;
			// 更新 host 字段的 filters 为 dic 控件的 filters
			copyFilters(source, target);
			target.ControlType = EControlType.etDICTIONARY;
		}
	}

	private static void addConditionField(BillMetaData metaData, BillMetaLinkedTable field2Table, BillMetaField hostField,
			String key, EConditionOperator condOpr, boolean separeteField, boolean isToField) {
		// An empty key, which is the unused second slot from conditionKeys, or a null table makes
		// this a no-op.
		if (key.length() == 0 || field2Table == null)
			return;
		boolean addNewField = false;
		BillMetaField field2 = null;
		// An existing field with this key is reused and its properties are rewritten. Only a new
		// field gets a fresh control, a layout position, registration and a dictionary button.
		if (!field2Table.MetaFields.exists(key)) {
			field2 = new BillMetaField();
			addNewField = true;
		} else {
			field2 = field2Table.MetaFields.Item(key);
		}
		// 设置字段的基本属性
		field2.Key = key;
		field2.Caption = isToField ? "到" : hostField.Caption;
		// Item IDs widen to multi-item IDs, and status becomes a varchar that defaults to the
		// first check-list value. Dates and timestamps keep their type, and other types are copied
		// as they are.
		if (hostField.FieldType == EBillFieldType.ebftItemID) {
			field2.FieldType = EBillFieldType.ebftMultiItemID;
		} else if (hostField.FieldType == EBillFieldType.ebftStatus) {
			field2.FieldType = EBillFieldType.ebftVarchar;
			field2.CharLen = 255;
			field2.DefaultFormulaValue = "if(if(HasParent(),\"false\",\"true\"),\"\",GetFirstCheckListBoxValue(Status@One))";
		} else if (hostField.FieldType == EBillFieldType.ebftDate || hostField.FieldType == EBillFieldType.ebftTimeStamp) {
			field2.FieldType = hostField.FieldType;
			// Only the lower bound gets a trigger. For host BillDate it sets
			// BillDate@Two=if(BillDate@One>BillDate@Two,BillDate@One,BillDate@Two), which raises
			// the upper bound whenever the lower bound passes it.
			if (isToField == false) {
				String toKey = hostField.Key + "@Two";
				field2.setTriggers(toKey + "=if(" + key + ">" + toKey + "," + key + "," + toKey + ")");
			}
		} else {
			field2.FieldType = hostField.FieldType;
		}
		// These copy the host's sizes for every type, after the branches above have run.
		field2.CharLen = hostField.CharLen;
		field2.DecPrecision = hostField.DecPrecision;
		field2.DecScale = hostField.DecScale;
		if (hostField.FieldType == EBillFieldType.ebftItemID || hostField.FieldType == EBillFieldType.ebftMultiItemID) {
			field2.setItemKey(hostField.getItemKey());
			field2.setItemPropKey("Name");
		}
		if (hostField.FieldType == EBillFieldType.ebftItemProp) {
			field2.setItemKey(hostField.getItemKey());
			field2.setItemPropKey(hostField.getItemPropKey());
		}

		if (addNewField) {
			// 防止修改已有字段的控件。
			copyQueryControl(field2, hostField);
		}

		// 设置字段的数据属性
		if (separeteField) {
			field2.setDBLocation(hostField.getDBLocation() != 0 ? 2 : 0);
			field2.CondGroup = 2;
		} else {
			field2.setDBLocation(hostField.getDBLocation());
			field2.DBColumnName = hostField.getDBColumnName();
			field2.CondGroup = hostField.CondGroup;
		}
		field2.DBColumnName = hostField.DBColumnName;
		field2.CondDefaultSign = condOpr;
		field2.HasDefaultValue = hostField.HasDefaultValue;
		// Status fields keep the check-list formula set above instead of taking the host's default
		// formula.
		if (hostField.FieldType != EBillFieldType.ebftStatus) {
			field2.DefaultFormulaValue = hostField.DefaultFormulaValue;
		}
		field2.DefaultValue = hostField.DefaultValue;
		// 支持基于扩展属性的条件类编辑方式
		if (hostField.FieldType == EBillFieldType.ebftMtlExProp || hostField.FieldType == EBillFieldType.ebftItemProp) {
			EBillFieldType stringType = EBillFieldType.ebftVarchar;
			// The host's item key must name a table in metaData.MetaTables. The property field is
			// looked up in that table's resolved linked table.
			String billMetaKey = hostField.getItemKey();
			BillMetaLinkedTable linkedTable = metaData.MetaTables.Item(billMetaKey).getLinkedTableEx(
					BillDesignSetting.getResolverByBillKey(billMetaKey));
			BillMetaField extPropField = linkedTable.MetaFields.Item(hostField.getItemPropKey());
			// Without a matching property field, the condition falls back to a left-aligned text
			// box. With one, the type and control come from that field, and this replacement also
			// applies to reused fields.
			if (extPropField == null) {
				field2.FieldType = stringType;
				field2.CharLen = 255;
				field2.DecPrecision = 12;
				field2.DecScale = 6;
				BillMetaUITextBox textBox = new BillMetaUITextBox(field2);
				textBox.Alignment = EnumAlignment.eaLEFTORTOP;
				field2.ControlObj = textBox;
				field2.ControlType = EControlType.etTEXTBOX;
			} else {
				field2.CharLen = hostField.CharLen;
				field2.DecPrecision = hostField.DecPrecision;
				field2.DecScale = hostField.DecScale;
				field2.FieldType = extPropField.FieldType;
				copyQueryControl(field2, extPropField);
			}
		}
		// Reused fields stop here, so their position and any existing button stay as they are.
		if (!addNewField)
			return;
		// 计算 field2 的 UILocation 以及所在的 Panel
		layoutConditionField(field2Table, field2, isToField);
		field2Table.MetaFields.Add(field2);

		// 为字典添加一个“字典高级查询”按钮
		if (("dic").equals(getQueryCategory(hostField))) {
			BillMetaField field = field2;
			BillMetaField btnField = new BillMetaField();
			// The last four characters (@One) are cut from the key, so Vendor@One gives
			// DicAdvance_Vendor_Item@One.
			btnField.Key = "DicAdvance_" + StringUtil.left(field.Key, field.Key.length() - 4) + "_Item@One";
			btnField.Caption = field.Caption + "字典高级查询";
			btnField.setDBLocation(field.getDBLocation());
			btnField.DBColumnName = field.DBColumnName;
			btnField.FieldType = EBillFieldType.ebftVarchar;
			btnField.UseUserCfg = false;
			btnField.CharLen = 255;
			if (field.getUICommon() != null) {
				String innerCaption = field.getUICommon().InnerCaption;
				if (innerCaption.length() > 0) {
					// An inner caption that starts with = and is longer than one character is used
					// as a formula without the =. Other text is quoted as a literal, and an empty
					// or missing caption falls back to the quoted button caption.
					boolean isFormula = innerCaption.length() > 1 && StringUtil.left(innerCaption, 1).equals("=");
					if (isFormula) {
						btnField.DefaultFormulaValue = StringUtil.mid(innerCaption, 1);
					} else {
						btnField.DefaultFormulaValue = "\"" + innerCaption + "\"";
					}
				} else {
					btnField.DefaultFormulaValue = "\"" + btnField.Caption + "\"";
				}
			} else {
				btnField.DefaultFormulaValue = "\"" + btnField.Caption + "\"";
			}
			btnField.CondGroup = field.CondGroup;
			btnField.ControlType = EControlType.etBUTTON;
			btnField.createControlObject();
			BillMetaUIButton button = btnField.getMetaUIButton();
			// The click trigger passes the dictionary's item key and the button's own key to
			// ShowDicAdvanceCodition.
			button.ButtonClickTrg = "ShowDicAdvanceCodition(" + field.getItemKey() + "," + btnField.Key + ")";
			// The button is two columns wide at column 4, on the dictionary field's row and panel.
			button.UICommon.left = 4;
			button.UICommon.top = field.getUICommon().top;
			button.UICommon.width = 2;
			button.UICommon.height = 1;
			button.UICommon.PanelKey = field.getUICommon().PanelKey;
			if (field.getUICommon() != null) {
				button.UICommon.InnerCaption = field.getUICommon().InnerCaption;
			}
			field2Table.MetaFields.Add(btnField);
		}
	}

	// 计算 field2 的 UILocation
	private static void layoutConditionField(BillMetaLinkedTable queryDtlTable, BillMetaField field2,
			boolean isToField) {
		// 计算当前模块条件面板中的最大行
		int maxFixedRowIndex = -1;
		// The scan covers every non-grid field, buttons included, so maxFixedRowIndex is the
		// largest top in use. The rows of OK and bShowCodition are remembered, Cancel is skipped,
		// and the first other field decides the panel.
		int btnRowIndex = -1;
		int updateListRowIndex = -1;
		String defaultPanel = "main_container";
		String lastPanel = "";
		for (int i = 0; i < queryDtlTable.MetaFields.Count(); i++) {
			BillMetaField field = queryDtlTable.MetaFields.Item(i);
			if (field.ControlType == EControlType.etGRID)
				continue;
			int currRowIndex = field.getUICommon().top;
			if (currRowIndex > maxFixedRowIndex)
				maxFixedRowIndex = currRowIndex;
			if ("OK".equalsIgnoreCase(field.Key)) {
				btnRowIndex = field.getUICommon().top;
			} else {
				if ("bShowCodition".equalsIgnoreCase(field.Key)) {
					updateListRowIndex = field.getUICommon().top;
				} else {
					if (("Cancel").equalsIgnoreCase(field.Key))
						continue;
					// 获取第一个普通字段所在的panel
					if (lastPanel.length() == 0) {
						lastPanel = field.getUICommon().PanelKey;
					}
				}
			}
		}
		// With no ordinary field yet, the condition goes into main_container. Any other panel
		// counts as user-defined and is located by findPanel.
		if (lastPanel.length() == 0) {
			lastPanel = defaultPanel;
		}
		boolean isUserDef = false;
		if (!defaultPanel.equals(lastPanel))
			isUserDef = true;

		BillMetaUIPanel uiPanel = queryDtlTable.Panel;
		if (isUserDef) {
			// 找到uiPanel中找到PanelKey为lastPanel的panel
			uiPanel = findPanel(queryDtlTable.Panel, lastPanel);
			// 检查列数，然后在检查行数，若行数不符合则加
		}
		// Buttons at row 3 or above, or a missing OK field (index -1), are treated as clear of the
		// new field. buildCondTable puts OK at row 3 for reports and at row 9 otherwise.
		boolean freeFromBtn = false;
		if (btnRowIndex <= 3) {
			freeFromBtn = true;
		}
		// Panels with fewer than six columns get 7 - Cols widths, 20 at even indexes and 60 at odd
		// ones. For example, Cols 4 adds 20, 60, 20, and Cols becomes 6.
		if (uiPanel.Cols < 6) {
			for (int i = uiPanel.Cols; i <= 6; i++) {
				if (i % 2 == 0)
					uiPanel.ColWidth.add(20f);
				else
					uiPanel.ColWidth.add(60f);
			}
			uiPanel.Cols = 6;
		}
		final float FIXED_SPEC_HEIGHT = 10.0F;
		if (isToField == false) {
			// A lower-bound field needs two rows below the last used one, so a 5-high spacer and a
			// 25-high row are added when short. With ten heights, Rows 10 and max row 9, heights
			// 10 and 11 are added, and the scan picks row 11 because row 10 is only 5 high.
			if (uiPanel.Rows < maxFixedRowIndex + 3) {
				uiPanel.RowHeight.add(5.0F);
				uiPanel.RowHeight.add(25.0F);
			}
			for (int i = maxFixedRowIndex + 1; i < uiPanel.RowHeight.size(); i++) {
				float fRowHeight = uiPanel.RowHeight.get(i);
				if (fRowHeight < FIXED_SPEC_HEIGHT && i == uiPanel.RowHeight.size() - 1) { // 如果最后一行的height太小，就设为重设
					uiPanel.RowHeight.remove(uiPanel.RowHeight.size() - 1);
					uiPanel.RowHeight.add(25.0F);
					fRowHeight = 25;
				}
				// Rows no taller than 10 are spacers and are skipped, and the first taller row
				// takes the field. If none is found, top keeps its previous value.
				if (fRowHeight > FIXED_SPEC_HEIGHT) {
					// In the default panel with buttons below row 3, the field takes the button
					// row and the buttons move to row i. When OK sits above bShowCodition, OK and
					// Cancel take bShowCodition's row and bShowCodition moves to row i.
					if (!freeFromBtn && !isUserDef) { // 空余行无法容纳此字段
						if (btnRowIndex < updateListRowIndex) {
							queryDtlTable.MetaFields.Item("OK").getUICommon().top = updateListRowIndex;
							queryDtlTable.MetaFields.Item("Cancel").getUICommon().top = updateListRowIndex;
							queryDtlTable.MetaFields.Item("bShowCodition").getUICommon().top = i;
						} else {
							queryDtlTable.MetaFields.Item("OK").getUICommon().top = i;
							queryDtlTable.MetaFields.Item("Cancel").getUICommon().top = i;
						}
						field2.getUICommon().top = btnRowIndex;
					} else {
						field2.getUICommon().top = i;
					}
					break;
				}
			}
			field2.getUICommon().left = 2;
		} else {
			// An upper-bound field copies the row of its @One partner, which must already be in
			// the table, and sits at column 5.
			BillMetaField srcField = queryDtlTable.MetaFields.Item(StringUtil.replaceAll(field2.Key, "@Two", "@One"));
			int top = srcField.getUICommon().top;
			field2.getUICommon().top = top;
			field2.getUICommon().left = 5;
		}
		// Rows is resynced with the height list after any rows were appended.
		uiPanel.Rows = uiPanel.RowHeight.size();
		// Upper bounds span two columns and lower bounds one.
		field2.getUICommon().width = isToField ? 2 : 1;
		field2.getUICommon().height = 1;
		field2.getUICommon().PanelKey = lastPanel;
		// An inner label takes the single column left of the field, on the same row and panel.
		if (field2.GetUIInnerLabel() != null) {
			field2.GetUIInnerLabel().PanelKey = lastPanel;
			field2.GetUIInnerLabel().top = field2.getUICommon().top;
			field2.GetUIInnerLabel().left = field2.getUICommon().left - 1;
			field2.GetUIInnerLabel().width = 1;
			field2.GetUIInnerLabel().height = 1;
		}
	}

	private static BillMetaUIPanel findPanel(BillMetaUIPanel panel, String lastPanel) {
		// The first son's branch is searched first, then the second son's. When
		// nothing matches, the leaf reached is returned rather than null.
		BillMetaUIPanel firSonPanel = panel.FirstSonPanel;
		BillMetaUIPanel secSonPanel = panel.SecondSonPanel;
		if (firSonPanel != null) {
			if (lastPanel.equals(firSonPanel.Key)) {
				return firSonPanel;
			}
			BillMetaUIPanel found = findPanel(firSonPanel, lastPanel);
			// When the first branch finds nothing it returns a leaf, so the key check decides
			// whether to go on to the second son.
			if (lastPanel.equals(found.Key) || secSonPanel == null)
				return found;
		}
		if (secSonPanel != null) {
			if (lastPanel.equals(secSonPanel.Key)) {
				return secSonPanel;
			} else {
				return findPanel(secSonPanel, lastPanel);
			}
		} else {
			return panel;
		}
	}

	// 区间条件返回两个查询字段的Key，其余只返回一个
	private static String[] conditionKeys(BillMetaField field, EConditionOperator operator) {
		// The array always has two slots. For example, Amount with ecoBetween gives Amount@One and
		// Amount@Two, while any other operator gives Amount@One and an empty string.
		String[] keys = new String[2];
		if (operator == EConditionOperator.ecoBetween) {
			keys[0] = field.Key + "@One";
			keys[1] = field.Key + "@Two";
		} else {
			keys[0] = field.Key + "@One";
			keys[1] = "";
		}

		return keys;
	}

	private static void copyFilters(BillMetaField srcField, BillMetaField dtlField) {
		// 更新 host 字段的 filters 为 dic 控件的 filters
		if (srcField.Filters != null) {
			// 只需要获取只适用于主过滤条件部分，即：key为本身的
			BillMetaFilters localFilters = new BillMetaFilters();
			// Only filters keyed to the source field itself and free of & are copied. The target
			// keeps its own filters when none qualify.
			BillMetaFilters destFilters = srcField.Filters;
			for (int j = 0; j < destFilters.Count.intValue(); j++) {

				String key = destFilters.Key.get(j);
				if (key.equalsIgnoreCase(srcField.Key)) {
					if ((destFilters.Filter != null) && (!StringUtil.instr(destFilters.Filter.get(j), "&", ""))) {
						localFilters.Filter.add(destFilters.Filter.get(j));
						localFilters.Key.add(key);
						localFilters.Count = Integer.valueOf(localFilters.Count.intValue() + 1);
					}
					// Null filters are checked on their own, so a null filter can be kept even
					// when its main filter was dropped.
					if ((destFilters.NullFilter != null) && (!StringUtil.instr(destFilters.NullFilter.get(j), "&", "")))
						localFilters.NullFilter.add(destFilters.NullFilter.get(j));
				}
			}
			if (localFilters.Count.intValue() > 0)
				dtlField.Filters = localFilters;
		}
	}

	private static String getQueryCategory(BillMetaField srcField) {
		// Tests run in order and the first match wins. A decimal shown as a grid edit or label
		// cell is text, not numeric, and so is a date in such a cell.
		if (srcField.ControlType == EControlType.etTEXTBOX && srcField.isDecimal() == false
				|| srcField.ControlType == EControlType.etLABEL
				|| (srcField.ControlType == EControlType.etGRID && srcField.getGridColType() == EGridColType.eGCT_EDIT)
				|| (srcField.ControlType == EControlType.etGRID && srcField.getGridColType() == EGridColType.eGCT_LABEL)) {
			return "text";
		} else if (srcField.isDecimal()) {
			return "numeric";
		} else if (srcField.FieldType == EBillFieldType.ebftDate || srcField.FieldType == EBillFieldType.ebftTimeStamp) {
			return "date";
		} else if (srcField.isCheckBox()) {
			return "checkbox";
		} else if (srcField.ControlType == EControlType.etCOMBOBOX
				|| (srcField.ControlType == EControlType.etGRID && srcField.getGridColType() == EGridColType.eGCT_COMBOLIST)
				|| (srcField.ControlType == EControlType.etGRID && srcField.getGridColType() == EGridColType.eGCT_COMBOEDIT)) {
			return "listbox";
		} else if (srcField.FieldType == EBillFieldType.ebftItemID
				|| srcField.FieldType == EBillFieldType.ebftMultiItemID) {
			return "dic";
		}
		// No branch in buildQueryFields or copyQueryControl handles this value, so such fields
		// produce no condition.
		return "unkown";
	}

	// 判断数据库表是否可用于创建查询界面
	public static boolean isQueryableTable(BillMetaTable sender) {
		// Multi-bill tables whose key starts with Cond_, in any letter case, are refused, and so
		// are all types not listed here. Preset bills are refused afterwards.
		boolean useable = sender.TableType == EBillTableType.ebttReport || sender.TableType == EBillTableType.ebttBill
				|| sender.TableType == EBillTableType.ebttView
				|| (sender.TableType == EBillTableType.ebttMultiBill && !("Cond_").equalsIgnoreCase(StringUtil.left(
						sender.Key, 5)));
		if (!useable)
			return useable;
		// 排除预置单据
		if (DesignerConfigUtil.isPresetBill(sender.Key))
			return false;
		return useable;
	}

	public static boolean isJoinedWithTable(BillMetaLinkedTable curDtlTable, BillMetaLinkedTable newDtlTable) {
		// 成员表之间是否通过join存在一对一的关系
		boolean isOneBillData = false;
		// 该成员表中是否有包含字段来自本模块的字段

		String sql = newDtlTable.getTablePropItem(2).TableName;
		// The text of table property item 2 is upper-cased. Formulas and anything containing
		// SELECT are not parsed, which leaves the list null and the result false.
		String onlySql = sql.toUpperCase().trim();
		ArrayList<String> tableList = null;
		if (BillNormal.IsFormula(onlySql)) {
			// 脚本不准备处理

		} else {
			if (onlySql.indexOf("SELECT") >= 0) {
				// 子视图不准备处理

			} else {
				// 也可以通过join手段来连接，单对单
				boolean isInclude = StringUtil.instr(onlySql, " JOIN ", "");
				if (isInclude) {
					// Text without JOIN is not parsed either. The first word of each piece is
					// taken as a table name, so A X JOIN B Y ON X.ID=Y.ID gives A and B.
					String[] joinSqls = onlySql.split(" JOIN ");
					if (joinSqls != null && joinSqls.length > 0) {
						String table;
						String one;
						tableList = new ArrayList<String>();
						for (int index = 0; index < joinSqls.length; index++) {
							table = joinSqls[index];
							one = table.trim();
							String[] tableSqls = one.split(" ");
							if (tableSqls != null && tableSqls.length > 0) {
								tableList.add(tableSqls[0]);
							}
						}
					}
				}
			}
		}
		if (tableList != null && tableList.size() > 0) {
			for (int j = 0; j < tableList.size(); j++) {
				// A match needs a named table at a multi-table location in curDtlTable, plus a
				// shared stored field that curDtlTable keeps at such a location.
				int tblIndex = curDtlTable.getTableIndexByName(tableList.get(j));
				if (isMultiTableLocation(curDtlTable, tblIndex) && hasCrossTableField(curDtlTable, newDtlTable)) {
					isOneBillData = true;
					break;
				}
			}
		}
		return isOneBillData;
	}

	private static boolean hasCrossTableField(BillMetaLinkedTable dtlTable1, BillMetaLinkedTable dtlTable2) {
		// The result is true at the first field of dtlTable2 that has a positive DB location and
		// whose key exists in dtlTable1 at a multi-table location.
		boolean hasCrossTableField = false;
		int listCnt = dtlTable2.MetaFields.Count();
		for (int i = 0; i < listCnt; i++) {
			BillMetaField fld = dtlTable2.MetaFields.Item(i);
			if (fld.getDBLocation() > 0 && dtlTable1.MetaFields.exists(fld.Key)
					&& isMultiTableLocation(dtlTable1, dtlTable1.MetaFields.Item(fld.Key).getDBLocation())) {
				hasCrossTableField = true;
				break;
			}
		}
		return hasCrossTableField;
	}

	private static boolean isMultiTableLocation(BillMetaLinkedTable dtlTable1, int location) {
		// Zero and negative locations never count, and neither do single-table locations.
		if (location > 0 && dtlTable1.IsSingleTable(location) == false)
			return true;
		return false;
	}

	public static BillMetaTable createCondTable(BillMetaTable sender, String billMetaKey) {
		boolean isReport = false;

		// Multi-bill and report sources get the compact report layout. The view name comes from
		// table index 2 of the source's linked table.
		isReport = sender.TableType == EBillTableType.ebttMultiBill || sender.TableType == EBillTableType.ebttReport;

		BillMetaTable table = buildCondTable(sender.Key, sender.Caption, billMetaKey, isReport, sender
				.getLinkedTable().getTableName(2));
		return table;
	}

	public static BillMetaTable buildCondTable(String dataTableKey, String tableCaption, String billMetaKey,
			boolean isReport, String tableName) {
		if (billMetaKey == null || billMetaKey.length() == 0) {
			// 使用默认的查询模板：BillModuleView
			// 注：这里固定死了就是Cond_
			billMetaKey = "Cond_BillModuleView";
		}
		BillMetaData metaData = BillUIHelp.getBillMetaData();
		BillMetaTable metaTable = metaData.MetaTables.Item(billMetaKey);
		// The template and its linked table are both deep-cloned, so renaming and resizing leave
		// the template in metaData untouched. The template key must exist.
		BillMetaTable newTable = (BillMetaTable) metaTable.deepClone();

		BillMetaLinkedTable condTable = (BillMetaLinkedTable) metaTable.getLinkedTableEx(
				BillDesignSetting.getResolverByBillKey(billMetaKey)).deepClone();
		if (tableName.length() > 0 && condTable.getTablePropItem(2) != null) {
			// 此处再将新建数据库视图的视图名称替换为正确的
			condTable.getTablePropItem(2).TableName = tableName;
		}

		newTable.setLinkedTable(condTable);
		// The table and its linked table share the key Cond_ plus the data key, which
		// isQueryableTable later uses to refuse them.
		newTable.Key = "Cond_" + dataTableKey;
		condTable.Key = "Cond_" + dataTableKey;
		newTable.Caption = tableCaption + "查询界面";
		condTable.Caption = tableCaption + "查询界面";
		newTable.Key2ID = 0;
		condTable.Key2ID = 0;
		// 调整面板行数，以便能够容纳下SpecFields所有字段，行数为固定值
		int rowCount = 10;
		if (isReport) {
			rowCount = 4;
		}
		int oldRows = condTable.Panel.Rows;
		// Heights are appended for indexes oldRows through rowCount inclusive, 5 for even and 25
		// for odd. For example, oldRows 8 and rowCount 10 add 5, 25, 5, and Rows is raised only
		// when it was smaller.
		for (int i = oldRows; i <= rowCount; i++) {
			if (i % 2 == 0)
				condTable.Panel.RowHeight.add(5f);
			else
				condTable.Panel.RowHeight.add(25f);
		}
		if (oldRows < rowCount)
			condTable.Panel.Rows = rowCount;
		final String[] SpecFiledKeys = new String[] { "OK", "Cancel", "bShowCodition" };
		int defaultIndex = 9;
		if (isReport) {
			defaultIndex = 3;
		}
		// Only fields still at top 0 are moved. OK and Cancel come first and get row 9, or row 3
		// for reports, before defaultIndex changes. bShowCodition then goes to row 11 with two
		// more heights and Rows 12, or to row 1 for reports.
		for (int i = 0; i < SpecFiledKeys.length; i++) {
			String key = SpecFiledKeys[i];
			if (condTable.MetaFields.exists(key)) {
				BillMetaField field = condTable.MetaFields.Item(key);
				if (field.getUICommon().top == 0) {
					if (key.equalsIgnoreCase("bShowCodition") && !isReport) {
						defaultIndex = 11;
						condTable.Panel.RowHeight.add(25f);
						condTable.Panel.RowHeight.add(5f);
						condTable.Panel.Rows = 12;
					}
					if (key.equalsIgnoreCase("bShowCodition") && isReport) {
						defaultIndex = 1;
					}
					field.getUICommon().top = defaultIndex;
				}
			}
		}
		return newTable;
	}
}
