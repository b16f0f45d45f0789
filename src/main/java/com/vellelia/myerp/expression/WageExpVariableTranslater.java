/*
 * Extends the default caption lookup with a search of the bill viewer's grids. When no caption is
 * found, numeric names are looked up by department ID in grid 4, returning the department name.
 * Other names are looked up by Code in grid 2, returning Name. The search moves the viewer's
 * active grid and row, so both are saved first and restored afterwards.
 */
package com.vellelia.myerp.expression;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class WageExpVariableTranslater extends DefaultExpVariableTranslater {
	private BillViewer viewer = null;

	/**
	 * Built this way, viewer stays null and the grid search is never reached.
	 */
	public WageExpVariableTranslater(BillMetaLinkedTable metatable) {
		super(metatable);
	}

	public WageExpVariableTranslater(BillViewer viewer) {
		super(viewer.getMetaTable());
		this.viewer = viewer;
	}

	@Override
	public String transferVariable(ExpNode node) {
		try {
			String keyVar = node.getText();
			// 1.获取默认的中文描述
			String defaultResult = super.transferVariable(node);
			if (defaultResult != null) {
				return defaultResult;
			}
			// 无单据视图时无法再查找
			if (viewer == null) {
				return null;
			}

			// 2.获取当前活动单元格的位置
			int activeGridTab = viewer.getActiveGrid();
			int activeRow = viewer.getActiveRow();

			String tempResult = null;
			// The name's form picks the grid. A numeric name is treated as a department ID, and
			// anything else as a code.
			if (StringUtil.isNumeric(keyVar)) {
				viewer.setActiveGrid(4);
				// Rows run from getFirstDataRow up to, but not including, getLastDataRow.
				for (int j = viewer.getFirstDataRow(); j < viewer.getLastDataRow(); j++) {
					viewer.setActiveRow(j);
					String key = VariantConvertor.toString(viewer.getValue("DEPARTMENTID"));
					String value = VariantConvertor.toString(viewer.getValue("DEPARTMENTName"));
					// Matching ignores case, and the first matching row wins.
					if (key.equalsIgnoreCase(keyVar)) {
						tempResult = value;
						break;
					}
				}
			} else {
				viewer.setActiveGrid(2);
				for (int j = viewer.getFirstDataRow(); j < viewer.getLastDataRow(); j++) {
					viewer.setActiveRow(j);
					String key = VariantConvertor.toString(viewer.getValue("Code"));
					String value = VariantConvertor.toString(viewer.getValue("Name"));
					if (key.equalsIgnoreCase(keyVar)) {
						tempResult = value;
						break;
					}
				}
			}

			// 3.恢复活动单元格的位置
			viewer.setActiveGrid(activeGridTab);
			viewer.setActiveRow(activeRow);

			// Null when no row matched, after the original active cell has been put back.
			return tempResult;
		} catch (Throwable e) {
			// Rethrows the same throwable unchanged, as in ExpressionFunction.
			throw rethrow(e);
		}
	}

	// 不声明受检异常而直接重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
