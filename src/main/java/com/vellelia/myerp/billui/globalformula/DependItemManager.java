/*
 * Maps a bill field plus a row index to the location object used for formula dependency tracking,
 * reading the grid row layout through the viewer's global formula manager. Negative rows and head
 * fields get a field-wide location. A fixed-row field that sits on a pure fixed row gets a
 * row-specific BillFieldLocation, and every other case gets a RowLocation.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillViewer;

import java.util.ArrayList;

import unnamed.BillFieldLocation;
import unnamed.GridRowMap;
import unnamed.RowLocation;

public class DependItemManager {
	private final BillViewer viewer;

	public DependItemManager(BillViewer viewer) {
		this.viewer = viewer;
	}

	public static BillFieldLocation fieldLocation(BillMetaField billMetaField) {
		return new BillFieldLocation(billMetaField);
	}

	public BillFieldLocation getFieldAtRowItem(BillMetaField billField,
			int rowIndex) {
		if (rowIndex < 0) { // 字段在非特定行显示
			return fieldLocation(billField);
		}
		EBillFieldLocation location = billField.getUILocation();
		if (location == EBillFieldLocation.ebflHead) {
			return new BillFieldLocation(billField);
		} else if (location == EBillFieldLocation.ebflUIFixRow) {
			// 字段所在的固定行为纯固定行时，按特定行定位
			boolean isSetRowField = false;
			{
				GlobalFormulaManager globalFormulaHelper = viewer
						.getGlobalFormulaManager();
				GridRowMap helper = globalFormulaHelper.getLinkedTableHelper();
				int gridIndex = billField.GridIndex;
				int rowIndex_loop;
				if (gridIndex < 0 || billField.Expand) { // 表头或扩展字段
					isSetRowField = false;
				} else { // 表体字段
					boolean isCalcField = false;
					ArrayList<BillMetaUIGridRow> allrows = helper.rowsByGrid[gridIndex];
					int rowcnt = allrows.size();
					// The scan starts at row 1, so row 0 of the grid is never searched, and the
					// first row holding the field decides.
					for (rowIndex_loop = 1; rowIndex_loop < rowcnt; rowIndex_loop++) {
						BillMetaUIGridRow row = allrows
								.get(rowIndex_loop);
						if (row.containsField(billField)) {
							if (helper.isPureFixedRow(gridIndex,
									rowIndex_loop)) {
								isCalcField = true;
							}
							break;
						}
					}
					// Reaching the end means no row from 1 onward holds the field, which is
					// treated as a configuration error and thrown.
					if (rowIndex_loop >= rowcnt) {
						throw new RuntimeException("不应该出现的错误,字段在配置中未找到,"
								+ billField);
					}
					isSetRowField = isCalcField;
				}
			}
			if (isSetRowField) {
				return new BillFieldLocation(billField, rowIndex);
			}
		}

		return new RowLocation(billField, rowIndex);
	}

}
