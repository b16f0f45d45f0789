/*
 * Runs one mapping ("Map") operation for each selected detail row of the current bill, or once
 * when no grid is active. Each result bill is saved through the middle tier, shown as a form, or
 * has its first error collected. The colon-separated parameters are the edge key and target, a
 * closing UI expression, a create-form flag, three header field keys, a need-select flag, a
 * keep-UI-form flag and an expression for new forms. Collected errors are written to a temp file
 * and opened in notepad. The closing expression runs last on the source viewer.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.BillMidLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MultiMap implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer oViewer = context.getBillViewer();
		BillDocument oDoc = context.getCurDoc();
		Env env = oDoc.getEnv();
		String paraStr = opt.getParas();
		// For example, "E1:T1:Exp:TRUE" gives sMapPara "E1,T1", so mapOpt becomes "Map(E1,T1)".
		// With only one part, sMapPara stays empty and the Map parameter list is empty.
		String[] paras = paraStr.split(":");
		String sMapPara = "";
		boolean bCreateNewForm = false;
		if (paras.length > 1) {
			sMapPara = paras[0] + "," + paras[1];
		}
		BillMetaEdge oEdge = BillUIHelp.getBillMetaData().MetaEdgeCollection
				.Item(paras[0]);
		int nPushGrid = -1;
		ArrayList<String> aSrcFldKey = new ArrayList<String>();
		ArrayList<String> aTgtFldKey = new ArrayList<String>();
		int nCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
		BillMetaField oField = null;
		// Activates the grid of the first source field on the edge that belongs to a grid
		// (GridIndex >= 0), so the grid branch below works on the detail table the edge pushes
		// from.
		for (int i = 0; i < nCount; i++) {
			if (!StringUtil.isBlankOrStrNull(aSrcFldKey.get(i))) {
				oField = oDoc.getMetaTable().MetaFields.Item(aSrcFldKey.get(i));
				if (oField != null) {
					nPushGrid = oField.GridIndex;
					if (nPushGrid >= 0) {
						oViewer.setActiveGrid(nPushGrid);
						break;
					}
				}
			}
		}

		if (paras.length > 3 && paras[3].equalsIgnoreCase("TRUE")) {
			bCreateNewForm = true;
		}

		String sFldKey_0 = "";
		String sFldKey_1 = "";
		String sFldKey_2 = "";
		String sFldCaption_0 = "";
		BillMetaLinkedTable oMetaTable = oDoc.getMetaTable();
		BillMetaFieldCollection oMetaFields = oMetaTable.MetaFields;
		// Field 0 supplies the per-row label and its caption. Fields 1 and 2 are header fields
		// that receive progress text. Each key is kept only if the meta table has it, so an
		// unknown key simply disables that feature.
		if (paras.length > 4 && oMetaFields.exists(paras[4])) {
			sFldKey_0 = paras[4];
			sFldCaption_0 = oMetaFields.Item(sFldKey_0).Caption;
		}

		if (paras.length > 5 && oMetaFields.exists(paras[5])) {
			sFldKey_1 = paras[5];
		}

		if (paras.length > 6 && oMetaFields.exists(paras[6])) {
			sFldKey_2 = paras[6];
		}

		boolean bNeedSelect = true;
		if (paras.length > 7) {
			bNeedSelect = VariantConvertor.toBoolean(paras[7]);
		}
		
		Boolean bNeedCreateUIForm = false;
		if (paras.length > 8) {
			bNeedCreateUIForm = VariantConvertor.toBoolean(paras[8]);
		}
		
		String sExpForNewUIForm = "";
		if (paras.length > 9) {
			sExpForNewUIForm = VariantConvertor.toString(paras[9]);
		}
		
		String sBillErr = "";
		BillViewer oUIDoc = null;
		String sFldValue_0 = "";
		String sSelectFldKey = "";
		Opt mapOpt = new Opt("Map(" + sMapPara + ")");
		// Grid branch: one map and save cycle per selected row, with only that row ticked, so each
		// mapping sees a single source row.
		if (oViewer.getActiveGrid() >= 0) {
			BillMetaField selectField = null;
			// Only the first column of type ebftSelect is used. If the grid has none,
			// sSelectFldKey stays empty.
			for (BillMetaField oFld : oMetaTable.getUIGrid(
					oViewer.getActiveGrid()).getColFields()) {
				if (oFld.FieldType == EBillFieldType.ebftSelect) {
					sSelectFldKey = oFld.Key;
					selectField = oFld;
					break;
				}
			}

			int lActiveGrid = oViewer.getActiveGrid();
			if (selectField != null) {
				oViewer.getBillUIForm().setFieldEnable(selectField, -1, false);
			}

			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			oViewer.getSelectedDtl(avBkmk, lActiveGrid, "", !bNeedSelect,
					aSelRow);
			// Clears the tick on every selected row first, so the loop below can tick exactly one
			// row at a time.
			if (bNeedSelect) {
				for (int i = 0; i < aSelRow.size(); i++) {
					oViewer.setActiveRow(aSelRow.get(i));
					oViewer.setValue(sSelectFldKey, false);
				}
			}

			for (int i = 0; i < aSelRow.size(); ++i) {
				oViewer.setActiveRow(VariantConvertor.toInt(aSelRow.get(i)));
				// The display caption of field 0 in this row becomes the label that prefixes the
				// row's error entry.
				if (sFldKey_0.length() > 0) {
					sFldValue_0 = oViewer.getBillForm()
							.getCellCaption(
									lActiveGrid,
									VariantConvertor.toInt(aSelRow.get(i)),
									oViewer.getBillForm()
											.getColumnIndexByKey(lActiveGrid,
													sFldKey_0));

				}

				// Progress is written only when all three field keys are set. The text holds field
				// 0's caption, the total row count and the 1-based position, so the third of five
				// rows shows 5 and 3. drawHeadImmediately repaints the header while the loop is
				// still running.
				if (sFldKey_0.length() > 0 && sFldKey_1.length() > 0
						&& sFldKey_2.length() > 0) {
					oViewer.setValue(sFldKey_1, false,
							false,
							"下推" + sFldCaption_0 + "数为" + aSelRow.size()
									+ ",正在下推第"
									+ VariantConvertor.toString(i + 1) + "条"
									+ sFldCaption_0 + "：");
					oViewer.getBillForm().drawHeadImmediately(sFldKey_1);
					oViewer.setValue(sFldKey_2, false, false,
							sFldValue_0);
					oViewer.getBillForm().drawHeadImmediately(sFldKey_2);

				}
				oViewer.setValue(sSelectFldKey, false, false, true);

				oViewer.getBillForm().repaintGrid(lActiveGrid);
				oUIDoc = BillUIMap.IUISubOperation_Operation(oViewer, mapOpt,
						context.getBillDocArray(), context.getCurDocIndex());

				String sErr = BillFormHelp.getFirstError(oUIDoc.BFUI(), 0);
				
				// Without errors and without the keep-UI-form flag, the target is serialised,
				// saved by the middle-tier "SaveObject" call, reloaded from that string and
				// unloaded.
				if (sErr.length() == 0 && !bNeedCreateUIForm) {
					// 如果界面中没有错误则保存
					String sBillDoc = oUIDoc.getBillDoc().saveToStr();
					BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject", env);
					oUIDoc.getBillDoc().loadFromStr(BillUIHelp.getBillMetaData(), sBillDoc);
					oUIDoc.UnloadForm();
				} else if (!bCreateNewForm && !bNeedCreateUIForm ) {
					if (sBillErr.length() == 0) {
						sBillErr = sFldValue_0 + " " + sErr;
					} else {
						sBillErr += sFldValue_0 + " " + sErr;
					}
					oUIDoc.UnloadForm();
				} else {
					if (sExpForNewUIForm.length() > 0) {
						oUIDoc.evaluateUIExp(sExpForNewUIForm);
					}
					oUIDoc.setBillParent(null);
					oUIDoc.show(false, false);
				}

				if (!StringUtil.isBlankOrStrNull(sSelectFldKey)) {
					oViewer.setValue(sSelectFldKey, false, false, false);
				}
			}

			// Re-enables the select column that was disabled before the loop.
			oViewer.getBillForm().setColumnEnabled(lActiveGrid,
					oViewer.getBillForm().getColumnIndexByKey(lActiveGrid,
							sSelectFldKey), true);
		} else {
			// Without an active grid, a single mapping runs for the whole bill. sFldValue_0 is
			// still empty here, so an error entry starts with a space.
			oUIDoc = BillUIMap.IUISubOperation_Operation(oViewer, mapOpt,
					context.getBillDocArray(), context.getCurDocIndex());

			String sErr = BillFormHelp.getFirstError(oUIDoc.BFUI(), 0);
			
			if (sErr.length() == 0) {
				// 如果界面中没有错误则保存
				String sBillDoc = oUIDoc.getBillDoc().saveToStr();
				BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject", env);
				oUIDoc.getBillDoc().loadFromStr(BillUIHelp.getBillMetaData(), sBillDoc);
				oUIDoc.UnloadForm();
			} else if (bCreateNewForm) {
				BillUIForm billUIForm = oUIDoc.getBillUIForm();
				billUIForm.Caption = billUIForm.Caption
						+ " <- "
						+ oUIDoc.getBillParent().getBillUIForm().Caption;
				oUIDoc.getBillUIForm().setVisible(true);
				oUIDoc.getBillUIForm().addOperation();
			} else {
				if (sBillErr.length() == 0) {
					sBillErr = sFldValue_0 + " " + sErr;
				} else {
					sBillErr += sFldValue_0 + " " + sErr;
				}

				oUIDoc.UnloadForm();
			}

			if (!StringUtil.isBlankOrStrNull(sSelectFldKey)) {
				oViewer.setValue(sSelectFldKey, false, false, false);
			}
		}

		// Blanks the progress fields, then dumps all collected errors into a "GenVchLogfile" temp
		// file and opens it with notepad.
		if (!StringUtil.isBlankOrNull(sBillErr)) {
			if (sFldKey_0.length() > 0 && sFldKey_1.length() > 0
					&& sFldKey_2.length() > 0) {
				oViewer.setValue(sFldKey_1, false, false, "");
				oViewer.getBillForm().drawHeadImmediately(sFldKey_1);
				oViewer.setValue(sFldKey_2, false, false, "");
				oViewer.getBillForm().drawHeadImmediately(sFldKey_2);

			}
			File tempFile = null;
			try {
				tempFile = File.createTempFile("GenVchLogfile", ".tmp");
			} catch (IOException ex) {
				DebugUtil.error("There was a problem creating/writing to the temp file");
				ex.printStackTrace();
			}
			String sfile = tempFile.getAbsolutePath();
			FileUtil.String2File(sBillErr, tempFile);
			Runtime.getRuntime().exec(new String[] { "notepad", sfile });
		}

		// The optional closing expression runs last, after every row has been processed and any
		// error log has been opened.
		if (paras.length > 2) {
			String opts = paras[2];
			oViewer.evaluateUIExp(opts);
		}
	}

}
