/*
 * Copies a menu item entered in the source viewer into the tree grid of the run-all-menu viewer as
 * a new row. It first picks the insertion point and parent. When both viewers share a subsystem,
 * the new row goes below the active row. Otherwise it goes below the row of the source's
 * subsystem, after expanding that row's ancestors, or at the grid end when no such row is found.
 * The new row then gets its tree level, row colour and field values, and its Key is built from the
 * parent key or the subsystem code.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.Color;
import java.math.BigInteger;

/**
 * 将当前界面上填写的菜单项插入到菜单树表格中
 */
public final class AddTreeRowFunction implements IUIFunctionImpl {

	private AddTreeRowFunction(DesignerFormula outer) {
	}

	// Accessible entry point that delegates to the private constructor.
	public AddTreeRowFunction(DesignerFormula formula, byte marker) {
		this(formula);
	}

	@Override
	public final Object eval(BillViewer viewer, String key, Object[] params) {
		try {
			BillViewer src = viewer;
			BillViewer des = DesignerUtil.getRunAllMenuViewer();
			BillFormGrid2 grid = des.BFUI().getGrid(0);
			String srcSubSysCode = VariantConvertor.toString(src.getValue("subsysCodeValue"));
			String desSubSysCode = VariantConvertor.toString(des.getValue("subsysCode"));

			int beginRow = des.getActiveRow();
			int beginPos;
			int beginField;
			String parentKey;

			if (desSubSysCode.equalsIgnoreCase(srcSubSysCode)) // 在同一系统
			{
				RefParameter<Integer> levelNum = new RefParameter<Integer>();
				levelNum.setValue(0);

				// Skips past the rows shown beneath the active row, so the new row lands after
				// that block and becomes the active row's child, one level deeper.
				beginRow = beginRow + MenuXmlHelper.countExpandedRows(levelNum, grid, beginRow);
				beginField = grid.getRowLevel(des.getActiveRow()) + 1;

				beginPos = des.addNewRowAfter(0, beginRow);
				parentKey = VariantConvertor.toString(des.getValue("Key"));
			} else {
				// 查找所属子系统的父行
				BillViewer viewerTmp = DesignerUtil.getRunAllMenuViewer();
				String subsyscode = VariantConvertor.toString(viewerTmp.getValue("subsyscode"));
				if (subsyscode.equalsIgnoreCase(srcSubSysCode)) {
					beginPos = viewerTmp.BFUI().getGrid(0).getParentRowIndex(viewerTmp.getActiveRow());
				} else {

					// Looks up the first row of the source subsystem by filtering rowset 1, then
					// puts back the saved rowset status before mapping the bookmark to a grid row;
					// with no match the position is -1.
					BKRowSet rowSet = viewerTmp.getBillDoc().getRst(1);
					String strFilter = "SubSysCode='" + srcSubSysCode + "'";
					String rowSetStatus = rowSet.getRowSetStatus();
					rowSet.setFilter(strFilter);
					BKBookmark bk = null;
					if (rowSet.bkSize() > 0) {
						bk = rowSet.getBookMark();
					}
					rowSet.setRowSetStatus(rowSetStatus);
					beginPos = bk == null ? -1 : viewerTmp.getBillUIForm().getRowByBookmark(0, bk);
				}
				// A position of 0 or -1 takes the append branch, at the grid end with level 1 and
				// no parent key.
				if (beginPos > 0) {
					int begin = beginPos;
					// Walks up from the found row expanding each ancestor, so the row and its
					// children are visible before the insertion offset is counted.
					while (beginPos > 0) {
						grid.expandRow(beginPos);
						beginPos = grid.getParentRowIndex(beginPos);
					}
					beginPos = begin;
					RefParameter<Integer> levelNum = new RefParameter<Integer>();
					levelNum.setValue(0);

					beginPos = beginPos + MenuXmlHelper.countExpandedRows(levelNum, grid, beginPos);
					beginPos = des.addNewRowAfter(0, beginPos);
					beginField = grid.getRowLevel(begin) + 1;

					// The found row is made active only to read its Key as the parent key.
					des.setActiveRow(begin);
					parentKey = VariantConvertor.toString(des.getValue("Key"));
				} else {
					beginPos = des.addNewRowAfter(0, des.getGridRows(0));
					beginField = 1;
					parentKey = "";
				}
			}

			grid.setRowLevel(beginPos, beginField);
			des.setActiveRow(beginPos);

			String rowBackColor = des.getMetaTable().getUIGrid(0).RowBackColor;
			// RowBackColor is read as three comma-separated hex components, e.g. "FF,FF,00" gives
			// red 255, green 255, blue 0.
			String[] strArray = StringUtil.split(rowBackColor, ",");
			Color color = new Color(new BigInteger(strArray[0], 16).intValue(), new BigInteger(strArray[1], 16).intValue(),
					new BigInteger(strArray[2], 16).intValue());
			des.BFUI().setRowBackColor(0, beginPos, color);

			// 设置值
			String Caption = VariantConvertor.toString(src.getValue("TextValue"));

			des.setValue("Caption", Caption);
			des.setValue("MenuLevel", beginField);
			des.setValue("Command", src.getValue("CommandValue"));
			String CommandStr = VariantConvertor.toString(src.getValue("CommandStrValue"));
			des.setValue("CommandStr", CommandStr);
			des.setValue("Condition", src.getValue("ConditionValue"));
			String subSysCode = VariantConvertor.toString(src.getValue("SubSysCodeValue"));
			des.setValue("SubSysCode", subSysCode);
			des.setValue("ProgID", src.getValue("ProgIDValue"));
			// Example: parent key "A,Menu", caption "Open" and command "open" give
			// "A,Menu,Open,open"; a row without a parent gets only the subsystem code and caption.
			if (parentKey.length() > 0)
				des.setValue("Key", parentKey + "," + Caption + "," + CommandStr);
			else
				des.setValue("Key", subSysCode + "," + Caption);

			des.ShowTreeIcon(0, beginPos, des.getMetaTable().getUIGrid(0).GridTreeField);
			grid.setSelectedRow(beginPos, false, true);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return true;
	}
}
