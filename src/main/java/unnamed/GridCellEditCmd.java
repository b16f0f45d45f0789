/*
 * Undoable edit of one grid cell, where column 0's extended data in each row holds a formula,
 * status or error-code object chosen by target. The constructor takes the new text from the grid
 * model and the previous value from that object. It therefore expects to be built after the grid
 * cell holds the edited text and before the object is updated. doCmd validates and then writes
 * both the object and the cell, and undoCmd writes the old value back to both.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.IGridCmdCallback;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaErrNode;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

/**
 * @说明 公式定制模块的命令实现<br>
 *     编辑单元格
 */
public final class GridCellEditCmd implements IBaseCmd {

	// 对应的表格
	private BillFormGrid2 grid = null;

	// 修改的目标信息（0 公式，1 状态，2 错误码）
	private int target = -1;

	// 修改的行
	private int row = -1;

	// 修改的列
	private int column = -1;

	// 修改的值
	private String oldValue = "";
	/**
	 * Text read from the grid model at construction, i.e. the edited value.
	 */
	private String newValue = "";

	// 命令回调
	private IGridCmdCallback callback = null;

	private boolean pending = false;

	public GridCellEditCmd(IGridCmdCallback callback, BillFormGrid2 grid,
			int target, int row, int column) {
		this.callback = callback;
		this.grid = grid;
		this.target = target;
		this.row = row;
		this.column = column;
		newValue = VariantConvertor.toString(grid.getModel().getValueAt(row,
				column));
		this.oldValue = accessCellProperty(this.grid, this.target, this.row,
				this.column, newValue, true);
	}

	// 读取单元格对应的属性值，readOnly 为 false 时写入新值
	private String accessCellProperty(BillFormGrid2 grid, int target, int row,
			int column, String newValue, boolean readOnly) {
		String retString = null;
		// Returns the object's current value for the column and, unless readOnly, then overwrites
		// it; columns or targets without a mapping return null and change nothing. Formula columns
		// are 1 key, 2 para, 3 formula, 5 description; status columns are 1 key, 2 caption, 3
		// integer value; error columns are 1 description, 2 formula.
		if (target == 0) {
			BillMetaExpFormula formula = (BillMetaExpFormula) grid.getModel()
					.getExtendedData(row, 0);
			switch (column) {
			case 1: {
				retString = formula.Key;
				if (readOnly) {
					break;
				}
				formula.Key = newValue;
				// 向Map中录入键值对
				callback.getKeyMap(target).remove(retString);
				callback.getKeyMap(target).put(newValue, null);
				break;
			}
			case 2: {
				retString = formula.para;
				if (readOnly) {
					break;
				}
				formula.para = newValue;
				break;
			}
			case 3: {
				retString = formula.Formula;
				if (readOnly) {
					break;
				}
				formula.Formula = newValue;
				break;
			}
			case 5: {
				retString = formula.Description;
				if (readOnly) {
					break;
				}
				formula.Description = newValue;
				break;
			}
			default: {
				break;
			}
			}
		} else if (target == 1) {
			BillMetaStatus status = (BillMetaStatus) grid.getModel()
					.getExtendedData(row, 0);
			switch (column) {
			case 1: {
				retString = status.Key;
				if (readOnly) {
					break;
				}
				status.Key = newValue;
				// 向Map中录入键值对
				callback.getKeyMap(target).remove(retString);
				callback.getKeyMap(target).put(newValue, null);
				break;
			}
			case 2: {
				retString = status.Caption;
				if (readOnly) {
					break;
				}
				status.Caption = newValue;
				break;
			}
			case 3: {
				retString = VariantConvertor
						.toString(Integer.valueOf(status.Value));
				if (readOnly) {
					break;
				}
				status.Value = VariantConvertor.toInt(newValue);
				break;
			}
			default: {
				break;
			}
			}
		} else if (target == 2) {
			BillMetaErrNode node = (BillMetaErrNode) grid.getModel()
					.getExtendedData(row, 0);
			switch (column) {
			case 1: {
				retString = node.Description;
				if (readOnly) {
					break;
				}
				node.Description = newValue;
				break;
			}
			case 2: {
				retString = node.Formula;
				if (readOnly) {
					break;
				}
				node.Formula = newValue;
				break;
			}
			default: {
				break;
			}
			}
		}
		return retString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vellelia.myerp.billform.common.IBaseCmd#doCmd()
	 */
	@Override
	public final boolean doCmd() {
		String errorMsg = null;
		// Only the key columns of formulas and statuses are checked: an empty key, or one already
		// in the key map, is rejected.
		if (target == 0) {
			switch (column) {
			case 1: {
				if ((newValue == null) || (newValue.isEmpty())) {
					errorMsg = "标识不能为空!";
					break;
				}
				if (this.callback.getKeyMap(target).containsKey(newValue)) {
					errorMsg = "标志不能重复！";
				}
				break;
			}
			default: {
				break;
			}
			}
		} else if (target == 1) {
			switch (column) {
			case 1: {
				if ((newValue == null) || (newValue.isEmpty())) {
					errorMsg = "标识不能为空!";
					break;
				}
				if (this.callback.getKeyMap(target).containsKey(newValue)) {
					errorMsg = "标志不能重复！";
				}
				break;
			}
			default: {
				break;
			}
			}
		}
		// On success the object is written before the cell. On failure the object is left alone,
		// and after the message the cell is reset to oldValue so the rejected text does not stay
		// visible; the return value is true only when no error was set.
		if (StringUtil.isBlankOrNull(errorMsg)) {
			// 更新数据
			accessCellProperty(this.grid, this.target, this.row, this.column,
					newValue, false);
			this.grid.setCellValue(row, column, newValue);
		} else {
			// 恢复原来的值
			JOptionPaneEx.showMessageDialog(this.grid.toHostComponent(),
					errorMsg);
			this.grid.setCellValue(row, column, oldValue);
		}
		// 更新显示
		this.grid.repaint();
		return StringUtil.isBlankOrNull(errorMsg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vellelia.myerp.billform.common.IBaseCmd#undoCmd()
	 */
	@Override
	public final boolean undoCmd() {
		// 更新数据
		accessCellProperty(this.grid, this.target, this.row, this.column,
				oldValue, false);
		this.grid.setCellValue(row, column, oldValue);
		// 更新显示
		this.grid.repaint();
		// Undo skips validation and always reports success; for a key column the call above also
		// swaps the keys back in the key map.
		return true;
	}
}
