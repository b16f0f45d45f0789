/*
 * Tracks which bill fields have been shown during one display pass over either the head or a
 * single grid row, picked by the factory methods. prepareShowField pushes a field onto a stack of
 * fields in progress and endShowField records it as shown and pops the stack. Calls must therefore
 * pair up. A field met again while still on the stack is refused as a dependency cycle.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.uicontroldesign.DesignerMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

class ShowArea {
	public boolean isCurShowHeadData = false;
	public GridAndRow curShowGridAndRow = null;
	private List<BillMetaField> showedFields = new ArrayList<BillMetaField>();
	private Stack<BillMetaField> showingFields = new Stack<BillMetaField>();

	public static ShowArea Head() {
		ShowArea area = new ShowArea();
		area.isCurShowHeadData = true;
		return area;
	}

	public static ShowArea GridAndRow(int gridIndex, int rowIndex) {
		ShowArea area = new ShowArea();
		area.curShowGridAndRow = new GridAndRow(gridIndex, rowIndex);
		return area;
	}

	/**
	 * Head fields have a negative GridIndex. Grid fields match only on the area's own grid and
	 * row. In both cases a field already shown gives false.
	 */
	public boolean isShowing(BillMetaField field, int rowIndex) {
		int gridIndex = field.GridIndex;
		if (gridIndex < 0) {
			if (isCurShowHeadData) {
				if (!showedFields.contains(field)) {
					return true;
				}
			}
		} else {
			if (curShowGridAndRow != null) {
				if (curShowGridAndRow.gridIndex == gridIndex && curShowGridAndRow.rowIndex == rowIndex) {
					if (!showedFields.contains(field)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** @return return true for 可以显示 */
	public boolean prepareShowField(BillMetaField field) {
		if(showedFields.contains(field)){
			//已经显示过了
			return false;
		}
		if (showingFields.contains(field)) {
			// 依赖环
			if (DataConstant.isNewDesigner && showingFields.peek() != field) {
				// A field that is already on top of the stack and asks for itself is refused
				// without a message.
				DesignerMessage.instance.showMessage("显示字段" + field.toString() + "时出现了循环依赖,依赖环是" + showingFields.toString());

			}
			return false;
		}

		showingFields.push(field);
		return true;
	}

	public void endShowField(BillMetaField field) {
		showedFields.add(field);
		// The size check keeps an unmatched endShowField from popping an empty stack.
		if (showingFields.size() > 0) {
			showingFields.pop();
		}
	}

}
