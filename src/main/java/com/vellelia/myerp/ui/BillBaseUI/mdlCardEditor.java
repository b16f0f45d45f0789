/*
 * Copies field values between the active grid row of a bill and its card fields, using mapping
 * strings of the form 'source=target,source=target'. ReadGrid2Card copies the row's values out and
 * stores the row number in the UI variable ReadGrid2CardRow. WriteCard2Grid reads that variable to
 * copy values back into the same row, so a read must come before the write for the rows to match.
 * Both methods parse their mapping through SplitFieldName.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

/**
 * <p>
 * Title:mdlCardEditor
 * </p>
 * <p>
 * Description:该类定义了单据子项目的Editor中的一些公用方法
 * </p>
 */

public class mdlCardEditor {

	private static int SplitFieldName(String FieldNames, RefParameter<String[]> refSrcFieldName,
			RefParameter<String[]> refTgtFieldName) {
		// Each comma-separated pair is split at its '=' into a source name and a target name at
		// the same index, so 'A=B,C=D' gives sources [A,C] and targets [B,D]. The result arrays
		// are sized to the number of pairs; when the split yields no pairs, both references keep
		// the arrays passed in and 0 is returned.
		String[] FieldName = StringUtil.split(FieldNames, ",");
		int lArrayCount = FieldName.length;
		if (lArrayCount > 0) {
			String[] sDestArray = new String[lArrayCount];
			String[] SrcFieldName = refSrcFieldName.getValue();
			if (SrcFieldName != null) {
				System.arraycopy(SrcFieldName, 0, sDestArray, 0, SrcFieldName.length);
			}
			SrcFieldName = sDestArray;
			String[] TgtFieldName = refTgtFieldName.getValue();
			sDestArray = new String[lArrayCount];
			if (SrcFieldName != null) {
				System.arraycopy(TgtFieldName, 0, sDestArray, 0, TgtFieldName.length);
			}
			TgtFieldName = sDestArray;
			int lPos;
			for (int i = 0; i < lArrayCount; i++) {
				lPos = StringUtil.instr(FieldName[i], "=");
				SrcFieldName[i] = StringUtil.left(FieldName[i], lPos);
				TgtFieldName[i] = StringUtil.mid(FieldName[i], lPos + 1);
			}
			refSrcFieldName.refValue = SrcFieldName;
			refTgtFieldName.refValue = TgtFieldName;
		}
		return lArrayCount;
	}

	public static Boolean WriteCard2Grid(BillViewer oUIDoc, String FieldNames, int lGrid) throws Throwable {
		RefParameter<String[]> refSrcFieldName;
		RefParameter<String[]> refTgtFieldName;

		int lOldGrid = oUIDoc.getActiveGrid();
		int lOldRow = oUIDoc.getActiveRow();
		// When no grid is active, lGrid is made active so the row lookup and the writes go to it;
		// the previous grid and row are restored at the end.
		if (lOldGrid == -1) {
			oUIDoc.setActiveGrid(lGrid);
		}

		// 获取要写入的Rows
		int lActiveRow = VariantConvertor.toInt(oUIDoc.evaluateUIExp("getUIVariable(ReadGrid2CardRow)"));
		oUIDoc.setActiveRow(lActiveRow);
		// A stored row above the first data row, such as a header row, is moved down to the first
		// data row.
		if (oUIDoc.getActiveRow() < oUIDoc.getFirstDataRow()) {
			oUIDoc.setActiveRow(oUIDoc.getFirstDataRow());
		}
		refSrcFieldName = new RefParameter<String[]>();
		String[] SrcFieldName = new String[1];
		refSrcFieldName.refValue = SrcFieldName;
		refTgtFieldName = new RefParameter<String[]>();
		String[] TgtFieldName = new String[1];
		refTgtFieldName.refValue = TgtFieldName;

		int lArrayCount = SplitFieldName(FieldNames, refSrcFieldName, refTgtFieldName);
		SrcFieldName = refSrcFieldName.getValue();
		TgtFieldName = refTgtFieldName.getValue();

		for (int i = 0; i < lArrayCount; i++) {
			oUIDoc.setValue(TgtFieldName[i], oUIDoc.getValue(SrcFieldName[i]));
		}

		oUIDoc.setActiveGrid(lOldGrid);
		oUIDoc.setActiveRow(lOldRow);
		oUIDoc.BFUI().repaint();
		return true;
	}

	public static Boolean ReadGrid2Card(BillViewer oUIDoc, String FieldNames) throws Throwable {
		RefParameter<String[]> refSrcFieldName;
		RefParameter<String[]> refTgtFieldName;

		// 保存当前行的值
		if (oUIDoc.getActiveRow() < oUIDoc.getFirstDataRow()) {
			return true;
		}
		refSrcFieldName = new RefParameter<String[]>();
		String[] SrcFieldName = new String[1];
		refSrcFieldName.refValue = SrcFieldName;
		refTgtFieldName = new RefParameter<String[]>();
		String[] TgtFieldName = new String[1];
		refTgtFieldName.refValue = TgtFieldName;

		int lArrayCount = SplitFieldName(FieldNames, refSrcFieldName, refTgtFieldName);
		SrcFieldName = refSrcFieldName.getValue();
		TgtFieldName = refTgtFieldName.getValue();

		for (int i = 0; i < lArrayCount; i++) {
			oUIDoc.setValue(TgtFieldName[i], oUIDoc.getValue(SrcFieldName[i]));
		}
		// Recording the row here is what lets WriteCard2Grid write back to this same row later.
		oUIDoc.evaluateUIExp("SetUIVariable(ReadGrid2CardRow," + oUIDoc.getActiveRow() + ")");
		oUIDoc.BFUI().setFocusRow(oUIDoc.getActiveGrid(), oUIDoc.getActiveRow());
		oUIDoc.BFUI().repaint();

		return true;
	}
}
