/*
 * Undoable edit of one cell's text in a bill form designer grid. The constructor inspects the cell
 * once. If the cell holds a keyed field, only the caption changes and the old caption is saved.
 * Otherwise a new label field is built with a key taken from the caption's pinyin, plus, in some
 * cases, a companion label for row 1. doCmd applies the change and undoCmd reverses it. Both then
 * refresh the cell, repaint the grid and refresh the property panel.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class FormCellEditCommand implements IBaseCmd
{
	private int column = -1;
	/**
	 * 0 means an existing keyed field gets a new caption; 1 means a new label field is inserted.
	 * Set by the constructor and read by doCmd and undoCmd.
	 */
	private int state = -1;

	// 编辑标题/表达式等，只需用到这个成员就可以，用于备份原始标题
	private String oldCaption = null;

	// 新的标签元信息（如果空格出现标签，会新创建一个标签才插入该格子中）
	private BillMetaField newField = null;

	// 固定列的标签的元信息（密切配合newField使用）
	private BillMetaField fixField = null;

	public FormCellEditCommand(BillForm billForm, BillDesignPanel2 panel, int gridIndex, int rowIndex, int columnIndex,
			String caption)
	{
		this.form = billForm;
		this.propertyPanel = panel;
		this.grid = form.getGrid(gridIndex);
		this.model = grid.getModel();
		this.row = rowIndex;
		this.column = columnIndex;
		this.newCaption = caption;

		BillGridHelper helper = BillGridHelper.forModel(model);
		BillMetaField field = helper.getFieldAt(row, column);
		// A field with a blank key is treated like an empty cell, so it is replaced by a new label
		// rather than renamed.
		if (field != null && !StringUtil.isBlankOrNull(field.Key))
		{
			// 标签进行编辑，用于修改标题
			this.oldCaption = field.Caption;
			state = 0;

		}
		else
		{
			// 新的标签
			String newKey = PinyinHelper.getPinYin(this.newCaption);
			// Stays null when the caption is blank, and doCmd then returns false without touching
			// the grid.
			newField = createLabelCell2(newKey, newCaption);

			// 固定第一行的标签
			if (helper.findFirstDataRow() == row && row > 1 && newField != null)
			{
				// Example: if the first data row is 3 and the edit is in row 3, row 1 of the same
				// column is checked. When it holds no keyed field, a label keyed "FixCell_" plus
				// the new key is prepared for it.
				BillMetaField tmpField = helper.getFieldAt(1, column);
				if (tmpField == null || StringUtil.isBlankOrNull(tmpField.Key))
				{
					String newKey2 = "FixCell_" + newField.Key;
					String caption2 = newField.Caption;
					fixField = createFixLabelCell(newKey2, caption2);
				}
			}
			state = 1;
		}
	}

	@Override
	public final boolean doCmd()
	{
		BillGridHelper helper = BillGridHelper.forModel(model);

		switch (state)
		{
		case 0:
			BillMetaField field = helper.getFieldAt(row, column);
			// Returning false keeps the command out of the history. The comparison ignores case,
			// so changing "Total" to "TOTAL" counts as no change.
			if (field.Caption == null && StringUtil.isBlankOrNull(newCaption))
			{
				return false;
			}
			else if (field.Caption != null && field.Caption.equalsIgnoreCase(newCaption))
				return false;

			field.Caption = newCaption;
			break;
		case 1:
			if (newField == null)
			{
				return false;
			}

			// 固定列的标签field信息
			if (fixField != null)
			{
				form.registerFieldName(fixField.Key);
				helper.setFieldAt(1, column, fixField);

				// 修改单元格的类型
				EWrapperCellType cellType = EWrapperCellType.fromName(((BillMetaUIGridCell) fixField.ControlObj).CellType
						.toString());
				// Row 1 gets its own refresh because the refresh after the switch only covers the
				// edited cell.
				applyCellType(model, 1, column, cellType);

				helper.refreshCell(1, column);
			}

			// 新内容的表元格field信息
			form.registerFieldName(newField.Key);
			helper.setFieldAt(row, column, newField);

			// 修改单元格的类型
			EWrapperCellType cellType = EWrapperCellType.fromName(((BillMetaUIGridCell) newField.ControlObj).CellType
					.toString());
			applyCellType(model, row, column, cellType);
			break;
		}

		helper.refreshCell(row, column);

		// 刷新grid
		grid.repaint();

		// 刷新属性面板
		propertyPanel.refreshPropertyPane();

		return true;
	}

	@Override
	public final boolean undoCmd()
	{
		BillGridHelper helper = BillGridHelper.forModel(model);

		switch (state)
		{
		case 0:
			BillMetaField field = helper.getFieldAt(row, column);
			// The saved caption may be null when the field had none.
			field.Caption = oldCaption;
			break;
		// Reverses the insert by unregistering each key and clearing its cell: first the edited
		// cell, then row 1 if a fixed label was added.
		case 1:
			// 去掉field注册
			form.removeFieldName(newField.Key);

			// 清除单元格field信息
			helper.setFieldAt(row, column, null);

			if (fixField != null)
			{
				// 去掉field注册
				form.removeFieldName(fixField.Key);

				// 清除单元格field信息
				helper.setFieldAt(1, column, null);

				helper.refreshCell(1, column);
			}
			break;
		}

		helper.refreshCell(row, column);

		// 刷新grid
		grid.repaint();

		// 刷新属性面板
		propertyPanel.refreshPropertyPane();

		return true;
	}

	// 创建新的标签field信息，但是还没有注册到表头
	private BillMetaField createLabelCell2(String key, String caption)
	{
		BillMetaField newBillField = null;
		if (!StringUtil.isBlankOrNull(caption))
		{
			EWrapperCellType cellType = EWrapperCellType.fromName("Label");
			// Special characters are stripped first, then the form makes the key unique.
			key = form.getNewFieldName(PropertyTools.removeSpecialChars(key));
			newBillField = ControlInitSettings.getInstance().createCellField(key, cellType);

			// 如果标题是公式，就作为默认公式值
			if (BillNormal.IsFormula(caption))
			{
				// A formula caption becomes the default formula and the display caption falls back
				// to the generated key. A plain caption is kept as both caption and default value.
				newBillField.DefaultFormulaValue = caption;
				// 给个默认标题
				newBillField.Caption = key;
			}
			else
			{
				newBillField.Caption = caption;
				// 给个默认值为输入的内容
				newBillField.HasDefaultValue = true;
				newBillField.DefaultValue = caption;
			}
		}
		return newBillField;
	}

	// 创建固定列的标签field信息，标题为列标题，默认值为输入的内容
	private BillMetaField createFixLabelCell(String key, String caption)
	{
		BillMetaField newBillField = null;
		if (!StringUtil.isBlankOrNull(key))
		{
			EWrapperCellType cellType = EWrapperCellType.fromName("Label");
			// Unlike the main label, special characters are not removed before getNewFieldName is
			// called.
			String newKey = form.getNewFieldName(key);
			newBillField = ControlInitSettings.getInstance().createCellField(newKey, cellType);
			newBillField.Caption = "列标题_" + caption;
			newBillField.HasDefaultValue = true;
			newBillField.DefaultValue = caption;
		}
		return newBillField;
	}

	private static void applyCellType(BillFormTableModel2 model, int row, int columnIndex, EWrapperCellType cellType)
	{
		BillGridHelper helper = BillGridHelper.forModel(model);

		// Used as is when fromName gave null.
		IUnitType unitType = model.getEmptyLabelType();
		if (cellType != null)
		{
			// 真实数据类型需要进行转换一下
			EControlType controlType = EGridColType.getEControlTypeFromEGridColType(cellType.getGridColType());
			unitType = UnitFactory.getInstance().newUnitType2(controlType, true, false);
		}
		model.setCellInternalType(row, columnIndex, unitType);

		// In a data row the column's internal type is replaced too, so the new type applies to the
		// whole column, not only this cell.
		if (helper.getRowType(row) == ERowType.etDATAROW)
		{
			BillFormColumn2 column = model.getColumnByIndex(columnIndex);
			column.internalType = unitType;
		}
	}

	private BillFormTableModel2 model = null;
	private BillForm form = null;
	private BillDesignPanel2 propertyPanel = null;
	private BillFormGrid2 grid = null;
	private int row = -1;
	private String newCaption = null;
}
