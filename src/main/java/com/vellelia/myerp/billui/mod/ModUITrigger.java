/*
 * Runs the trigger formulas attached to bill fields, grids and buttons through the viewer's UI
 * expression evaluator. Field and grid triggers come from pGetTriggers, while button and cell
 * click formulas are parsed from a string in processTrigger. A trigger with a target key goes to
 * pProcessTrg, which either evaluates the formula and writes the result into the target field or
 * hands it to the viewer's own processTrigger. A trigger without a target key is only evaluated.
 * Some paths switch the viewer's current field to the source field before evaluating and restore
 * it afterwards.
 */
package com.vellelia.myerp.billui.mod;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.exp.Exp;

public class ModUITrigger {
	/**
	 * Runs the source field's own triggers and skips any whose target key matches the source's
	 * parentTriggerKey, ignoring case.
	 */
	public static void ProcessUIFldTriggers(BillViewer oViewer,//
			BillMetaField oSrcFld) throws Throwable {
		TBillFieldTrigger[] trgs;

		trgs = pGetTriggers(oViewer, oSrcFld);

		if (trgs == null) {
			return;
		}
		if (trgs.length == 0) {
			return;
		}

		BillMetaLinkedTable oTable = oViewer.getBillDoc().getMetaTable();

		for (int l = 0; l < trgs.length; l++) {
			String sTgtFldKey = trgs[l].TgtFldKey;
			if (sTgtFldKey.equalsIgnoreCase(oSrcFld.parentTriggerKey)) {
				continue;
			}

			// 如果Key不为空，则是对应Key的赋值公式
			if (sTgtFldKey.length() > 0) {

				BillMetaField oTgtFld = oTable.MetaFields.ItemNotNull(sTgtFldKey);
				// A data-row source writes to a head target only when the active row is the last
				// row. For example, a data-row source with a head target on row 2 of 5 is skipped,
				// but the same trigger on row 5 of 5 runs.
				if (oViewer.isActiveRowIsLastRow() //
						|| oSrcFld.getUILocation() != EBillFieldLocation.ebflUIDataRow//
						|| oTgtFld.getUILocation() != EBillFieldLocation.ebflHead
				) {
					pProcessTrg(oViewer, oTgtFld, oSrcFld, trgs[l].Trigger, EControlProperty.epTriggers);
				}

			} else {
				// Makes the source the current field while its untargeted formula runs, then
				// restores the previous one.
				BillMetaField oldCurFld = oViewer.SetCurFld(oSrcFld);
				oViewer.getUIExp().evaluate(oSrcFld, EControlProperty.epTriggers, trgs[l].Trigger, "计算 "//
						+ oTable.Caption + "　"//
						+ oSrcFld.Caption + "字段的Trigger");
				oViewer.RestoreCurFld(oldCurFld);
			}
		}
	}

	/**
	 * Targeted grid triggers run only when the active row is the last row. Untargeted ones are
	 * evaluated without a source object.
	 */
	public static void processUIRowTriggers(BillViewer oViewer, //
			BillMetaUIGrid oGrid) throws Throwable {
		TBillFieldTrigger[] trgs;

		trgs = pGetTriggers(oViewer, oGrid);
		if (trgs == null) {
			return;
		}
		if (trgs.length == 0) {
			return;
		}

		BillDocument oDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oTbl = oDoc.getMetaTable();

		for (int l = 0; l < trgs.length; l++) {
			String sFldKey = trgs[l].TgtFldKey;
			if (sFldKey.length() > 0) {

				if (oViewer.isActiveRowIsLastRow()) {
					BillMetaField oFld = oTbl.MetaFields.ItemNotNull(sFldKey);
					pProcessTrg(oViewer, oFld, oGrid, trgs[l].Trigger, EControlProperty.epTriggers);
				}

			} else {
				oViewer.getUIExp().evaluate(trgs[l].Trigger, "计算 "//
						+ oTbl.Caption + "表格Triggers值");
			}
		}
	}

	/**
	 * A field source is evaluated here when the source is in a data row or the target is not. A
	 * grid source is evaluated here only when the target is outside the data row. Every other case
	 * is passed to the viewer's processTrigger.
	 */
	private static void pProcessTrg(BillViewer oViewer, //
			BillMetaField oTgtFld, // 目标字段
			KeyPairObject o, // 源对象
			String sTrigger, // 命令
			EControlProperty property) throws Throwable {
		String sDes = null;
		BillMetaField oldCurFld = null;
		Object oValue = null;
		boolean executeNextStep = false;
		if (o instanceof BillMetaField) {
			BillMetaField srcMetaField = (BillMetaField) o;
			sDes = srcMetaField.Caption;
			if (srcMetaField.getUILocation() == EBillFieldLocation.ebflUIDataRow || oTgtFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
				oldCurFld = oViewer.SetCurFld(srcMetaField);
				oValue = oViewer.getUIExp().evaluate(o, property, sTrigger, "计算 "//
						+ oViewer.getBillDoc().getMetaTable().Caption + sDes//
						+ "Trigger值");
				oViewer.RestoreCurFld(oldCurFld);
				// Turns the evaluator's null sentinel into Java null before it is stored in the
				// target field.
				if (oValue == Exp.getNull()) {
					oValue = null;
				}
				// 处理目标字段格式化后的值为空的情况
				oViewer.setValue(oTgtFld.Key, false, false, true, oValue);
			} else {
				executeNextStep = true;
			}
		} else {
			sDes = "表格";
			if (oTgtFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
				oValue = oViewer.getUIExp().evaluate(o, property, sTrigger, "计算 "//
						+ oViewer.getBillDoc().getMetaTable().Caption + sDes//
						+ "Trigger值");
				if (oValue == Exp.getNull()) {
					oValue = null;
				}
				// 处理目标字段格式化后的值为空的情况
				oViewer.setValue(oTgtFld.Key, false, false, true, oValue);
			} else {
				executeNextStep = true;
			}
		}
		if (executeNextStep) {
			oViewer.processTrigger(oTgtFld, sTrigger, property, o);
		}
	}

	/**
	 * Returns a field's Triggers or a grid's GetTriggers, and null for any other object type. Null
	 * and empty arrays are returned as they are, so callers check both.
	 */
	private static TBillFieldTrigger[] pGetTriggers(BillViewer oViewer, Object o) {
		TBillFieldTrigger[] triggers = null;

		boolean isTriggerChecked = false;

		if (o instanceof BillMetaField) {
			triggers = ((BillMetaField) o).Triggers;
			isTriggerChecked = ((BillMetaField) o).IsTriggerChecked;
		} else if (o instanceof BillMetaUIGrid) {
			triggers = ((BillMetaUIGrid) o).GetTriggers();
			isTriggerChecked = ((BillMetaUIGrid) o).IsTriggerChecked;
		}

		// Trigger没有构造成功
		if (triggers == null) {
			return triggers;
		}
		// triggers长度为0
		if (triggers.length == 0) {
			return triggers;
		}

		return triggers;
	}

	/**
	 * Acts only on multi-language fields. The formula saves the field value in a UI variable, ends
	 * editing, shows the multi-language input and writes the variable back into the field.
	 */
	public static void processTextBoxTrigger(BillViewer oViewer, BillMetaField oSrcFld) throws Throwable {
		if (oSrcFld.EnableMultiLang) {
			String exp = "SetUIVariable({MultiLangValue},value(" + oSrcFld.Key + "))+EndEdit()+ShowMulti({MultiLangInput})+setvalue(" + oSrcFld.Key
					+ ",GetUIVariable({MultiLangValue}))";
			oViewer.getUIExp().evaluate(exp, "打开多语言录入界面.");
		}
	}

	/**
	 * Parses the trigger string with BillHelper and applies the same last-row rule as
	 * ProcessUIFldTriggers. It has no parentTriggerKey skip and does not switch the current field
	 * for untargeted formulas. A null or empty string does nothing.
	 */
	public static void processTrigger(BillViewer oViewer, String sTrigger,
			BillMetaField oSrcFld, EControlProperty property) throws Throwable {
		// 检查空参数和空命令
		if ((sTrigger == null) || (sTrigger.length() == 0)) {
			return;
		}

		TBillFieldTrigger[] aTrgs = BillHelper.GetTBillFieldtriggerArrayFromStr(sTrigger);

		BillDocument oDoc = oViewer.getBillDoc();
		BillMetaLinkedTable oTable = oDoc.getMetaTable();

		int l;
		int count = aTrgs.length;
		for (l = 0; l < count; l++) {
			// 目标字段
			String sTgtFldKey = aTrgs[l].TgtFldKey;

			// 只检查是否存在于MetataField中
			assert oTable.MetaFields.exists(sTgtFldKey)//
					|| sTgtFldKey == null//
					|| sTgtFldKey.length() == 0;

			// 如果Key不为空，则是对应Key的赋值公式
			if (sTgtFldKey != null && sTgtFldKey.length() > 0) {

				BillMetaField oTgtFld = oTable.MetaFields.Item(sTgtFldKey);

				if (oViewer.isActiveRowIsLastRow() //
						|| oSrcFld.getUILocation() != EBillFieldLocation.ebflUIDataRow//
						|| oTgtFld.getUILocation() != EBillFieldLocation.ebflHead
				) {
					pProcessTrg(oViewer, oTgtFld, oSrcFld, aTrgs[l].Trigger, property);
				}
			} else {
				oViewer.getUIExp().evaluate(oSrcFld, property, //
						aTrgs[l].Trigger, "计算 "//
						+ oTable.Caption + "　"//
						+ oSrcFld.Caption + "字段的Trigger");
			}
		}
	}

	/**
	 * A head field picks its click formula by control type, and unlisted types do nothing. Any
	 * other field is handled as a grid cell: edit cells open multi-language input and the rest run
	 * the cell's click formula.
	 */
	public static void processButtonClickTrigger(BillViewer oViewer, BillMetaField oFld) throws Throwable {
		if (oFld == null) {
			return;
		}
		if (oFld.getUILocation() == EBillFieldLocation.ebflHead) {
			switch (oFld.ControlType.get()) {
			case EControlType.etConstBUTTON: // 按钮
				processTrigger(oViewer, oFld.getMetaUIButton().ButtonClickTrg, oFld, EControlProperty.epButtonClickTrg);
				break;
			case EControlType.etConstHYPERLINK: // 超链接
				processTrigger(oViewer, oFld.getMetaUIHyperLink().ButtonClickTrg, oFld, EControlProperty.epButtonClickTrg);
				break;
			case EControlType.etConstTEXTBTN: // 文本按钮
				processTrigger(oViewer, oFld.getMetaUITextButton().ButtonClickTrg, oFld, EControlProperty.epButtonClickTrg);
				break;
			case EControlType.etConstTEXTBOX: // 文本框
				processTextBoxTrigger(oViewer, oFld);
				break;
			default:
				break;
			}
		} else {
			assert oFld.ControlType == EControlType.etGRID;

			if (oFld.getMetaUIGridCell().CellType == EGridColType.eGCT_EDIT) {
				processTextBoxTrigger(oViewer, oFld);
			} else {
				processTrigger(oViewer, oFld.getMetaUIGridCell().ButtonClickTrg, oFld, EControlProperty.epButtonClickTrg);
			}
		}
	}
}
