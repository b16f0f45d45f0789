/*
 * Builds grid field metadata from existing fields with static helpers. CreateFixCellFld makes a
 * read-only label cell for the fixed grid row whose default value is a field's caption.
 * HeadField2Dtl copies a header field into a detail-grid field, moves its storage to the detail
 * table when it has any, and picks a grid cell type from the header control type.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;

/**
 * 静态方法类
 * 
 * */
public class BillMetaCommon
{
	public static BillMetaField CreateFixCellFld(BillMetaField oFld)
	{
		// The new field is a 255-character varchar keyed FixCell_ plus the source key; a field
		// with Key Qty and Caption 数量 gives key FixCell_Qty, caption 列标题_数量 and default value 数量.
		BillMetaField result = BillMetaField.newGridFieldInfo("FixCell_" + oFld.Key, "",
				EBillFieldType.ebftVarchar, false, "false");
		result.CharLen = 255;
		result.HasDefaultValue = true;
		result.DefaultValue = oFld.Caption;
		result.setUILocation(EBillFieldLocation.ebflUIFixRow);
		result.getMetaUIGridCell().Caption = "列标题_" + oFld.Caption;
		result.getMetaUIGridCell().CellType = EGridColType.eGCT_LABEL;
		result.getMetaUIGridCell().EnabledWhen = "false";
		result.getMetaUIGridCell().VisibleWhen = "true";
		result.Caption = "列标题_" + oFld.Caption;
		if (oFld.getUIFont() != null)
			result.getMetaUIGridCell().setUIFont((BillMetaUIFont) oFld.getUIFont().deepClone());
		return result;
	}

	/**
	 * 将表头字段转换为对应的明细表格字段
	 * 
	 * @param headField 表头字段
	 * @return 明细表格字段
	 */
	public static BillMetaField HeadField2Dtl(BillMetaField headField)
	{

		BillMetaField result = BillMetaField.newGridFieldInfo(headField.Key, "", headField.FieldType, false, "");
		result.Key = headField.Key;
		result.Caption = headField.Caption;
		result.ControlType = EControlType.etGRID;
		result.setUILocation(EBillFieldLocation.ebflDtl);
		result.CanSort = headField.CanSort;
		result.CharLen = headField.CharLen;
		result.DBColumnName = headField.DBColumnName;// 字段名称不改变
		// A header field with no storage stays without storage; any other storage location becomes
		// the detail table.
		result.setDBLocation (headField.getDBLocation() != EBillFieldLocation.ebflNone.get() ? EBillFieldLocation.ebflDtl.get()
				: EBillFieldLocation.ebflNone.get()); // 表头字段有存储位置时改为存放在明细
		result.DecPrecision = headField.DecPrecision;
		result.DecScale = headField.DecScale;
		result.DefaultFormulaValue = headField.DefaultFormulaValue;
		result.DefaultValue = headField.DefaultValue;
		result.HasDefaultValue = headField.HasDefaultValue;
		result.FieldType = headField.FieldType;
		result.setItemKey (headField.getItemKey());
		result.setItemPropKey (headField.getItemPropKey());
		result.setItemFieldKey(headField.getItemFieldKey());
		result.SpanIndex = headField.SpanIndex;
		result.SubTotal = headField.SubTotal;
		// The cast relies on newGridFieldInfo having created a grid cell as the control object.
		BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) result.ControlObj;
		oGridCell.VisibleWhen = headField.ControlObj.getVisibleWhen();
		oGridCell.Caption = headField.Caption;
		// The converted cell is always disabled, whatever the header control allowed.
		oGridCell.EnabledWhen = "False";
		if (headField.getUIFont() != null)
			oGridCell.setUIFont((BillMetaUIFont) headField.getUIFont().deepClone());
		// 按表头控件类型确定表格单元格类型
		switch (headField.ControlType.get())
		{
			case EControlType.etConstTEXTBOX:
				// Amount, decimal, integer, money and price fields get a numeric edit cell; other
				// text-box fields get a plain edit cell.
				if (headField.FieldType == EBillFieldType.ebftAmount || headField.FieldType == EBillFieldType.ebftDecimal || headField.FieldType == EBillFieldType.ebftInt
						|| headField.FieldType == EBillFieldType.ebftMoney || headField.FieldType == EBillFieldType.ebftPrice)
					oGridCell.CellType = EGridColType.eGCT_EDITNUMERIC;
				else
					oGridCell.CellType = EGridColType.eGCT_EDIT;
				break;

			case EControlType.etConstLABEL:
				oGridCell.CellType = EGridColType.eGCT_EDIT;
				break;

			case EControlType.etConstDATETIME:
				oGridCell.CellType = EGridColType.eGCT_DATETIME;
				break;

			case EControlType.etConstCOMBOBOX:
				oGridCell.CellType = EGridColType.eGCT_COMBOLIST;
				// Captions and values are paired into caption,value items joined by semicolons, so
				// Caption A;B with Value 1;2 gives A,1;B,2. With no captions, or with unequal
				// counts, the cell's Value is left unset.
				String sCaptionValue = "";
				String[] asCaption = StringUtil.split(headField.getMetaUIComboBox().Caption, ";"); // 获取标题数组
				String[] asValue = StringUtil.split(headField.getMetaUIComboBox().Value, ";"); // 获取值数组
				if (asCaption.length > 0)
				{
					if (asCaption.length == asValue.length)
					{
						for (int l = 0; l < asCaption.length; l++)
						{
							if (sCaptionValue.length() == 0) // 第一次赋值，不需要分号
								sCaptionValue = asCaption[l] + "," + asValue[l];
							else
								sCaptionValue = sCaptionValue + ";" + asCaption[l] + "," + asValue[l];
						}
						oGridCell.Value = sCaptionValue;
					}
				}
				break;

			case EControlType.etConstDICTIONARY:
				oGridCell.CellType = EGridColType.eGCT_DICTIONARY;
				break;

			case EControlType.etConstCHECKBOX:
				oGridCell.CellType = EGridColType.eGCT_CHECKBOX;
				break;

			case EControlType.etConstPICTUREBUTTON:
				oGridCell.CellType = EGridColType.eGCT_PICTUREBUTTON;
				break;
			case EControlType.etConstCHECKLISTBOX:
				oGridCell.CellType = EGridColType.eGCT_CHECKLISTBOX;
				// Built the same way as the combo box list, from the check list box's captions and
				// values.
				String sListCaptionValue = "";
				String[] asListCaption = StringUtil.split(headField.getMetaUICheckListBox().Caption, ";"); // 获取标题数组
				String[] asListValue = StringUtil.split(headField.getMetaUICheckListBox().Value, ";"); // 获取值数组
				if (asListCaption.length > 0)
				{
					if (asListCaption.length == asListValue.length)
					{
						for (int l = 0; l < asListCaption.length; l++)
						{
							if (sListCaptionValue.length() == 0) // 第一次赋值，不需要分号
								sListCaptionValue = asListCaption[l] + "," + asListValue[l];
							else
								sListCaptionValue = sListCaptionValue + ";" + asListCaption[l] + "," + asListValue[l];
						}
						oGridCell.Value = sListCaptionValue;
					}
				}
				break;
			// Any other control type falls back to a plain edit cell.
			default:
				oGridCell.CellType = EGridColType.eGCT_EDIT;
		}
		return result;
	}
}
