/*
 * Copies a dictionary record into a new, unsaved record by turning the bill document into
 * CRLF-delimited text and replaying that text onto an empty record. GetStream writes a "Key="
 * line, then the head fields as a "|"-separated key line and value line, then one "Dtl=<grid>"
 * section per data grid; SetStream and its head and detail helpers read the same layout back
 * through pTakeLine. Because "|" separates columns and CRLF separates lines, each value's "|" is
 * written as ";" and its CRLF as "€". The positions of the original "|" characters go into the
 * shared oColReplace map, so the writing and reading sides must receive the same map. The
 * pDicLoad_ helpers open row sets by record ID and push them into the viewer.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;

import java.util.HashMap;
import java.util.Vector;

public class mdlDictionary {

	/**
	 * Opens the record's row sets by ID into aRst and reports their count, with 0 when the open
	 * leaves aRst null.
	 */
	private static void pDicLoad_GetRst(String itemKey, int id, RefParameter<Integer> lCount, RefParameter<BKRowSet[]> aRst, Env env) {
		BKMItemDBProcess.operationOpenByID(itemKey, id, aRst, env);
		if (aRst.getValue() == null) {
			lCount.setValue(0);
		} else {
			lCount.setValue(aRst.getValue().length);
		}

	}

	private static void pDicLoad_ShowData(BillViewer oViewer, RefParameter<BKRowSet[]> aRst, int count, boolean bLoadDataOnly, boolean bUpdateUIOpts, boolean bShowFull) throws Throwable {
		// aRst holds only the row sets of tables that update the database, in table order
		int iRst = 1;
		// Only tables flagged ForUpdateDB consume an entry. For example, if tables 1 to 3 exist
		// and only 1 and 3 update the database, they take aRst[0] and aRst[1].
		for (int i = 1; i <= oViewer.getBillDoc().getMetaTable().GetTableCount(); i++) {
			boolean bForUpdateDB = oViewer.getBillDoc().getMetaTable().getTablePropItem(i).ForUpdateDB;
			if (bForUpdateDB) {
				// Non-empty row sets are placed on their first row before binding, so head values
				// read from that row.
				if (aRst.refValue[iRst - 1].bkSize() > 0) {
					aRst.refValue[iRst - 1].bkFirst();
				}
				oViewer.getBillDoc().setRst(i, aRst.refValue[iRst - 1]);
				iRst = iRst + 1;
			}
		}
		if (bLoadDataOnly) {
			return;
		}
		if (oViewer.getBillUIForm() == null) {
			return;
		}
		// Grid and row are captured before the redraw because showing or refreshing the bill moves
		// them.
		int nOldGrid = oViewer.getActiveGrid();
		int nOldRow = oViewer.getActiveRow();
		if (bShowFull) {
			oViewer.showBill(oViewer.isMbModal(), oViewer.getShowInnerParent());
		} else {
			pDicLoad_ShowBill(oViewer, aRst);
			if (nOldGrid >= 0) {
				oViewer.setActiveGrid(nOldGrid);
				oViewer.setActiveRow(nOldRow);
			}
		}
		// The head grid's row is saved under "DicActRow", which dicCopyNew later parses to find
		// the source record.
		if (nOldRow >= 0 && nOldGrid == 0) {
			oViewer.getBillDoc().paraDictionary.set("DicActRow", String.valueOf(nOldRow));
		}
		if (bUpdateUIOpts) {
			oViewer.getBillUIForm().addOperation();
		}

	}

	/**
	 * Fills the head fields from the row sets, then refreshes the detail grids and queues the UI
	 * status, new-row and resize steps; both exit paths return true.
	 */
	private static boolean pDicLoad_ShowBill(BillViewer oViewer, RefParameter<BKRowSet[]> aRst) throws Throwable {
		BillMetaField oFld;
		boolean bForUpDB;

		for (int i = 0; i < aRst.refValue.length; i++) {
			if (aRst.refValue[i] != null && aRst.refValue[i].bkSize() > 0) {
				aRst.refValue[i].bkFirst();
			}
		}

		BillMetaLinkedTable oTbl = oViewer.getBillDoc().getMetaTable();
		for (BillMetaField oFld_loopVariable : oTbl.HeadFields.values()) {
			oFld = oFld_loopVariable;
			// DBLocation is a 1-based index into aRst, so location 2 reads aRst[1]. If that row
			// set is empty, the method falls back to a full showBill and skips all remaining
			// steps.
			if (oFld.getDBLocation() != EBillFieldLocation.ebflNone.get()) {
				if (aRst.refValue[oFld.getDBLocation() - 1].bkSize() == 0) {
					oViewer.showBill(false, false);
					return true;

				}
				oViewer.setValue(oFld.Key, false, false, true, aRst.refValue[oFld.getDBLocation() - 1].bkGetObject(oFld.DBColumnName));
				continue;
			}

			// A head field without a DB column takes its initial formula first, or else its
			// default formula; a field with neither is left untouched.
			if (oFld.InitialFormula != null && oFld.InitialFormula.length() > 0) {
				oViewer.setValue(oFld.Key, false, false, true, oViewer.getUIExp().evaluate(oFld.InitialFormula, "oTbl.Caption:" + oTbl.Caption + ",oFld.Caption:" + oFld.Caption + " 执行公式"));
				continue;
			}
			if (oFld.DefaultFormulaValue != null && oFld.DefaultFormulaValue.length() > 0) {
				oViewer.setValue(oFld.Key, false, false, true, oViewer.getUIExp().evaluate(oFld.DefaultFormulaValue, "oTbl.Caption:" + oTbl.Caption + ",oFld.Caption:" + oFld.Caption + " 执行公式"));
				continue;
			}
		}

		// The loop starts at 1, so grid 0 is not refreshed here. A grid whose TableIndex is out of
		// range counts as updating the database.
		for (int i = 1; i < oViewer.getBillDoc().getMetaTable().getDetailGridCount(); i++) {
			int tableIndex = oViewer.getBillDoc().getMetaTable().getUIGrid(i).TableIndex;
			if ((1 <= tableIndex && tableIndex <= oViewer.getBillDoc().getMetaTable().GetTableCount())) {
				bForUpDB = oViewer.getBillDoc().getMetaTable().getTablePropItem(tableIndex).ForUpdateDB;
			} else {
				bForUpDB = true;
			}
			// A grid that doesn't update the database is refreshed only when the viewer is not set
			// to show such grids' data.
			if (bForUpDB || (!bForUpDB && !oViewer.isShowUnUpDBGridData())) {
				oViewer.setActiveGrid(i);
				oViewer.getBillUIForm().gridRefresh(true);
			}
		}
		oViewer.getBillUIForm().setWillSetUIStatus();
		oViewer.getBillUIForm().setWillAddNewRow();
		oViewer.getBillUIForm().resizeForm();
		return true;

	}

	/**
	 * Loads the record behind the saved active row, serialises it, loads an empty record and
	 * replays the text onto it, so the copy appears as a new, unmodified bill.
	 */
	public static void dicCopyNew(BillViewer ui) throws Throwable {
		int nRow, nID;
		Env env = App.getEnv(ui);

		ui.getBillUIForm().setReadOnly(false);
		BillForm oBFUI = ui.BFUI();
		BillDocument oDoc = ui.getBillDoc();

		BillMetaLinkedTable oTbl = oDoc.getMetaTable();
		// DicActRow must hold an integer; Integer.parseInt throws NumberFormatException otherwise.
		nRow = Integer.parseInt(oDoc.paraDictionary.get("DicActRow"));

		nID = ModDictionary.getRowID(oBFUI, nRow);
		// A negative ID means no record stands behind the row, so nothing is copied; the form has
		// already been made editable.
		if (nID < 0) {
			return;
		}

		RefParameter<BKRowSet[]> aRst = new RefParameter<BKRowSet[]>();
		RefParameter<Integer> nCount = new RefParameter<Integer>();
		pDicLoad_GetRst(oTbl.Key, nID, nCount, aRst, env);
		int iRst = 1;
		// The source row sets are bound in the same ForUpdateDB order so that GetStream reads the
		// source record's values.
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			if (oTbl.getTablePropItem(i).ForUpdateDB) {
				oDoc.setRst(i, aRst.refValue[iRst - 1]);
				iRst = iRst + 1;
			}
		}

		HashMap<String, String> oColReplace = new HashMap<String, String>();
		// oColReplace collects the "|" positions while the stream is built and must reach
		// SetStream unchanged.
		String sStream = GetStream(ui, oColReplace);

		// load an empty record (id -3) and copy the source values into it
		RefParameter<BKRowSet[]> aRst2 = new RefParameter<BKRowSet[]>();
		pDicLoad_GetRst(oTbl.Key, -3, nCount, aRst2, env);
		iRst = 1;
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			if (oTbl.getTablePropItem(i).ForUpdateDB) {
				oDoc.setRst(i, aRst2.refValue[iRst - 1]);
				iRst = iRst + 1;
			}
		}

		// Replays the source values onto the empty record now bound to the document.
		SetStream(ui, sStream, oColReplace);

		iRst = 1;
		// The row sets are read back from the document because SetStream resets it and adds rows,
		// so the show step must get the document's current row sets.
		for (int i = 1; i <= oTbl.GetTableCount(); i++) {
			if (oTbl.getTablePropItem(i).ForUpdateDB) {
				aRst2.refValue[iRst - 1] = oDoc.getRst(i);
				iRst = iRst + 1;
			}
		}

		pDicLoad_ShowData(ui, aRst2, nID, false, false, true);

		for (int i = 1; i < oTbl.GetGridCount(); i++) {
			ui.setActiveGrid(i);
			ui.getBillUIForm().gridRefresh(true);
		}

		// The copy starts out marked as unmodified and unconverted, with grid 0 locked.
		oDoc.paraDictionary.set("DicModify", "False");
		oDoc.paraDictionary.set("DicConvert", "False");
		oBFUI.setGridLock(0, true);

	}

	public static String GetStream(BillViewer oUIDoc, HashMap<String, String> oColReplace) throws Throwable {
		BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
		String sStream = "Key=" + oMetaTable.Key + "\r\n" + GetHeadStream(oUIDoc, oColReplace);
		// For dictionary tables, grid 0 is left out of the detail sections.
		int lFrom = (oMetaTable.TableType == EBillTableType.ebttDictionary ? 1 : 0);
		BillDocument oDoc = oUIDoc.getBillDoc();
		for (int l = lFrom; l < oMetaTable.GetGridCount(); l++) {
			int lTblIndex = oMetaTable.getUIGrid(l).TableIndex;
			Boolean bUpdateDB = false;
			if ((1 <= lTblIndex && lTblIndex <= oMetaTable.GetTableCount())) {
				bUpdateDB = oMetaTable.getTablePropItem(lTblIndex).ForUpdateDB;
			} else {
				bUpdateDB = true;
			}
			if (bUpdateDB) {
				// The table index is set first because getAllBkmk and GetDetailStream's
				// setBookmark work on the document's current table.
				oDoc.setTableIndexByGridIndex(l);
				Vector<BKBookmark> avBkmk = oDoc.getAllBkmk(l, false, false);
				String sGrid = GetDetailStream(oUIDoc, l, avBkmk, oColReplace);
				// A grid with no rows adds no section, so SetStream never finds its marker.
				if (sGrid.length() > 0) {
					sStream += "\r\n" + "Dtl=" + l + "\r\n" + sGrid;
				}
			}
		}
		return sStream;

	}

	public static void SetStream(BillViewer oUIDoc, String sStreams, HashMap<String, String> oColReplace) throws Throwable {
		BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
		String sStream = sStreams;
		RefParameter<String> refStream = new RefParameter<String>(sStream);
		if (sStream.length() <= 0) {
			return;
		}

		String sLine = pTakeLine(refStream);
		// substring(4) drops the "Key=" prefix. A stream for a different key is ignored before the
		// document is reset.
		if (!oMetaTable.Key.equalsIgnoreCase(sLine.substring(4))) {
			return;
		}
		BillDocument oDoc = oUIDoc.getBillDoc();
		oDoc.reset();

		SetHeadStream(oUIDoc, refStream, oColReplace);
		sStream = refStream.getValue();
		// Each grid's section is found by searching for its marker rather than by position, so
		// absent sections are skipped. SetDetailStream stops at the next "Dtl=" line.
		for (int l = 0; l < oMetaTable.GetGridCount(); l++) {
			int lTblIndex = oMetaTable.getUIGrid(l).TableIndex;
			boolean bUpdateDB = false;
			if ((1 <= lTblIndex && lTblIndex <= oMetaTable.GetTableCount())) {
				bUpdateDB = oMetaTable.getTablePropItem(lTblIndex).ForUpdateDB;
			} else {
				bUpdateDB = true;
			}
			if (bUpdateDB) {
				String sGrid = "Dtl=" + l + "\r\n";
				int m = sStream.indexOf(sGrid);
				if (m != -1) {
					oDoc.setTableIndexByGridIndex(l);
					SetDetailStream(oUIDoc, true, l, sStream.substring(m + sGrid.length()), oColReplace);
				}

			}
		}

	}

	/**
	 * Returns a key line and then one value line per bookmarked row, or "" when there are no rows.
	 */
	public static String GetDetailStream(BillViewer oUIDoc, int lGridIndex, Vector<BKBookmark> avBkmk, HashMap<String, String> oColReplace) throws Throwable {
		BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
		int lCount = avBkmk.size();
		if (lCount == 0) {
			return "";
		}
		BillDocument oDoc = oUIDoc.getBillDoc();
		BillMetaFieldCollection oFlds = oMetaTable.getDtlFields(lGridIndex);
		String sValues;
		String sStream;

		sValues = "";
		for (BillMetaField oFld : oFlds.values()) {
			if (oFld.FieldType != EBillFieldType.ebftMtlExProp) {
				// The value loop below applies this same filter, so each value lines up with its
				// key.
				if (!oFld.Expand || (oFld.getLinkDataFldKey().length() != 0)) {
					sValues += "|" + oFld.Key;
				}
			}
		}
		// Drops the leading "|", unlike the head lines, which keep it.
		sStream = StringUtil.mid(sValues, 1);
		int iTableIndex = oDoc.getTableIndex();
		// l + 1 is the row number in the placeholder key. It matches the line counter in
		// SetDetailStream, so the first row of grid 2, field Qty, uses "G2_R1_Qty_|_;".
		for (int l = 0; l < lCount; l++) {
			oDoc.setBookmark(iTableIndex, avBkmk.get(l));
			sValues = "";
			for (BillMetaField oFld : oFlds.values()) {
				if (oFld.FieldType != EBillFieldType.ebftMtlExProp) {
					if (!oFld.Expand || !StringUtil.isBlankOrNull(oFld.getLinkDataFldKey())) {
						Object vRet = oDoc.GetFieldValueByObject(oFld);
						String sValue = "";
						if (StringUtil.isBlankOrNull(vRet)) {
							sValue = "";
						} else {
							if (StringUtil.isBlankOrNull(vRet) && oFld.FieldType == EBillFieldType.ebftItemID) {
								sValue = "-1";
							} else {
								sValue = VariantConvertor.toString(vRet);
							}
						}
						// Each "|" is turned into ";" with its position recorded first, then each
						// CRLF becomes "€" so that the row stays on one line.
						sValues += "|" + StringUtil.replace(SetReplacePlace(oColReplace, "G" + lGridIndex + "_R" + (l + 1) + "_" + oFld.Key + "_|_;", sValue, "|", ";"), "\r\n", "€");
					}
				}
			}

			sStream += "\r\n" + StringUtil.mid(sValues, 1);
		}
		return sStream;

	}

	/**
	 * Adds one detail row per well-formed value line and returns their bookmarks, or null for
	 * empty text.
	 */
	public static Vector<BKBookmark> SetDetailStream(BillViewer oUIDoc, Boolean bReplace, int lGridIndex, String sStream, HashMap<String, String> oColReplace) throws Throwable {
		try {
			BillMetaField oFld;
			BillMetaFieldCollection oFlds;
			BillMetaLinkedTable oMetaTable;
			BillDocument oDoc;
			Vector<BKBookmark> vDtlCount;
			Vector<BKBookmark> avBkmk;
			BKBookmark nNum;
			Object vValue;
			Boolean bHasValue;

			oMetaTable = oUIDoc.getMetaTable();

			if (sStream.length() == 0) {
				return null;
			}
			RefParameter<String> refStream = new RefParameter<String>(sStream);
			String sLine = pTakeLine(refStream);
			sStream = refStream.getValue();

			sLine = sLine.replace(" ", "");
			// A limit of -1 keeps trailing empty fields, so "A|B|" gives three keys.
			String[] asKeys = sLine.split("[|]", -1);
			if (asKeys.length == 0) {
				return null;
			}
			int lCount = asKeys.length;
			if (lCount == 0) {
				return null;
			}
			vDtlCount = null;

			oDoc = oUIDoc.getBillDoc();
			// With bReplace, the grid's existing rows are deleted first, using the table index the
			// caller set.
			if (bReplace) {
				vDtlCount = oDoc.getAllBkmk(lGridIndex, false, false);
				if (vDtlCount.size() > 0) {
					for (int i = 0; i < vDtlCount.size(); i++) {
						oDoc.deleteDtl(oDoc.getTableIndex(), vDtlCount.get(i));
					}
				}

			}

			avBkmk = new Vector<BKBookmark>();
			int lBkmks = 0;
			int i = 0;
			while (true) {
				if (refStream.getValue().length() == 0) {
					return avBkmk;
				}
				// i counts every data line, including skipped ones, so the row numbers match those
				// written by GetDetailStream.
				i = i + 1;
				sLine = pTakeLine(refStream);
				// "€" is restored to CRLF before splitting; no "|" remains in the values because
				// it was written as ";".
				sLine = StringUtil.replace(sLine, "€", "\r\n");
				String[] asValues = sLine.split("[|]", -1);
				// the next grid's section starts here
				if (sLine.length() > 4 && sLine.subSequence(0, 4).equals("Dtl=")) {
					return avBkmk;
				}

				// A line whose column count differs from the key line is skipped without adding a
				// row.
				if (asValues.length != lCount) {
					continue;
				}

				nNum = oDoc.addNewDtl(lGridIndex);
				avBkmk.add(lBkmks, nNum);
				oFlds = oMetaTable.MetaFields;
				for (int l = 0; l < lCount; l++) {
					// Keys are looked up across all meta fields, not only the grid's own fields.
					oFld = oFlds.Item(asKeys[l]);
					bHasValue = false;
					vValue = null;
					// A value comes from the pasted text if CanPaste, otherwise the static
					// default, otherwise the default formula; with none of these, null is set.
					if (oFld.CanPaste) {
						vValue = asValues[l].trim();
						bHasValue = true;
					} else if (oFld.HasDefaultValue) {
						vValue = oFld.DefaultValue;
						bHasValue = true;
					} else {
						if (oFld.DefaultFormulaValue.length() > 0) {
							vValue = oUIDoc.evaluateUIExp(oFld.DefaultFormulaValue);
							bHasValue = true;
						}
					}
					if (bHasValue) {
						// Restores "|" only where GetStream recorded it under the same grid, row
						// and field key.
						vValue = GetReplacePlace(oColReplace, "G" + lGridIndex + "_R" + i + "_" + oFld.Key + "_|_;", VariantConvertor.toString(vValue), ";", "|");
					}
					oDoc.SetFieldValueByObject(oFld, vValue);
				}

			}
		} catch (Throwable t) {
			throw t;
		}

	}

	/**
	 * Returns two lines, each starting with "|": the keys of every head field, then their values;
	 * for example "|Code|Name" and "|01|a;b".
	 */
	public static String GetHeadStream(BillViewer oUIDoc, HashMap<String, String> oColReplace) throws Throwable {
		BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
		BillMetaFieldCollection oFlds = oMetaTable.HeadFields;
		String sValues = "";
		for (BillMetaField oFld : oFlds.values()) {
			sValues += "|" + oFld.Key;
		}
		String sKeys = sValues;
		sValues = "";
		BillDocument oDoc = oUIDoc.getBillDoc();
		for (BillMetaField oFld : oFlds.values()) {
			Object vRet = oDoc.GetFieldValueByObject(oFld);
			String sValue = "";
			if (StringUtil.isBlankOrNull(vRet)) {
				sValue = "";
			} else {
				sValue = VariantConvertor.toString(vRet);
			}
			// Head values use grid -1 and row 1 in the key, for example "G-1_R1_Name_|_;".
			sValue = SetReplacePlace(oColReplace, "G" + -1 + "_R1_" + oFld.Key + "_|_;", sValue, "|", ";");
			sValue = StringUtil.replace(sValue, "\r\n", "€");
			sValues += "|" + sValue;
		}

		return sKeys + "\r\n" + sValues;
	}

	/**
	 * Consumes the key line and value line from refStream and leaves the rest for SetStream's
	 * detail search.
	 */
	public static void SetHeadStream(BillViewer oUIDoc, RefParameter<String> refStream, HashMap<String, String> oColReplace) throws Throwable {
		try {
			String sLine;
			String[] asKeys;
			String[] asValues;

			BillMetaLinkedTable oMetaTable = oUIDoc.getMetaTable();
			BillDocument oDoc = oUIDoc.getBillDoc();
			String sStream = refStream.getValue();
			if (sStream.length() <= 0) {
				return;
			}

			sLine = pTakeLine(refStream);
			sStream = refStream.getValue();
			sLine = sLine.replace(" ", "");
			// Strips the leading "|" that GetHeadStream writes.
			sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
			asKeys = sLine.split("[|]", -1);
			int lCount = asKeys.length;
			if (lCount == 0) {
				return;
			}
			sLine = pTakeLine(refStream);
			sLine = StringUtil.replace(sLine, "€", "\r\n");
			sLine = sLine.substring(0, 1).equalsIgnoreCase("|") ? sLine.substring(1) : sLine;
			asValues = sLine.split("[|]", -1);
			// If the counts differ, no head field is set.
			if (asValues.length != lCount) {
				return;
			}
			BillMetaFieldCollection oFlds = oMetaTable.MetaFields;
			for (int l = 0; l < lCount; l++) {
				BillMetaField oFld = oFlds.Item(asKeys[l]);
				// Keys that are not head fields are skipped.
				if (oFld.getUILocation() != EBillFieldLocation.ebflHead) {
					continue;
				}
				Object vValue = null;
				if (oFld.CanPaste) {
					vValue = asValues[l].trim();
				}
				// Only CanPaste fields with non-blank text overwrite; all others keep what the
				// reset left.
				if (vValue != null && !vValue.equals("")) {
					vValue = GetReplacePlace(oColReplace, "G" + -1 + "_R1_" + oFld.Key + "_|_;", VariantConvertor.toString(vValue), ";", "|");
					oDoc.SetFieldValueByObject(oFld, vValue);
				}
			}
			return;
		} catch (Throwable t) {
			throw t;
		}

	}

	/**
	 * Returns the text before the first CRLF and leaves the remainder in sData. Without a CRLF, it
	 * returns the whole text and empties sData.
	 */
	private static String pTakeLine(RefParameter<String> sData) {

		String sStream = sData.getValue();
		int i = sData.refValue.indexOf("\r\n");

		if (i == -1) {
			sData.refValue = "";
			return sStream;
		}
		sData.refValue = sStream.substring(i + 2);
		return sStream.substring(0, i);
	}

	/**
	 * Swaps sFind for sReplace and saves the 0-based positions, joined by ":", under sKey. For
	 * example, "a|b|c" records "1:3" and returns "a;b;c". Empty values return "" and record
	 * nothing.
	 */
	public static String SetReplacePlace(HashMap<String, String> oColReplace, String sKey, String sValue, String sFind, String sReplace) {
		if (sValue.length() <= 0) {
			return "";
		}
		int lLen = sFind.length();
		int lPlace = 0;
		String sPlace = "";
		do {
			// Each search begins lLen past the previous position, so a match just found is not
			// found again.
			lPlace = sValue.indexOf(sFind, lPlace + lLen);
			if (lPlace > -1) {
				sPlace = sPlace + ":" + lPlace;
			}
		} while (lPlace > -1);
		if (sPlace.length() > 0) {
			sPlace = StringUtil.mid(sPlace, 1);
		}
		if (sPlace.length() > 0) {
			oColReplace.put( sKey, sPlace);
		}
		return StringUtil.replaceAll(sValue, sFind, sReplace);
	}

	/**
	 * Puts sReplace back at the positions recorded under sKey, or returns sValue unchanged if none
	 * were recorded. For example, "a;b;c" with "1:3" becomes "a|b;c" and then "a|b|c".
	 */
	public static String GetReplacePlace(HashMap<String, String> oColReplace, String sKey, String sValue, String sFind, String sReplace) {
		String sMid;

		if (!oColReplace.containsKey(sKey)) {
			return sValue;
		}
		Integer[] alPlace = mdlCommon.getIntArray(oColReplace.get(sKey), ":");
		int lLen = sReplace.length();
		// The recorded positions stay valid only while each splice keeps the length unchanged, as
		// it does here, where ";" and "|" are both one character.
		for (int i = 0; i < alPlace.length; i++) {
			sMid = StringUtil.mid(sValue, alPlace[i] + sFind.length());
			sValue = StringUtil.left(sValue, alPlace[i]) + sReplace + sMid;
		}

		return sValue;
	}
}
