/*
 * Builds the list of fields offered for advanced search in a bill's parent viewer, with the
 * captions shown for them. B_GetAdvancedFldListValue walks the parent bill's meta fields and drops
 * these: fields in tables that do not update the database, fields without a caption, bill and
 * detail ID fields, and fields whose control type is not searchable. It then evaluates each
 * remaining field's AdvancedSearchWhen expression in the parent viewer. Each survivor becomes a
 * "caption(part),key" entry, joined by semicolons. The caption comes from GetFieldCaption, and the
 * part is numbered relative to the first non-updating table.
 */
package com.vellelia.myerp.ui.BillUIEx;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

public class mdlCondition {
	/***
	 * 获取单据的高级检索设置的字段列表值
	 * @param oUIDoc
	 * @return	如: "销售订单(表头),Tmp.SaleOrder_F;销售订单(表头),Tmp.SaleOrder_F;..."
	 * @throws Throwable
	 */ 
	public static String B_GetAdvancedFldListValue(BillViewer oUIDoc) throws Throwable {
		BillViewer oUIParentDoc = oUIDoc.getBillParent();
		// Without a parent viewer there is nothing to list, so the result is empty.
		if (null == oUIParentDoc) {
			return "";
		}
		String sAttachCap = "";
		String strListFieldsValue = "";
		BillMetaLinkedTable oSrcTable=oUIParentDoc.getBillDoc().getMetaTable();
		// For example, if tables 2 and 3 do not update the database, this becomes
		// ";None;Table2;Table3;" and nFirstNotUpdateDBTblIndex becomes 2. Index 0 is never
		// checked, and the index stays 0 when every table updates.
		String sExceptTable=";None;";
		int nFirstNotUpdateDBTblIndex=0;
		for (int lTableIndex=1;lTableIndex<oSrcTable.GetTableCount();lTableIndex++) {
			if (!oSrcTable.getTablePropItem(lTableIndex).ForUpdateDB) {
				sExceptTable=sExceptTable+"Table"+lTableIndex+";";
				if (nFirstNotUpdateDBTblIndex==0) {
					nFirstNotUpdateDBTblIndex=lTableIndex;
				}
			}
		}
		for (BillMetaField oFld: oSrcTable.MetaFields.values()) {
			EControlType eFldControlType=oFld.ControlType;
			EBillFieldType eFldType=oFld.FieldType;
			String sFldCaption=oFld.Caption;
			int eFldLocation=oFld.getDBLocation();
			String sFldDBLocation=EBillFieldLocation.toStringTableIndex(eFldLocation);
			if (StringUtil.isBlankOrNull(sFldCaption)) {
				sFldCaption = "";
			}
			//跳过不更新数据库的表中的字段、无标题字段以及单据ID和单据明细ID字段
			if (sExceptTable.toUpperCase().indexOf((";"+sFldDBLocation+";").toUpperCase())!=-1) {
				continue;
			}
			if (sFldCaption.length()<=0 || eFldType==EBillFieldType.ebftBillID || eFldType==EBillFieldType.ebftBillDtlID || eFldType==EBillFieldType.ebftUnknown) {
				continue;
			}
			String sAdvancedSearchWhen="";
			boolean bAdvancedSearch=true;
			// A field with no control type keeps -1 and reaches the default branch. There null
			// matches none of the allowed types, so the field is skipped.
			int eCtrlType=-1;
			if (null!=eFldControlType) {
				eCtrlType=eFldControlType.get();
			}
			switch (eCtrlType) {
			case EControlType.etConstGRID:
				BillMetaUIGridCell oUIGridCell=(BillMetaUIGridCell)oFld.ControlObj;
				// A null grid cell keeps the field with no search condition. Combo lists need a
				// non-empty, non-formula value. Edit, numeric, date, dictionary and combo-edit
				// cells take their condition. Every other cell type is skipped.
				if (null!=oUIGridCell) {
					EGridColType eGridCellType=oUIGridCell.CellType;
					if (eGridCellType==EGridColType.eGCT_COMBOLIST) {
						if (StringUtil.isBlankOrNull(oUIGridCell.Value)||BillNormal.IsFormula(oUIGridCell.Value)) {
							continue;
						}
					} else if (eGridCellType==EGridColType.eGCT_COMBOEDIT || eGridCellType==EGridColType.eGCT_DATETIME
						|| eGridCellType==EGridColType.eGCT_DICTIONARY || eGridCellType==EGridColType.eGCT_EDIT
						|| eGridCellType==EGridColType.eGCT_EDITNUMERIC) {
						sAdvancedSearchWhen=oUIGridCell.AdvancedSearchWhen;
					} else {
						continue;
					}
				}
				break;
			default:
				// Outside grids, only text boxes, date pickers, dictionaries and combo boxes are
				// searchable. A combo box is skipped when its value is a formula or empty.
				if (eFldControlType==EControlType.etTEXTBOX||eFldControlType==EControlType.etDATETIME||eFldControlType==EControlType.etDICTIONARY||eFldControlType==EControlType.etCOMBOBOX) {
					if (eFldControlType==EControlType.etCOMBOBOX) {
						BillMetaUIComboBox oUIComboBox=(BillMetaUIComboBox)oFld.ControlObj;
						if (null!=oUIComboBox) {
							if (BillNormal.IsFormula(oUIComboBox.Value)||oUIComboBox.Value.length()==0) {
								continue;
							}
						}
					}
					BillMetaUICommon oUICommon=oFld.getUICommon();
					if (null!=oUICommon) {
						sAdvancedSearchWhen=oUICommon.AdvancedSearchWhen;
					}
				} else {
					continue;
				}
				break;
			}
			// An empty condition leaves the field searchable; otherwise the parent viewer's
			// evaluation decides.
			if (sAdvancedSearchWhen.length()>0) {
				bAdvancedSearch=VariantConvertor.toBoolean(oUIParentDoc.evaluateUIExp(sAdvancedSearchWhen));
			}
			if (!bAdvancedSearch) {
				continue;
			}
			String sFldKey = oFld.Key;
			int nTableLocation = 0;
			// With nFirstNotUpdateDBTblIndex 0, location 1 gives "(表头)", 2 gives "(表体)", and 4
			// gives "(表体3)".
			nTableLocation=eFldLocation-nFirstNotUpdateDBTblIndex;
			// The meta caption only served the caption filter above; the shown caption can still
			// be empty when no FixCell field exists.
			sFldCaption = GetFieldCaption(oUIDoc,oFld);
			switch (nTableLocation) {
			case 1:
				sAttachCap = "(表头)";
				break;
			case 2:
				sAttachCap = "(表体)";
				break;
			default:
				sAttachCap = "(表体"+VariantConvertor.toString(Integer.valueOf(nTableLocation-1))+")";
				break;
			}
			strListFieldsValue = strListFieldsValue + sFldCaption + sAttachCap+ "," + sFldKey + ";";
		}
		if (strListFieldsValue.length() > 0) {
			// Drops the trailing semicolon left by the last entry.
			strListFieldsValue = strListFieldsValue.substring(0, strListFieldsValue.length()-1);
		}
		return strListFieldsValue;
	}
	
	/**
	 * Head and None fields prefer a non-empty inner caption over the plain caption, and both are
	 * translated with App.t. A formula inner caption is evaluated by the parent viewer. Other
	 * fields take their caption from the parent bill's companion "FixCell_" + key field. That
	 * field's default formula is evaluated in oUIDoc itself. Otherwise its untranslated default
	 * value or caption is used, and "" is returned when no such field exists.
	 */
	public static String GetFieldCaption(BillViewer oUIDoc,BillMetaField oFld) throws Throwable {
		String sFldCaption = "";
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead || oFld.getUILocation() == EBillFieldLocation.ebflNone) {
			BillMetaUICommon oUICommon = oFld.getUICommon();
			String sInnerCaption=oUICommon.InnerCaption;
			if (sInnerCaption.length() > 0) {
				if (BillNormal.IsFormula(oUICommon.InnerCaption)) {
					sFldCaption = App.t(VariantConvertor.toString(oUIDoc.getBillParent().evaluateUIExp(StringUtil.mid(sInnerCaption, 1))));
				} else {
					sFldCaption = App.t(sInnerCaption);
				}
			} else {
				sFldCaption = App.t(oUICommon.caption);
			}
		} else {
			//找到固定单元格
			BillMetaField oFixField = oUIDoc.getBillParent().getMetaTable().MetaFields.Item("FixCell_" + oFld.Key);
			if (null == oFixField) {
				return "";
			}
			//默认公式标题
			String sDefaultFormulaValue = oFixField.DefaultFormulaValue;
			if (sDefaultFormulaValue.length() > 0) {
				sFldCaption = App.t(VariantConvertor.toString(oUIDoc.evaluateUIExp(sDefaultFormulaValue)));
			} else {
				String sDefaultValue=oFixField.DefaultValue;
				if (sDefaultValue.length()>0) {
					sFldCaption = sDefaultValue;
				} else {
					sFldCaption = oFixField.Caption;
				}
			}
		}
		return sFldCaption;
	}
}
