/*
 * Clears the field bound to each cell in a grid's selected rectangle and can restore those fields
 * afterwards. The constructor keeps the selection reference and snapshots every cell's field, row
 * by row, into a list of per-row lists. doCmd unregisters the field names, clears the fields and
 * resets each cell to the empty label type. undoCmd walks the same rectangle with parallel row and
 * column counters to re-register names, put fields back and rebuild cell types from each field's
 * grid-cell control. applyCellType does the type work for both and also updates the column type on
 * detail data rows.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;

// 清除选择区域内单元格控件的命令，支持撤销操作
public final class CellTypeCommand implements IBaseCmd {
	private BillFormGrid2 grid = null; // 当前编辑窗口
	private CellSpan2 selection = null; // 当前选择区域
	private BillFormTableModel2 tableModel = null; // 当前表格数据模型
	private BillDesignPanel2 editor = null; // 当前表格编辑器
	private BillForm billForm = null; // 当前表格编辑器中的表单

	/**
	 * Holds one ArrayList per selected row, and each of these holds one BillMetaField (possibly
	 * null) per selected column, left to right; undoCmd reads them by offset from selection.top
	 * and selection.left.
	 */
	private ArrayList savedCellTypes = null; // 保存原单元格的控件信息

	/**
	 * 构造函数，保存当前的各种设计器对象以及当前选择区域
	 * 
	 * @param editor
	 * @param grid
	 */
	public CellTypeCommand(BillDesignPanel2 editor, BillFormGrid2 grid) {
		this.grid = grid;
		// The span is read once here and both doCmd and undoCmd iterate this same object, so the
		// snapshot and the cleared area line up cell for cell.
		this.selection = grid.getSelectedCellSpan();
		this.tableModel = grid.getModel();
		this.editor = editor;
		this.billForm = editor.getBillForm();

		this.savedCellTypes = new ArrayList(); // 初始化保存原控件信息的数据

		BillGridHelper helper = BillGridHelper.forModel(tableModel); // 获取gridhelper对象

		// 按行列循环当前选择区域，缓存其中的所有控件信息
		for (int row = selection.top; row <= selection.bottom; row++) {
			// For example, a selection of rows 2..3 and columns 1..3 produces two row lists of
			// three entries each.
			ArrayList list = new ArrayList();
			for (int col = selection.left; col <= selection.right; col++) {
				BillMetaField field = helper.getFieldAt(row, col); // 获取表单控件信息对象
				list.add(field); // 缓存原控件信息
			}
			savedCellTypes.add(list);
		}
	}

	/**
	 * 执行清除单元格控件命令
	 */
	public final boolean doCmd() {
		BillGridHelper helper = BillGridHelper.forModel(tableModel); // 获取gridHelper

		// 遍历选择区域中的所有单元格，如果存在控件信息，则删除控件信息
		for (int row = selection.top; row <= selection.bottom; row++) {
			for (int col = selection.left; col <= selection.right; col++) {
				BillMetaField field;
				// The name is removed only for cells that have an extended field; cells without
				// one skip this and are still cleared below.
				if ((field = helper.getExtendedField(row, col)) != null) { // 获取与指定单元对应的控件源数据
					// 删除控件的时候，自动删除控件扩展属性
					billForm.removeFieldName(field.Key);
				}
				// Every cell in the rectangle is cleared, whether or not it had a field.
				helper.setFieldAt(row, col, null); // 清除原有的控件信息

				applyCellType(tableModel, row, col, null); // 清空内部类型和设计器类型，让这个单元格类型还原成普通文本类型

				helper.refreshCaption(row, col, null); // 刷新表头文本信息
			}
		}

		editor.refreshPropertyPane(); // 刷新属性面板
		grid.redraw(); // 重绘表格

		// The result is true on every path, so the command is always treated as undoable.
		return true; // 命令执行成功，支持撤销
	}

	/**
	 * 撤销命令
	 */
	public final boolean undoCmd() {
		BillGridHelper helper = BillGridHelper.forModel(tableModel); // 获gridHelper

		int r = 0; // 循环使用的行
		int c = 0; // 循环使用的列

		// 遍历选择区域中的所有单元格，恢复原来的控件信息（遍历缓存的控件信息）
		for (int row = selection.top; row <= selection.bottom; row++, r++) {
			// r starts at 0 and advances with row, so row top+r reads savedCellTypes entry r.
			ArrayList list = (ArrayList) savedCellTypes.get(r);
			// c restarts at 0 for each row so it stays aligned with col - selection.left.
			c = 0; // 初始化列

			for (int col = selection.left; col <= selection.right; col++, c++) {
				BillMetaField field = (BillMetaField) list.get(c);
				// 如果当前字段对象有值，则注册字段名称，否则无需注册
				if (field != null) {
					billForm.registerFieldName(field.Key); // 恢复属性面板中的扩展属性
				}

				helper.setFieldAt(row, col, field); // 恢复控件信息

				// A null snapshot gives a null type, which applyCellType turns into the empty
				// label type; otherwise the type is looked up by the name of the CellType on the
				// field's control object, which is cast to BillMetaUIGridCell.
				EWrapperCellType cellType = (list.get(c) == null ? null
						: EWrapperCellType.fromName(((BillMetaUIGridCell) field.ControlObj).CellType.toString()));

				applyCellType(tableModel, row, col, cellType); // 根据控件信息恢复每个单元格的类型
				// Unlike doCmd, which refreshes the caption with null, undo refreshes the whole
				// cell from the restored field.
				helper.refreshCell(row, col);
			}
		}

		editor.refreshPropertyPane(); // 更新属性面板
		grid.redraw(); // 重绘表格

		return true;
	}

	/**
	 * 应用单元格的类型
	 * 
	 * @param row
	 *            要操作单元格的行坐标
	 * @param col
	 *            要操作单元格的列坐标
	 * @param cellType
	 *            单元格要设定的类型，若为空，将单元格设定为普通文本类型
	 */
	private static void applyCellType(BillFormTableModel2 tableModel, int row, int col, EWrapperCellType cellType) {
		// 设置Grid的内部单元格编辑器类型
		BillGridHelper helper = BillGridHelper.forModel(tableModel);

		// 默认使用普通文本框为单元格
		IUnitType unitType = tableModel.getEmptyLabelType();

		// 如果指定了单元格类型
		if (cellType != null) {
			// 获取单元格类型
			EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType());
			// 根据列类型来创建单元格控件
			unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
		}
		// 设置单元格数据类型信息
		tableModel.setCellInternalType(row, col, unitType);

		// 如果是明细数据行，刷新明细数据列信息
		if (helper.getRowType(row) == ERowType.etDATAROW) {
			// 获取表单列对象
			BillFormColumn2 column = tableModel.getColumnByIndex(col);
			// 指定明细数据行的单元格数据类型
			column.internalType = unitType;
		}
	}
}
