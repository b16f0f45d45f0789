package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.BillTerms;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.billui.mod.ModUITrigger;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.BKPPEx.BKPPEx;
import java.util.Vector;

/**
 * Formula functions for bill viewers. Each inner class takes the calling viewer and the raw
 * parameter array of one function.
 */
public class BillUIFunction implements IUIFunction ,
		IUIFunction2 {


	/**
	 * Fills header fields or grid rows from a query. paras: 0 is the grid index (-1 for header
	 * fields), 1 is the start-row expression, 2 holds colon-separated field keys, 3 is null, a
	 * BKRowSet or SQL text, and 4 is the flag passed to setValue. Field key i takes rowset column
	 * i+1.
	 */
	private class FillDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			String sSQL = null;
			int nIndex = -1;
			BKRowSet rst = null;
			String[] vKeys = null;
			int nKeyCount = 0;

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");

			String sTrg = VarUtil.toString(paras[1]);
			nRow = VarUtil.toInt(ui.evaluateUIExp(sTrg));
			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;

			// A null source does nothing but still reports success.
			if (paras[3] == null)
				return true;
			else {
				if(paras[3] instanceof BKRowSet){
					rst = (BKRowSet)paras[3];
				}else{
					sSQL = (String) paras[3];
					Env env = App.getEnv(ui);
					rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
				}				
			}

			count = (int) rst.bkSize();
			int nGridIndex = VarUtil.toInt(paras[0]);
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					// Header fields read the rowset's current row; the cursor is not moved first.
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
				} else {
					// The caller's active grid and row are restored after filling.
					nOldGrid = ui.getActiveGrid();
					nOldActiveRow = ui.getActiveRow();

					ui.setActiveGrid(nGridIndex);
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						// append a row when the target row lies past the grid's end
						int nRows = ui.getGridRows(nGridIndex);
						// Each record appends at most one row, so the rows stay contiguous only if
						// the start row is at most one past the current row count.
						if (nRow > nRows) {
							ui.setActiveRow(nRows);
							ui.addNewRow();
						}
						ui.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++)
							ui
							.setValue(vKeys[nIndex], VarUtil
									.toShallowBoolean(paras[4], false)
									.booleanValue(), false, rst
									.bkGetObject(nIndex + 1));
						// Records go to consecutive rows from the start row.
						nRow++;
					}
					ui.redrawGrid(nGridIndex);
					ui.setActiveGrid(nOldGrid);
					ui.setActiveRow(nOldActiveRow);
				}
			}

			return true;
		}

	}
	
	@Deprecated
	private class FillData1Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			String sSQL = null; 
			int nIndex = -1; 
			String[] vKeys = null; 
			int nKeyCount = 0; 

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;
			sSQL = (String) paras[3]; 
			Env env = App.getEnv(ui);
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL,env);
			count = (int) rst.bkSize();
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
				} else {
					nOldGrid = ui.getActiveGrid();
					nOldActiveRow = ui.getActiveRow();
		

					ui.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					// Signalled once before the loop, not once per record.
					ui.getBillUIForm().doWillAddNewRow();
					while (rst.bkNext()) {
						ui.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
							if (vKeys[nIndex].equalsIgnoreCase("REPURCHASE_AMOUNT")) {
								DebugUtil.debug("aa");
							}
							ui.setValue(vKeys[nIndex], VarUtil.toShallowBoolean(
								paras[4], false).booleanValue(), false, rst
								.bkGetObject(nIndex + 1));
							}
						
						
						
						nRow++;
					}
					ui.redrawGrid(-1);

					ui.setActiveGrid(nOldGrid);
					ui.setActiveRow(nOldActiveRow);
				}
			}

			return b;
		}
	}

	/**
	 * Copies rowset paras[3] of this viewer's document into the parent viewer. The other
	 * parameters are as in FillData, with a literal start row.
	 */
	private class FillData2Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer currUI, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;  
			int nIndex = -1; 
			String[] vKeys = null; 
			int nKeyCount = 0; 

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			vKeys = StringUtil.split((String) paras[2], ":");
			nKeyCount = vKeys.length;
			BKRowSet rst = currUI.getBillDoc().getRst(VarUtil.toInt(paras[3]));
			count = (int) rst.bkSize();
			BillViewer pUI = currUI.getBillParent();
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++)
						pUI.setValue(vKeys[nIndex], VarUtil
								.toShallowBoolean(paras[4], false)
								.booleanValue(), false, rst.bkGetObject(nIndex + 1));
				} else {
					nOldGrid = pUI.getActiveGrid();
					nOldActiveRow = pUI.getActiveRow();
		

					pUI.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						pUI.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++)
							pUI.setValue(vKeys[nIndex],
									VarUtil.toShallowBoolean(paras[4], false)
											.booleanValue(), false, rst
											.bkGetObject(nIndex + 1));
						nRow++;
					}
					pUI.redrawGrid(-1);

					pUI.setActiveGrid(nOldGrid);
					pUI.setActiveRow(nOldActiveRow);

				}
			}

			return b;
		}
	}

	/**
	 * Copies the selected rows of rowset paras[4] into the parent viewer. paras[2] and paras[3]
	 * hold colon-separated target and source groups. In grid mode each group is comma-separated
	 * and targets pair with sources by position, so a target group needs at least as many source
	 * keys. Source columns are read by name.
	 */
	private class FillData3Impl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer currUI, String funcName, Object[] paras)
				throws Throwable {
			Boolean b = true;
			int nRow = -1;
			int nOldGrid = -1;
			int nOldActiveRow = -1;
			int count = 0;
			int nIndex = -1;

			count = paras.length;
			if (count < 5)
				throw new Exception("Wrong parameter count");
			nRow = VarUtil.toInt(paras[1]);

			String[] vTgtKeys = StringUtil.split((String) paras[2], ":");
			String[] vSrcKeys = StringUtil.split((String) paras[3], ":");
			int nKeyCount = vTgtKeys.length;
			BKRowSet rst = currUI.getSelectedRowSet(VarUtil.toInt(paras[4]));
			count = (int) rst.bkSize();
			BillViewer pUI = currUI.getBillParent();
			// A negative start row appends after the parent's last data row; a last data row of 7
			// gives row 8.
			if (nRow < 0) {
				nRow = pUI.getLastDataRow() + 1;
			}
			if (count > 0) {
				if (VarUtil.toInt(paras[0]) == -1) {
					for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
						// In header mode, every comma-separated target gets the column named by
						// the whole source group.
						String[] rKeys = StringUtil.split(vTgtKeys[nIndex], ",");
						for (String rKey : rKeys) {
							pUI.setValue(rKey, VarUtil.toShallowBoolean(
									paras[4], false).booleanValue(), false,
									rst.bkGetObject(vSrcKeys[nIndex]));
						}

					}
				} else {
					nOldGrid = pUI.getActiveGrid();
					nOldActiveRow = pUI.getActiveRow();

					pUI.setActiveGrid(VarUtil.toInt(paras[0]));
					rst.bkBeforeFirst();
					while (rst.bkNext()) {
						pUI.setActiveRow(nRow);
						for (nIndex = 0; nIndex < nKeyCount; nIndex++) {
							String[] rKeys = StringUtil.split(vTgtKeys[nIndex],
									",");
							String[] srcKeys = StringUtil.split(
									vSrcKeys[nIndex], ",");
							for (int i = 0; i < rKeys.length; i++) {
								pUI.setValue(rKeys[i], VarUtil
										.toShallowBoolean(paras[5], false)
										.booleanValue(), false, rst
										.bkGetObject(srcKeys[i]));
							}

						}
						nRow++;
					}
					pUI.redrawGrid(-1);

					pUI.setActiveGrid(nOldGrid);
					pUI.setActiveRow(nOldActiveRow);

				}
			}

			return b;
		}
	}



	/**
	 * Hands the full parameter array to the shared BKPPEx instance and runs the plan. At least one
	 * parameter is required, and the result is null.
	 */
	private class RunMRPImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			Env env = App.getEnv(ui);

			int count = paras.length;
			if (count < 1) {
				throw new BKError(12345, "", "参数设置不对");
			}

			BKPPEx bkPPEx = BKPPEx.getInstance();

			bkPPEx.setValue(paras);
			bkPPEx.pRunPlan(env);

			return null;
		}
	}

	/**
	 * Writes values into rows Row1..Row2 (inclusive) of grid paras[0]. paras[3] keys and paras[4]
	 * values are colon-separated and paired by position, so there must be at least as many values
	 * as keys. paras[5] is the setValue flag. Optional paras[6] (default true) allows writing
	 * subtotal rows.
	 */
	private class SetDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean flag = false;
			int lRow;
			int lRow1;
			int lRow2;
			String vValue = "";
			int lOldGrid;
			int lOldActiveRow;
			boolean bSubTotal = false;
			int lCount = paras.length;
			if (lCount < 6)
				throw new BKError(12345, "", "参数设置不对");
			String sTrg = paras[1].toString();
			lRow1 = ui.getUIExp().evaluateInt(sTrg, "SetData公式中Row1解析错误");
			sTrg = paras[2].toString();
			lRow2 = ui.getUIExp().evaluateInt(sTrg, "SetData公式中Row2解析错误");
			if (lCount > 6)
				bSubTotal = (Boolean) paras[6];
			else
				bSubTotal = true;

			lOldGrid = ui.getActiveGrid();
			lOldActiveRow = ui.getActiveRow();
			ui.setActiveGrid(VarUtil.toInt(paras[0]));

			String[] asKey = paras[3].toString().split(":");
			String[] asTrg = StringUtil.splitHasNVL(paras[4].toString(), ":");

			for (lRow = lRow1; lRow <= lRow2; lRow++) {
				ui.setActiveRow(lRow);
				// A row at or below zero stops at once: the active grid and row are restored, the
				// repaint is skipped and true is returned. A full run returns false.
				if (lRow <= 0) {
					ui.setActiveGrid(lOldGrid);
					ui.setActiveRow(lOldActiveRow);
					return true;
				}
				for (int i = 0; i <= asKey.length - 1; i++) {
					// a leading "=" marks an expression to evaluate
					if ((asTrg[i].length() > 1)
							&& asTrg[i].substring(0, 1).equals("=")) {
						// Evaluated after the row becomes active, so the expression sees each row
						// in turn. A lone "=" is written literally.
						vValue = ui.getUIExp().evaluateString(
								asTrg[i].substring(1));
					} else
						vValue = asTrg[i];
					BillUIForm uiForm = ui.getBillUIForm();
					BKBookmark bKBookmark = uiForm.getRowBookMark(ui
							.getActiveGrid(), ui.getActiveRow());
					// Unbookmarked, plain and fixed rows are always written; other subtotal rows
					// are written only when bSubTotal is set.
					if (bKBookmark == null
							|| !bKBookmark.isSubTotal()
							|| bKBookmark.isFixRow()) {
						ui.setValue(asKey[i], (Boolean) paras[5], true, vValue
								.toString());
					} else
					if (bSubTotal) {
						ui.setValue(asKey[i], (Boolean) paras[5], true, vValue
								.toString());
					}
				}
			}
			ui.getBillForm().repaintGrid(VarUtil.toInt(paras[0]));
			ui.setActiveGrid(lOldGrid);
			ui.setActiveRow(lOldActiveRow);
			return flag;
		}
	}

	/**
	 * Opens a viewer on table paras[0]. Target field keys paras[1] and values paras[2]
	 * (colon-separated, paired by position) become document parameters and an AND group filter.
	 * Then UI operation paras[4] runs, default "ViewAscendDic". Optional paras[3] links the
	 * parent; optional paras[5] is ANDed into the filter.
	 */
	private class AscendDic_ShowMultiBillImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			boolean bHasParent = false;
			String sUIOptKey = "ViewAscendDic";

			if (paras.length > 3) {
				bHasParent = Boolean.parseBoolean(paras[3].toString());
			}
			if (paras.length > 4) {
				sUIOptKey = paras[4].toString();
			}
			String sParaFilter = "";
			if (paras.length > 5) {
				sParaFilter = paras[5].toString();
			}

			return showMultibill(ui, paras[0].toString(),
					paras[1].toString(),
					paras[2].toString(),
					bHasParent, sUIOptKey, sParaFilter);

		}

		private Object showMultibill(BillViewer ui, String sTableKey,
				String sTgtFldKeys, String sTgtFldValues, boolean bHasParent,
				String sUIOptKey, String paraFilter) throws Throwable {

			String sTgtTermString = "";
			String sFilter = "";

			BillMetaLinkedTable metaTable = BillUIHelp.getBillMetaData().MetaTables
					.Item(sTableKey).getLinkedTable();
			BillDocument doc = new BillDocument(App.getEnv(ui), metaTable);
			BillViewer newViewer = new BillViewer(
					ui.getInstanceViewerMgr(), doc);
			if (bHasParent) {
				newViewer.setBillParent(ui);
			}

			if (sTgtFldKeys.length() > 0) {
				// result is "<term string>|<filter>"
				String[] resultValue = genTgtConTermStr(sTgtFldKeys,
						sTgtFldValues, ui, sFilter, metaTable).split("[|]");
				sTgtTermString = resultValue[0];
				if (resultValue.length > 1)
					sFilter = resultValue[1];
			}
			doc.paraDictionary.set("Term_AscendString", sTgtTermString);

			if (paraFilter != null && paraFilter.length() > 0) {
				sFilter = sFilter.length() > 0 ? sFilter + " and " + paraFilter
						: paraFilter;
			}
			doc.setTableFilter(0, sFilter);

			String[] asTgtFld = sTgtFldKeys.split(":");
			String[] asTgtFldValue = sTgtFldValues.split(":");
			for (int i = 0; i < asTgtFld.length; i++) {
				// Empty keys are skipped, and an existing parameter is overwritten rather than
				// added twice.
				if (asTgtFld[i].length() > 0) {
					if (doc.paraDictionary.exists(asTgtFld[i])) {
						doc.paraDictionary.set(asTgtFld[i], asTgtFldValue[i]);
					} else {
						doc.paraDictionary.put(asTgtFld[i], asTgtFldValue[i]);
					}

				}
			}
			newViewer.setBillDoc(doc);
			if (sUIOptKey.length() > 0) {
				try {
					newViewer.doUIOpteration(sUIOptKey);
				} catch (Throwable e) {
					DebugUtil.error(e);
					return false;
				}
			}
			return true;
		}

		private String genTgtConTermStr(String sTgtConFldKey,
				String sTgtConFldValue, BillViewer ui, String sFilter,
				BillMetaLinkedTable oTbl) {
			String[] asFldKey = sTgtConFldKey.split(":");
			String[] asValue = sTgtConFldValue.split(":");

			String sTermString = ui.getBillDoc().paraDictionary
					.get("Term_String");
			
			BillTerms oSrcTerms = new BillTerms(App.getEnv(ui));
			BillTerms oDstTerms = new BillTerms(App.getEnv(ui));			
			oSrcTerms.setPropertyString(0, sTermString);										
			
			for (int i = 0; i < asFldKey.length; i++) {
				BillTerms oTerm = pAscendBill_GetTerm(oSrcTerms, asValue[i]);
				if (oTerm == null) {
					// A value that names a condition field but has no matching term adds nothing.
					if (!ModUICommon.checkFldIsCondition(ui.getBillDoc()
							.getMetaTable().Key, asValue[i])) {
						oTerm = new BillTerms(App.getEnv(ui));
						// Literal values must be non-empty. 'A01' becomes A01. A quote later in
						// the value splits it into an array, so a'b gives {a, b}.
						if (asValue[i].substring(0, 1).equals("'")) {
							oTerm.Value = asValue[i].substring(1,
									asValue[i].length() - 1);
						} else if (asValue[i].indexOf("'") > 0) {
							oTerm.Value = asValue[i].split("'");
						} else {
							oTerm.Value = asValue[i];
						}
						oTerm.setOperator(EConditionOperator.ecoEqual);
						oTerm.setPreviousOperator(EConditionOperator.ecoAnd);
												
						oTerm.Key = asFldKey[i] + "@One";

						oDstTerms.Add(oTerm);
					}
				} else {
					oTerm.Key = asFldKey[i] + "@One";
					oDstTerms.Add(oTerm);
				}
			}
			
			oDstTerms.Key = "group";
			oDstTerms.setPreviousOperator(EConditionOperator.ecoAnd);
			oDstTerms.setOperator(EConditionOperator.ecoEqual);
			oDstTerms.Value = "group";			
			// Only the new group feeds the where clause. It is also appended to the source terms,
			// so it appears in the returned term string.
			oSrcTerms.Add(oDstTerms);
			
			sFilter = oDstTerms.getWhereClause(oTbl, false, ui.getBillDoc(), false);
			if (sFilter == null)
				sFilter = "";

			
			return oSrcTerms.getPropertyString(0) + "|" + sFilter;
		}

		private BillTerms pAscendBill_GetTerm(BillTerms oTerms, String sKey) {
			for (int i = 0; i < oTerms.getCount(); i++) {
				BillTerms oT1 = oTerms.getChild(i);
				if (oT1.hasChild()) {
					Vector<BillTerms> vc = oT1.values();
					for(BillTerms oT2: vc){
						if (oT2.Key.equals(sKey) || oT2.Key.equals(sKey + "@One")) {
							return oT2;
						}
					}
				}
			}
			return null;
		}

	}

	private class ActiveGridImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = ui.getActiveGrid();
			return i;
		}
	}

	private class ActiveRowImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = ui.getActiveRow();
			return i;
		}
	}

	private class ActiveColImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int i;
			i = pGetActiveCol(ui);
			return i;
		}
	}

	private class GetColKeyByColImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			int colIndex = VarUtil.toInt(paras[1]);
			// A negative column yields an empty key.
			if (colIndex >= 0) {
				
				return ui.getBillForm().getGridColumnKey(VarUtil.toInt(paras[0]), colIndex);
			}
			return "";
		}
	}

	private class GetCurOptKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			return ui.getCurOperationKey();
		}
	}

	private class GetCurUIOptKeyImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			return ui.getCurUIOptKey();
		}
	}

	private class RunTriggersImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras)
				throws Throwable {
			BillMetaField oFld;
			// With two parameters, paras[0] is trigger text run for field paras[1], which must
			// exist; empty text does nothing. Otherwise paras[0] is a field key and that field's
			// own triggers run; an unknown field or one without triggers is skipped.
			if (paras.length == 2) {
				oFld = ui.getBillDoc().getMetaTable().MetaFields
						.ItemNotNull("" + paras[1]);
				if (("" + paras[0]).length() > 0) {
					ModUITrigger.processTrigger(ui, ""
							+ paras[0], oFld, EControlProperty.epTriggers);
				}
			} else {
				oFld = ui.getBillDoc().getMetaTable().MetaFields
						.Item("" + paras[0]);
				if (oFld != null && oFld.Triggers != null) {
					ModUITrigger.ProcessUIFldTriggers(ui, oFld);
				}
			}
			return true;
		}
	}


	private class RunDefaultFormulaValueImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String funcName, Object[] paras) throws Throwable {
			String fldKey = VariantConvertor.toString(paras[0]);
			// The key must name an existing field. A global formula is evaluated at the active row
			// of the field's own grid.
			BillMetaField field = ui.getMetaTable().MetaFields.Item(fldKey);
			int gridIndex = field.GridIndex;
			int activeRowIndex = ui.getActiveRow(gridIndex); 
			Object value;
			if (field.GlobalFormula) {
				value = ui.getGlobalFormulaManager().calcGlobalFormulaForDefaultValue(activeRowIndex, field);
			}
			else {
				value = ui.getUIExp().FldDefaultValue(field);
			}
			ui.setValue(fldKey, false, false, value);
			return true;
		}

	}
}
