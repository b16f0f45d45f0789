/*
 * Wraps an int bit mask of a field's import/export traits: visible (0x01), database column (0x02),
 * label (0x04), non-label (0x08) and exportable (0x10). parseField builds the mask from a
 * BillMetaField's visibility, column name, DB location, UI location, control or grid column type
 * and field type. contains tests whether all bits of a given mask are set. getObject maps the
 * known values to shared static instances, and equals and hashCode both use get().
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;

/**
 * 设置字段的导入导出属性（位掩码）：
 * 是否可见、是否为数据库字段、是否为label、是否可导入导出
 */
public final class EnumFieldExportMask extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 has every bit set, so contains returns true for any mask.
	 */
	public static final int eimmDefualt_V = -1;
	public static final int eimmVisible_V = 0x01;
	public static final int eimmDBColumn_V = 0x02;
	public static final int eimmLabel_V = 0x04;
	public static final int eimmNotLabel_V = 0x08;
	public static final int eimmCanExported_V = 0x10;
	/**
	 * Composite masks: 0x18 is non-label plus exportable, 0x19 adds visible, 0x1A adds database
	 * column and 0x1b adds both.
	 */
	public static final int eimmAllSelect_V = 0x18;
	public static final int eimmVisibleDBColumnSelect_V = 0x1b;
	public static final int eimmVisibleSelect_V = 0x19;
	public static final int eimmDBColumnSelect_V = 0x1A;

	/**
	 * 0x11 is visible plus exportable; 0x12 is database column plus exportable.
	 */
	public static final int eimmNormalExportedData_V = 0x11;// 普通数据，用于数据导入导出
	public static final int eimmNormalExportedTemplate_V = 0x12;// 普通数据，用于模板导入导出

	EnumFieldExportMask() {
	}

	public EnumFieldExportMask(int param) {
		this.value = param;
	}

	public void setValue(int newValue) {
		this.value = newValue;
	}

	public boolean equals(Object obj) {
		return (obj instanceof EnumFieldExportMask) && (get() == ((EnumFieldExportMask) obj).get());
	}

	public int hashCode() {
		return get();
	}

	/**
	 * True only when every bit of value is set. For example, 0x1b contains 0x19 because 0x1b &
	 * 0x19 = 0x19, while 0x19 does not contain 0x1A because 0x19 & 0x1A = 0x18.
	 */
	public boolean contains(int value) {
		int current = get();
		return ((current & value) == value);
	}

	public static EnumFieldExportMask parseField(BillMetaField field) {
		// Each bit is added at most once, so the sums equal a bitwise OR.
		int value = 0;
		// When StringUtil reports the field blank, no bit is set and the result is mask 0.
		if (StringUtil.isBlankOrNull((Object) field) == false) {
			EBillFieldLocation location = field.getUILocation();
			String visibleWhen = field.getVisibleWhen();
			// The visible bit needs a non-blank visibleWhen other than 'false' and a positive
			// width; a blank visibleWhen leaves the bit clear.
			if (StringUtil.isBlankOrStrNull(visibleWhen) == false
					&& visibleWhen.equalsIgnoreCase("false") == false && field.getWidth() > 0) {
				value += 0x01;
			}

			// The database column bit needs a column name and a DB location above 0.
			if (StringUtil.isBlankOrNull(field.DBColumnName) == false && field.getDBLocation() > 0) {
				value += 0x02;
			}

			boolean bCanExported = true;
			// Row ID, head ID and select fields are never exportable.
			if (field.FieldType == EBillFieldType.ebftBillDtlID || field.FieldType == EBillFieldType.ebftBillID
					|| field.FieldType == EBillFieldType.ebftSelect)// 如果是表格行id、表头id或选择字段
			{
				bCanExported = false;
			}

			// Fields outside the head and the data, fixed and group rows get neither label bit.
			if (location == EBillFieldLocation.ebflHead) {
				if (field.ControlType == EControlType.etLABEL) {
					value += 0x04;
				} else {
					value += 0x08;// 非label
				}

				EControlType type = field.ControlType;
				// These cases clear the flag and fall through into the default break; other
				// control types keep it.
				switch (type.get()) {
					case EControlType.etConstBUTTON:
					case EControlType.etConstSEPARATOR:
					case EControlType.etConstPICTUREBUTTON:
					case EControlType.etConstPROGRESS:{
						bCanExported = false;
					}
					default: {
						break;
					}
				}
			} else if (location == EBillFieldLocation.ebflUIDataRow || location == EBillFieldLocation.ebflUIFixRow
					|| location == EBillFieldLocation.ebflUIGroupRow) {
				if (field.getGridColType() == EGridColType.eGCT_LABEL) {
					value += 0x04;
				} else {
					value += 0x08;// 非label
				}

				EGridColType type = field.getGridColType();
				// In grid rows, only button and picture button columns lose the exportable bit.
				switch (type.get()) {
					case EGridColType.eGCT_CONST_BUTTON:
					case EGridColType.eGCT_CONST_PICTUREBUTTON: {
						bCanExported = false;
					}
					default: {
						break;
					}

				}
			}

			// Example: a visible, non-label head field that is not a button, with a column name
			// and location 1, sums to 0x01+0x02+0x08+0x10 = 0x1b, which matches
			// eimmVisibleDBColumnSelect.
			if (bCanExported) {
				value += 0x10;
			}
		}

		return new EnumFieldExportMask(value);
	}

	/**
	 * 返回EnumFieldExportMask对应的静态对象
	 */
	public static EnumFieldExportMask getObject(final int value) {
		switch (value) {
			case eimmVisible_V:
				return eimmVisible;
			case eimmDBColumn_V:
				return eimmDBColumn;
			case eimmLabel_V:
				return eimmLabel;
			case eimmNotLabel_V:
				return eimmNotLabel;
			case eimmCanExported_V:
				return eimmCanExported;
			case eimmAllSelect_V:
				return eimmAllSelect;
			case eimmDBColumnSelect_V:
				return eimmDBColumnSelect;
			case eimmVisibleSelect_V:
				return eimmVisibleSelect;
			case eimmVisibleDBColumnSelect_V:
				return eimmVisibleDBColumnSelect;
			case eimmNormalExportedData_V:
				return eimmNormalExportedData;
			case eimmNormalExportedTemplate_V:
				return eimmNormalExportedTemplate;

			case eimmDefualt_V:
				return eimmDefualt;
			default:
				return new EnumFieldExportMask(value);
		}
	}

	public static final EnumFieldExportMask eimmDefualt = new EnumFieldExportMask(eimmDefualt_V);
	public static final EnumFieldExportMask eimmVisible = new EnumFieldExportMask(eimmVisible_V);
	public static final EnumFieldExportMask eimmDBColumn = new EnumFieldExportMask(eimmDBColumn_V);
	public static final EnumFieldExportMask eimmLabel = new EnumFieldExportMask(eimmLabel_V);
	public static final EnumFieldExportMask eimmNotLabel = new EnumFieldExportMask(eimmNotLabel_V);
	public static final EnumFieldExportMask eimmCanExported = new EnumFieldExportMask(eimmCanExported_V);

	public static final EnumFieldExportMask eimmVisibleDBColumnSelect = new EnumFieldExportMask(
			eimmVisibleDBColumnSelect_V);
	public static final EnumFieldExportMask eimmAllSelect = new EnumFieldExportMask(eimmAllSelect_V);
	public static final EnumFieldExportMask eimmVisibleSelect = new EnumFieldExportMask(eimmVisibleSelect_V);
	public static final EnumFieldExportMask eimmDBColumnSelect = new EnumFieldExportMask(eimmDBColumnSelect_V);
	public static final EnumFieldExportMask eimmNormalExportedData = new EnumFieldExportMask(eimmNormalExportedData_V);
	public static final EnumFieldExportMask eimmNormalExportedTemplate = new EnumFieldExportMask(
			eimmNormalExportedTemplate_V);
}
