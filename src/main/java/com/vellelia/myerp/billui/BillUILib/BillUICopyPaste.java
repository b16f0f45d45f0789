/*
 * Copies detail rows of the active bill grid to the system clipboard as text, and pastes that text
 * back as new rows. doOpt sends the "Copy" key to pCopyLine, which collects bookmarks from either
 * selected rows or a box selection and writes them out. It sends "Paste" to pPasteLines, which
 * reads the clipboard, checks its header against the current table and active grid, and passes the
 * body to the expanded-table path or to pSetDetailStream. When the meta data's
 * globalFormulaPropertyAsERP flag is set, both directions go through the viewer's global formula
 * manager instead of the header format.
 */
package com.vellelia.myerp.billui.BillUILib;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IntArrayList;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.CommonExpContext;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Vector;

public class BillUICopyPaste implements SubOpt, ISubOptFactory {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// Keys are matched case-sensitively; any key other than "Paste" or "Copy" falls through
		// and does nothing.
		String key = opt.getOptKey();
		if (key.equals("Paste")) {
			pPasteLines(context);
		} else if (key.equals("Copy")) {
			// Only the first comma-separated parameter is read: "True" in any case selects box
			// selection, while anything else, or no parameters, copies the selected rows.
			String para = opt.getParas();
			boolean bSelect = false;
			if (para != null) {
				String[] paras = para.split(",");
				if (paras.length > 0) {
					if ("True".equalsIgnoreCase(paras[0])) {
						bSelect = true;
					}
				}
			}
			pCopyLine(context, bSelect);
		}
	}

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}

	public void checkSystemClipboardAccess() {
	}

	/**
	 * 复制
	 * 
	 * @param context
	 * @param bSelect
	 *            false 选中行，true 框选
	 */
	private void pCopyLine(SubOperationContext context, Boolean bSelect) throws Throwable {
		BillViewer view = context.getBillViewer();
		BillDocument document = view.getBillDoc();
		BillUIForm form = view.getBillUIForm();

		String sClipboard = "";
		// A negative index means no grid is active, so nothing is copied and the clipboard is left
		// unchanged.
		int gridIndex = view.getActiveGrid();
		if (gridIndex < 0) {
			return;
		}
		BillMetaLinkedTable metaTable = document.getMetaTable();
		// Points the document at the table behind this grid, so getDetailStream below serialises
		// rows of that table.
		document.setTableIndexByGridIndex(gridIndex);

		// 可选择多个分录行
		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		if (!bSelect) {
			pGetSelectRowsBkmk(form, gridIndex, avBkmk);
		} else {
			pGetSelectBkmk(view, gridIndex, avBkmk);
		}

		// In global formula mode the rows are passed as grid row indexes: every data row from
		// first to last is scanned and kept when its bookmark is in the selection, so the indexes
		// come out in grid order whatever the selection order.
		if (metaTable.getParentMetaData().globalFormulaPropertyAsERP) {
			IntArrayList ints = new IntArrayList();
			int lastDataRowIndex = view.getLastDataRow(gridIndex);
			for (int rowIndex = view.getFirstDataRow(gridIndex); rowIndex <= lastDataRowIndex; rowIndex++) {
				BKBookmark bkmk = view.getBookMark(gridIndex, rowIndex);
				if (avBkmk.contains(bkmk)) {
					ints.add(rowIndex);
				}
			}
			int[] rowIndexes = ints.toIntArray();
			sClipboard = view.getGlobalFormulaManager().getRowContents(gridIndex, rowIndexes);
		} else {
			// Header line read back by pGetHeadData on paste, for example "Key=SO|ActiveGrid=1",
			// followed by the detail stream on the next lines.
			sClipboard = "Key=" + metaTable.Key + "|ActiveGrid=" + gridIndex;
			sClipboard = sClipboard + "\n" + document.getDetailStream(avBkmk);
		}
		Clipboard clip = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
		// 先清空剪切板
		String currentClipboard = getClipboardDate();
		if (!currentClipboard.equals(" ")) {
			setClipboardText(clip, " ");
		}
		// 替换剪切板数据
		setClipboardText(clip, sClipboard);
	}

	/*
	 * 粘贴
	 */
	private void pPasteLines(SubOperationContext context) throws Throwable {
		BillViewer view = context.getBillViewer();
		BillDocument document = view.getBillDoc();
		BillUIForm form = view.getBillUIForm();
		// Read-only forms ignore paste without raising an error.
		if (form.isReadOnly()) {
			return;
		}
		String sLine;
		String sKey;
		Vector<BKBookmark> avBkmk;
		RefParameter<String> sClipboard = new RefParameter<String>();
		RefParameter<Integer> lGrid = new RefParameter<Integer>();
		sClipboard.refValue = getClipboardDate();
		// Blank or unreadable clipboard content, which getClipboardDate reports as a single space,
		// is rejected with the same message as every other malformed paste.
		if (sClipboard.getValue().trim().length() == 0) {
			throw new BKError(12345, null, App.t("要粘贴的数据不完整，不符合要求，请确认"));
		}
		if (document.getMetaTable().getParentMetaData().globalFormulaPropertyAsERP) {
			// The whole clipboard text, with no header line split off, goes to the formula
			// manager.
			view.getGlobalFormulaManager().pasteRowJSONs(sClipboard.getValue());
		} else {
			// Splits off the header, so sClipboard now holds only the body, which must itself be
			// non-blank.
			sLine = pTakeLine(sClipboard);
			// 基本验证要粘贴的数据是否满足系统要求
			if (sClipboard.getValue().trim().length() == 0) {
				throw new BKError(12345, null, App.t("要粘贴的数据不完整，不符合要求，请确认"));
			}
			RefParameter<String> rKey = new RefParameter<String>("");
			lGrid.refValue = 0;
			if (!pGetHeadData(sLine, rKey, lGrid)) {
				throw new BKError(12345, null, App.t("要粘贴的数据不完整，不符合要求，请确认"));
			}
			sKey = rKey.getValue();
			// 剪切板的数据要在当前表格
			if (!(sKey.equals(document.getMetaTable().Key) && (lGrid.getValue() == view.getActiveGrid()))) {
				throw new BKError(12345, null, App.t("要粘贴的数据不完整，不符合要求，请确认"));
			}
			document.setTableIndexByGridIndex(lGrid.getValue());
			avBkmk = new Vector<BKBookmark>();
			// Expanded tables rebuild rows through the document and then insert the returned
			// bookmarks into the form; ordinary tables append each line as a new row through
			// pSetDetailStream, which keeps existing rows because bReplace is false.
			if (document.getMetaTable().BeExpanded) {
				avBkmk = document.setDetailStreamForCopy(false, sClipboard.getValue());// 扩展表格
				form.fPasteLines(avBkmk);
			} else {
				pSetDetailStream(view, false, sClipboard.getValue());// 普通表格
			}
		}
	}

	/**
	 * 已选中的行的书签（框选）
	 * 
	 * @param oView
	 * @param lGrid
	 * @param avBkmk
	 */
	private void pGetSelectBkmk(BillViewer oView, int lGrid, Vector<BKBookmark> avBkmk) throws Throwable {
		ArrayList<BKBookmark> aBkmk = new ArrayList<BKBookmark>();
		ArrayList<Integer> aSelRow = new ArrayList<Integer>();
		// getSelectedDtl fills aBkmk with the box-selected rows; the bookmarks are taken only when
		// it reports a positive count.
		Integer lCount = oView.getSelectedDtl(aBkmk, lGrid, "", false, aSelRow);
		if (lCount > 0) {
			avBkmk.addAll(aBkmk);
		}
	}

	/**
	 * 已选中去分录行的书签（选中行）
	 * 
	 * @param oForm
	 * @param lGrid
	 * @param avBkmk
	 */
	private void pGetSelectRowsBkmk(BillUIForm oForm, int lGrid, Vector<BKBookmark> avBkmk) {
		BillFormRow2[] vRows = oForm.getSelectedRows(lGrid);
		if (vRows == null) {
			return;
		}

		// lCount is one more than the selection size and the loop below runs to lCount - 1, so
		// every selected row is visited.
		int lCount = vRows.length + 1;
		if (lCount == -1) {
			return;
		}

		int lRows = oForm.getBillForm().getGridRowCount(lGrid);
		// Indexed by model row; entries for unselected rows stay null rather than false, and the
		// scan below skips them.
		Boolean[] bRowsSelect = new Boolean[lRows];
		for (int l = 0; l < lCount - 1; l++) {
			bRowsSelect[vRows[l].getModelIndex()] = true;
		}

		BKBookmark bkmk = null;
		// Rows are scanned in index order from 1 up to lRows - 2, so the result follows grid order
		// and indexes 0 and lRows - 1 are never collected; fixed rows and subtotal rows are left
		// out.
		for (int i = 1; i < lRows - 1; i++) {
			if (bRowsSelect[i] == null) {
				continue;
			}

			if (bRowsSelect[i]) {
				bkmk = oForm.getRowBookMark(lGrid, i);
				if (bkmk.isFixRow() || bkmk.isSubTotal()) {
					continue;
				}
				avBkmk.add(bkmk);
			}
		}
	}

	/**
	 * 粘贴头数据
	 * 
	 * @param sLine
	 * @param sKey
	 * @param lActiveGrid
	 * @return
	 */
	private boolean pGetHeadData(String sLine, RefParameter<String> sKey, RefParameter<Integer> lActiveGrid) {

		// The header must have exactly two '|' parts, each a single name=value pair, named Key and
		// then ActiveGrid and matched case-insensitively; for "Key=SO|ActiveGrid=1" this yields
		// key "SO" and grid 1.
		String[] asData = sLine.split("[|]");
		if (asData.length != 2) {
			return false;
		}

		// Key=，找单据类
		String[] asPart = asData[0].split("=");
		if (asPart.length != 2) {
			return false;
		}
		if (!(asPart[0].equalsIgnoreCase("Key"))) {
			return false;
		}

		// The key is stored before the grid part is checked, so it can be set even when false is
		// returned.
		sKey.refValue = asPart[1];

		// ActiveGrid=
		asPart = asData[1].split("=");
		if (asPart.length != 2) {
			return false;
		}
		if (!(asPart[0].equalsIgnoreCase("ActiveGrid"))) {
			return false;
		}

		if (StringUtil.isNumeric(asPart[1])) {
			// Parsed through Double and truncated toward zero, so any text isNumeric accepts
			// becomes an int.
			lActiveGrid.refValue = Double.valueOf(asPart[1]).intValue();
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 获取剪贴板
	 * 
	 * @return
	 */
	public String getClipboardDate() {
		try {
			// A single space stands for no text: it is returned when the contents lack a string
			// flavour, yield a non-String, or throw, so callers never receive null from here.
			Transferable tran = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (tran.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				java.lang.Object obj = tran.getTransferData(DataFlavor.stringFlavor);
				if (!(obj instanceof String)) {
					return " ";
				}

				return (String) obj;
			}
			return " ";
		} catch (Throwable err) {
			err.printStackTrace();
			return " ";
		}
	}

	/**
	 * 设置剪贴板
	 * 
	 * @param writeMe
	 */
	public void setClipboardText(Clipboard clip, String writeMe) {
		Transferable tText = new StringSelection(writeMe);
		// The selection is installed with no owner, so this class is not told when another program
		// replaces the contents.
		clip.setContents(tText, null);
	}

	/**
	 * 取剪贴板第一行
	 * 
	 * @param sData
	 * @return
	 */
	private String pTakeLine(RefParameter<String> sData) {
		int i;
		// Splits at the first "\n" only: "a\nb\nc" returns "a" and leaves "b\nc" in sData, while
		// text with no newline is returned whole and sData becomes empty, which ends the caller's
		// loop; a preceding "\r" stays on the returned line.
		i = sData.getValue().indexOf("\n");
		String sRet = "";
		if (i == -1) {
			sRet = sData.getValue();
			sData.refValue = "";
			return sRet;
		} else {
			sRet = sData.getValue().substring(0, i);
			sData.refValue = sData.getValue().substring(i + 1);
		}
		return sRet;
	}

	/**
	 * 获取详细信息
	 * 
	 * @param ui
	 * @param bReplace
	 * @param stream
	 * @return
	 * @throws Throwable
	 */
	private Vector<BKBookmark> pSetDetailStream(BillViewer ui, Boolean bReplace, String stream) throws Throwable {
		BillDocument oDoc = ui.getBillDoc();
		Vector<BKBookmark> avBkmk = new Vector<BKBookmark>();
		int lCount = 0;
		if (stream.trim().length() == 0) {
			return null;
		}
		RefParameter<String> sStream = new RefParameter<String>();
		sStream.refValue = stream;
		// The first body line lists field keys separated by '|', and every later line holds values
		// in the same column order.
		String sLine = pTakeLine(sStream);
		sLine = sLine.trim();
		String[] asKeys = sLine.split("[|]");
		lCount = asKeys.length;
		if (lCount == 0) {
			return null;
		}
		int dtlCount = 0;
		if (bReplace) {
			avBkmk = oDoc.getAllBkmk(ui.getActiveGrid(), false, false);
			if (avBkmk.size() > 0) {
				for (int l = 0; l < dtlCount - 1; l++) {
					oDoc.deleteDtl(oDoc.getTableIndex(), avBkmk.get(l));
				}
			}
		}
		lCount = asKeys.length;
		String[] asValues;
		java.lang.Object vValue = null;
		while (!(sStream.getValue().length() == 0)) {
			sLine = pTakeLine(sStream);
			// The split limit keeps extra '|' inside the last column: with keys "A|B" the line
			// "1|2|3" gives A = "1" and B = "2|3".
			asValues = sLine.split("[|]", asKeys.length);
			// A line starting with "Dtl=" ends the rows, and no lines after it are read.
			if (sLine.startsWith("Dtl=")) {
				break;
			}
			// Each line becomes a new row placed just after the last data row, which the setValue
			// calls below then fill.
			ui.setActiveRow(ui.getLastDataRow() + 1);
			for (int i = 0; i < asKeys.length; i++) {
				BillMetaField oFld = oDoc.getMetaTable().MetaFields.Item(asKeys[i]);
				if (oFld == null)
					continue;
				boolean bHasValue = false;
				vValue = null;
				// Pasted text is used only for fields that allow pasting; otherwise a fixed
				// default, then a default formula evaluated against the document, supplies the
				// value, and fields with none of these are left untouched.
				if (oFld.CanPaste) {
					vValue = asValues[i].trim();
					bHasValue = true;

				} else if (oFld.HasDefaultValue) {
					vValue = oFld.DefaultValue;
					bHasValue = true;
				} else if (oFld.DefaultFormulaValue.length() > 0) {
					vValue = new CommonExpContext(oDoc).evaluate(oFld.DefaultFormulaValue,
							"计算 " + oDoc.getMetaTable().Caption + "的" + oFld.Caption + "默认值");
					bHasValue = true;
				}

				if (bHasValue) {
					// Button cells never receive a value, even when one was found.
					if (((BillMetaUIGridCell) oFld.ControlObj).CellType == EGridColType.eGCT_BUTTON) {
						continue;
					}
					ui.setValue(oFld.Key, vValue);
				}

			}
			// processRow runs once per pasted line, after all of that line's fields are set.
			ui.getBillUIForm().processRow();
		}

		// With bReplace false the vector is never filled, so the paste path receives an empty
		// list.
		return avBkmk;
	}

}
