/*
 * Undoable grid command that removes one row and can put it back. The constructor saves the row's
 * column-0 extended data before doCmd removes the row and renumbers column 0 from there on.
 * undoCmd reinserts a row, renumbers, and refills its cells from the saved object, read as a
 * formula entry when mode is 0 or as an ascend entry when mode is 1; any other mode only repaints.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class RowCommand implements IBaseCmd
{
	
	private BillFormGrid2 grid = null;
	
	/**
	 * 需要删除的行号
	 */
	private int rowIndex = -1;

	/**
	 * 操作模式
	 */
	private int mode = -1;
	
	/**
	 * 数据
	 */
	private Object rowData = null;
	

	/**
	 * 命令 构造函数
	 * 
	 * @param _index
	 *            删除的行数
	 */
	public RowCommand(BillFormGrid2 _formGrid, int _mode, int _index)
	{
		this.grid = _formGrid;
		this.rowIndex = _index;		//需要回退的行号
		this.mode = _mode;			//判断数据模式
		// Captured at construction, so the command must be built before doCmd removes the row.
		this.rowData = grid.getModel().getExtendedData(this.rowIndex, 0);
	}

	/**
	 * doCmd 删改粘贴的命令执行方法 删除选择的行数
	 * 
	 * @return true 执行成功 false 执行失败
	 */
	@Override
	public final boolean doCmd()
	{
		// An index of -1 removes the last row instead, with no renumbering.
		if (this.rowIndex != -1) 
		{
			grid.getModel().removeRow(this.rowIndex); 	//删除当前行号
			
			// Each shifted row gets its new index in column 0, e.g. removing row 2 of 5 leaves
			// rows 2 and 3 showing 2 and 3.
			for(int i= this.rowIndex; i < grid.getRowCount(); i++)
			{
				grid.setCellValue(i, 0, i);				//重新编排序号
			}
		}
		else 
		{
			grid.getModel().removeRow(grid.getRowCount() - 1);
		}
		grid.repaint();
		return true;
	}

	/**
	 * undoCmd 删改粘贴的命令撤销方法 撤销选择的行操作
	 * 
	 * @return true 执行成功 false 执行失败
	 */
	@Override
	public final boolean undoCmd()
	{
		if(mode  == 0)		//公式数据
		{			
			// Later cells use the index insertRow returns, not rowIndex.
			int index = grid.getModel().insertRow(this.rowIndex - 1, true);
			BillMetaExpFormula bill = (BillMetaExpFormula)this.rowData;
			for(int i = index; i < grid.getRowCount(); i++)
			{
				grid.setCellValue(i, 0, i);				//重新编排序号
			}			
			grid.setCellValue(index, 4, "公式输入");
			grid.setCellValue(index, 1, bill.Key);
			grid.setCellValue(index, 2, bill.para);
			grid.setCellValue(index, 3, bill.Formula);	
			grid.getModel().setExtendedData(this.rowData, index, 0);
		}
		
		
		else if( mode  == 1)	//上溯数据
		{
			BillMetaAscend bill = (BillMetaAscend)this.rowData; 
			int index = grid.getModel().insertRow(this.rowIndex - 1, true);
			for(int i = index; i < grid.getRowCount(); i++)
			{
				grid.setCellValue(i, 0, i);				//重新编排序号
			}						
			grid.setCellValue(index, 3, -99);
			grid.setCellValue(index, 8, "公式输入");
			grid.setCellValue(index, 10, "公式输入");
			grid.setCellValue(index, 0, index);
			grid.setCellValue(index, 2, bill.Caption);
			grid.setCellValue(index, 1, bill.Key);
			grid.setCellValue(index, 3, bill.GridIndex);
			// With no UILocation, column 4 keeps whatever insertRow put there.
			if(null != bill.UILocation)
			{
				grid.setCellValue(index, 4, bill.UILocation.toUIString());
			}
			grid.setCellValue(index, 5, bill.TraceFields);
			grid.setCellValue(index, 7, bill.EnableWhen);
			grid.setCellValue(index, 9, bill.Trigger);
			grid.getModel().setExtendedData(this.rowData, index, 0);

		}
		grid.repaint();
		return true;
	}
}
